package com.valtanix.browser.desktop.newsgroup;

import java.util.LinkedList;
import java.util.List;

/**
 ** A range that grows by merging other ranges into it, remembering the
 ** "tolerance" regions between the merged ranges.  Intersection tests accept
 ** a tolerance, so ranges within that proximity of each other count as
 ** intersecting.
 **
 *
 */
public class VisuallyMergedRange extends Range {

  private List<Range> toleranceRanges = new LinkedList<Range>();

  VisuallyMergedRange(Integer firstIndex, Integer lastIndex, int totalWidth) {
    super(firstIndex, lastIndex, totalWidth);
  } // EOF VisuallyMergedRange

  VisuallyMergedRange(Range range) {
    this(range.getStart(), range.getEnd(), range.getTotalWidth());
  } // EOF VisuallyMergedRange

  /**
   * Start and end are captured before they change, because tolerance areas are measured against
   * the range as it was. For example, [2,5] merged with [8,10] becomes [2,10] and records the gap
   * [5,8].
   */
  public void merge(Range newRange) {
    int oldStart = this.getStart();
    int oldEnd = this.getEnd();

    this.setStartAndEnd(Math.min(this.getStart(), newRange.getStart()),
        Math.max(this.getEnd(), newRange.getEnd()));
    buildToleranceAreas(oldStart, newRange.getStart(), oldEnd, newRange.getEnd(), toleranceRanges);
  } // EOF merge

  /***************************************************************************
   *
   * Record the "tolerance" regions between the old range and the newly
   * merged range: the touching point when they share a boundary, or the gap
   * between them when they are apart.
   *
   *
   * @param oldStart
   * @param start
   * @param oldEnd
   * @param end
   * @param toleranceRanges
   *************************************************************************/
  private void buildToleranceAreas(Integer oldStart, Integer start, Integer oldEnd, Integer end, List<Range> toleranceRanges) {
    // =========================================================================
    // Local Variables
    // =========================================================================
    int firstStart = 0;
    int firstEnd = 0;

    // Old range ends where the new range starts
    if (oldEnd.intValue() == start.intValue()) {
      // For example, [2,5] followed by [5,9] records the single point [5,5]. Overlapping ranges
      // record nothing.
      toleranceRanges.add(new Range(oldEnd, oldEnd, getTotalWidth()));
    }

    // New range ends where the old range starts
    if (oldStart.intValue() == end.intValue()) {
      toleranceRanges.add(new Range(end, end, getTotalWidth()));
    }

    // Gap between the old range and a following new range
    if (start > oldEnd) {
      toleranceRanges.add(new Range(oldEnd, start, getTotalWidth()));
    }
    // Gap between a preceding new range and the old range
    if (oldStart > end) {
      toleranceRanges.add(new Range(end, oldStart, getTotalWidth()));
    }

  } // EOF buildToleranceAreas

  public boolean intersectsRange(Range range, int tolerance) {
    return intersects(
        this.getStart(),
        this.getEnd(),
        range.getStart(),
        range.getEnd(),
        tolerance);
  } // EOF intersectsRange

  /**
   * Plain overlap is tested first. Then this range is widened by the tolerance on both sides. For
   * example, [10,20] with tolerance 3 meets [23,30] but not [24,30].
   */
  private static boolean intersects(int start, int end, int otherStart, int otherEnd, int tolerance) {
    if (intersects(start, end, otherStart, otherEnd)) {
      return true;
    }

    return intersects(start - tolerance, end + tolerance, otherStart, otherEnd);
  } // EOF intersects

  /**
   * Ends are inclusive, so sharing one endpoint counts as intersecting. Both ranges are taken to
   * have start no greater than end.
   */
  private static boolean intersects(int start, int end, int otherStart, int otherEnd) {
    if (start == otherStart) {
      return true;
    }

    return start > otherStart
        ? start <= otherEnd
        : otherStart <= end;
  } // EOF intersects

  public List<Range> getToleranceRanges() {
    // This returns the list itself, so callers' changes affect this range.
    return toleranceRanges;
  } // EOF getToleranceRanges

} // EOF VisuallyMergedRange
