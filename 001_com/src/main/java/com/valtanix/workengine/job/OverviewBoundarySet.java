/*
 * Represents an inclusive range [lower, upper] of long values and removes covered parts from lists
 * of such ranges. pruneBoundarySets copies its input and calls doPruneBoundarySets repeatedly.
 * Each pass cuts every range by at most one overlapping prune range, so passes continue until one
 * changes nothing. equals, hashCode and compareTo all use both bounds, and the ordering is by
 * lower and then upper.
 */
package com.valtanix.workengine.job;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Similar to FileSet, but deals only with two fixed long values for
 * lower and upper. Made to have a Comparable implementation to allow
 * sorting.
 */
class OverviewBoundarySet implements Comparable<OverviewBoundarySet> {

    private static final Logger log = Logger.getLogger(OverviewBoundarySet.class);

    public long upper;
    public long lower;

    public OverviewBoundarySet(long lowerVal, long upperVal) {
        // An inverted pair is logged and clamped to a single point, so (10, 5) becomes [10,10].
        if (upperVal < lowerVal) {
            log.warn(String.format("lower = %d, upper = %d", lowerVal, upperVal));
            upper = lowerVal;
        } else {
            upper = upperVal;
        }
        lower = lowerVal;
    }

    @Override
    public String toString() {
        return String.format("[%d,%d]", lower, upper);
    }

    /**
     * @return true if the passed in set list changed the rangeSets passed in
     */
    private static boolean doPruneBoundarySets(List<OverviewBoundarySet> boundarySetList, List<OverviewBoundarySet> pruneSetList) {
        // presume no change
        boolean result = false;
        List<OverviewBoundarySet> newRangeSets = new LinkedList<OverviewBoundarySet>();
        for (OverviewBoundarySet rangeSet : boundarySetList) {
            // assume we won't have to cut things up
            List<OverviewBoundarySet> pruned = null;
            for (OverviewBoundarySet pruneRangeSet : pruneSetList) {
                // Inclusive test: [1,10] and [10,20] overlap, but [1,10] and [11,20] do not.
                if (pruneRangeSet.upper < rangeSet.lower
                    || pruneRangeSet.lower > rangeSet.upper) {
                    continue;
                }
                // For range [1,100], prune [0,50] leaves [51,100], [0,200] leaves nothing, [20,30]
                // leaves [1,19] and [31,100], and [90,200] leaves [1,89].
                if (pruneRangeSet.lower <= rangeSet.lower) {
                    if (pruneRangeSet.upper < rangeSet.upper) {
                        // upper + 1 and lower - 1 are only computed when that prune bound lies
                        // strictly inside the range, so they cannot overflow and the pieces are
                        // never inverted.
                        pruned = Collections.singletonList(
                            new OverviewBoundarySet(pruneRangeSet.upper + 1, rangeSet.upper)
                            );
                    }
                    // otherwise it is 100% covered
                    else {
                        pruned = Collections.emptyList();
                    }
                } else {
                    if (pruneRangeSet.upper < rangeSet.upper) {
                        pruned = new LinkedList<OverviewBoundarySet>();
                        pruned.add(new OverviewBoundarySet(rangeSet.lower, pruneRangeSet.lower - 1));
                        pruned.add(new OverviewBoundarySet(pruneRangeSet.upper + 1, rangeSet.upper));
                    } else {
                        pruned = Collections.singletonList(
                            new OverviewBoundarySet(rangeSet.lower, pruneRangeSet.lower - 1));
                    }
                }
                // Only the first overlapping prune range is applied in this pass; the pieces it
                // leaves are checked against the rest on the next pass.
                break;
            }
            if (pruned == null) {
                newRangeSets.add(rangeSet);
            } else {
                // indicate that a change was made
                result = true;
                newRangeSets.addAll(pruned);
            }
        }
        // The list is replaced in place only when something changed; unchanged ranges keep their
        // original objects.
        if (result == true) {
            boundarySetList.clear();
            boundarySetList.addAll(newRangeSets);
        }
        return result;
    }

    /**
     * Removes ranges found in <code>pruneSet</code> from
     * <code>initialBoundarySet</code> and returns the resulting list.
     */
    public static List<OverviewBoundarySet> pruneBoundarySets(
        List<OverviewBoundarySet> initialBoundarySet, List<OverviewBoundarySet> pruneSet) {
        List<OverviewBoundarySet> result = new LinkedList<OverviewBoundarySet>();
        // Works on a copy so the caller's list is left as is, though the unchanged range objects
        // are shared with it.
        result.addAll(initialBoundarySet);
        if (log.isDebugEnabled()) {
            log.debug("Retrieved OverviewRangeSets: " + pruneSet);
            log.debug("Starting overviewBoundarySets before pruning: "
                + result);
        }
        // Ends because each changing pass removes at least one covered value, and a pass that
        // finds no overlap returns false.
        while (doPruneBoundarySets(result, pruneSet)) {
            if (log.isDebugEnabled()) {
                log.debug("New overviewBoundarySets after pruning: "
                    + result);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OverviewBoundarySet that = (OverviewBoundarySet) o;

        if (lower != that.lower) {
            return false;
        }
        if (upper != that.upper) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit bound into 32 bits the same way Long.hashCode does, then combines the
        // two with 31.
        int result = (int) (upper ^ (upper >>> 32));
        result = 31 * result + (int) (lower ^ (lower >>> 32));
        return result;
    }

    public int compareTo(OverviewBoundarySet o) {
        if (lower < o.lower) {
            return -1;
        } else if (lower > o.lower) {
            return 1;
        }
        if (upper < o.upper) {
            return -1;
        } else if (upper > o.upper) {
            return 1;
        }
        return 0;
    }
}
