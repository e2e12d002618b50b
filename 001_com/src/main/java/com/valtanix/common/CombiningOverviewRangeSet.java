package com.valtanix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each added range is merged with every stored range it overlaps or touches, and the merged span
 * is stored as one range.
 */
public class CombiningOverviewRangeSet extends SimpleOverviewRangeSet {

	private static final long serialVersionUID = 2;

	public CombiningOverviewRangeSet() {
		this(new OverviewRange[] {});
	}

	public CombiningOverviewRangeSet(OverviewRange... ranges) {
		for(OverviewRange r : ranges) {
			this.add(r);
		}
	}

	@Override
	public boolean add(OverviewRange newRange) {

		Iterator<OverviewRange> rangesIt = this.iterator();
		Collection<OverviewRange> toRemove = new ArrayList<OverviewRange>();

		while (rangesIt.hasNext()) {
			OverviewRange current = rangesIt.next();
			// An equal range stays in place, so super.add sees the duplicate and returns false.
			if (!current.equals(newRange) && current.canBeAddedTo(newRange)) {
				toRemove.add(current);
				// newRange grows with each merge, e.g. adding 4 - 6 to {1 - 3, 7 - 9} yields 1 -
				// 9.
				newRange = current.add(newRange);
			}
		}

		// Removal waits until the loop ends, because removing from the set while iterating it
		// throws ConcurrentModificationException.
		this.removeAll(toRemove);
		return super.add(newRange);
	}

	@Override
	public boolean addAll(Collection<? extends OverviewRange> ranges) {

		Iterator<? extends OverviewRange> rangesIt = ranges.iterator();
		boolean atLeastOneResult = false;

		while (rangesIt.hasNext()) {
			OverviewRange range = rangesIt.next();
			// Each element goes through the merging add. The result is true if any single add
			// changed the set.
			if (add(range)) {
				atLeastOneResult = true;
			}
		}

		return atLeastOneResult;
	}

	/**
	 * Removes all portions of the supplied {@code OverviewRange} from this set. To see what
	 * {@code OverviewRanges} exists within this set after this operation, retrieve them from
	 * this {@code OverviewRangeSet}.
	 * @param range
	 */
	public void subtract(OverviewRange range) {
		// Pieces are collected first and re-added after clear, because the set cannot change while
		// it is iterated.
		Collection<OverviewRange> newRangesList = new LinkedList<OverviewRange>();
		for(OverviewRange r : this) {
			newRangesList.addAll(r.subtract(range));
		}
		clear();
		// Re-adding through add merges pieces that touch.
		addAll(newRangesList);
	}

	/**
	 * Will subtract the supplied {@code OverviewRangeSet} from this one.
	 * @param toStrip
	 */
	public void subtract(OverviewRangeSet toStrip) {
		for (OverviewRange r : toStrip) {
			subtract(r);
		}
	}
}
