/*
 * Models a span of horizontal pixel positions on a bar, clamped to 0..totalWidth, together with
 * the direction in which it was given. The constructor passes its bounds to setStartAndEnd, which
 * orders them and records LEFT when they arrived reversed. sliceWith uses intersectsRangeAtPoint
 * to find overlapping ranges, sorts them with the comparator for this range's direction and cuts
 * this range back to its uncovered part. The static visuallyMergeRanges sorts a collection left to
 * right and folds neighbours into VisuallyMergedRange groups through a recursive walkForward,
 * which hands back the index where the next group starts.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.trolltech.qt.core.QPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Encapsultes a minium and maximum range bound
 */
class Range {
  private static final Logger log = Logger.getLogger(Range.class);
  // The maximum size of the range
  private int totalWidth;
  private int start;
  private int end;

  public int getTotalWidth() {
    return totalWidth;
  }

  /**
   * Keeps the order the bounds were given in, LEFT when start exceeded end, because setStartAndEnd
   * swaps them and that order is otherwise lost.
   */
  private Direction direction;
  public enum Direction {
    LEFT, RIGHT
  }

  Range(Integer start, Integer end, int totalWidth) {
    this.totalWidth = totalWidth;
    setStartAndEnd(start, end);
  }//end of constructor

  /**
   * Swaps the bounds when start > end and records the direction, then clamps start to at least 0
   * and end to at most totalWidth. Example with totalWidth 100: (30, 10) gives start 10, end 30,
   * LEFT; (-5, 120) gives 0..100, RIGHT. The values are narrowed with intValue, so they are
   * expected to fit in an int.
   */
  protected void setStartAndEnd(long start, long end) {
    Long lStart = start;
    Long lEnd = end;
    if (start > end) {
      this.start = lEnd.intValue();
      this.end = lStart.intValue();
      direction = Direction.LEFT;
    } else {
      this.start = lStart.intValue();
      this.end = lEnd.intValue();
      direction = Direction.RIGHT;
    }
    if (this.start < 0) {
      this.start = 0;
    }
    if (this.end > totalWidth) {
      this.end = totalWidth;
    }
  }

  /**
   * Slices this range against the nearest colliding range in the given collection.
   * @param ranges to use to slice
   * @return this range if nothing collides, the uncovered part of this range, or null if it is fully covered
   */
  public Range sliceWith(Collection<Range> ranges) {
    // Collects every range that overlaps this one in any way, including ranges that enclose it.
    List<Range> collisions = new ArrayList<Range>();
    for (Range r: ranges) {
      QPoint p = this.intersectsRangeAtPoint(r);
      if (p != null) {
        collisions.add(r);
      }
    }//end of foreach
    if (collisions.isEmpty()) {
      log.debug("No collisions");
      return this;
    }
    // The comparator puts first the collision nearest the side this range started from: leftmost
    // for RIGHT, rightmost for LEFT.
    Collections.sort(collisions, getComparatorForDirection(getDirection()));
    Range r = collisions.get(0);
    if (this.getDirection().equals(Direction.RIGHT)) {
      // A rightward range that begins before the collision keeps the part up to the collision's
      // start, sharing that pixel; for example, this 10..50 with collision 30..70 gives 10..30.
      // Otherwise the part past the collision's end is kept, and null means the collision covers
      // it.
      if (this.getStart() < r.getStart()) {
        return new Range(this.getStart(), r.getStart(), this.totalWidth);
      } else if (this.getEnd() > r.getEnd()) {
        return new Range(r.getEnd(), this.getEnd(), this.totalWidth);
      } else {
        return null;
      }
    } else {
      // These are the same cuts for a leftward range, but the bounds are passed reversed, so the
      // constructor swaps them back and the result is again LEFT.
      if (this.getStart() < r.getStart()) {
        return new Range(r.getStart(), this.getStart(), this.totalWidth);
      } else if (this.getEnd() > r.getEnd()) {
        return new Range(this.getEnd(), r.getEnd(), this.totalWidth);
      } else {
        return null;
      }
    }
  }

  /**
   * For RIGHT, a range ending before another's start sorts first; for LEFT the order is reversed,
   * so ranges further right come first. A range whose end equals the other's start compares as
   * equal. Only these edge positions are compared.
   */
  private static Comparator<? super Range> getComparatorForDirection(Direction direction) {
    if (direction == Direction.LEFT) {
      return new Comparator<Range>() {

        @Override
        public int compare(Range o1, Range o2) {
          if (o1.getEnd().equals(o2.getStart())) {
            return 0;
          }
          if (o1.getEnd() < o2.getStart()) {
            return 1;
          }
          return -1;
        }
      };
    }

    return new Comparator<Range>() {

      @Override
      public int compare(Range o1, Range o2) {
        if (o1.getEnd().equals(o2.getStart())) {
          return 0;
        }
        if (o1.getEnd() < o2.getStart()) {
          return -1;
        }
        return 1;
      }
    };
  }

  public Integer getStart() {
    return start;
  }

  public Integer getEnd() {
    return end;
  }

  public Direction getDirection() {
    return direction;
  }

  /**
   * Bounds are inclusive, so 10..30 is 21 pixels wide and a range whose start equals its end is 1
   * wide.
   */
  public int getWidth() {
    return end - start + 1;
  }

  /**
   * Returns null for a null argument or no overlap. The point is at this range's end when the
   * other starts inside it, and at this range's start when the other ends inside it or encloses
   * it. Its y is always 0, and sliceWith only tests it for null.
   */
  public QPoint intersectsRangeAtPoint(Range range) {
    if (range == null) {
      return null;
    }
    if (range.getStart() >= start && range.getStart() <= end) {
      return new QPoint(end, 0);
    } else if (range.getEnd() >= start && range.getEnd() <= end) {
      return new QPoint(start, 0);
    } else if (range.getStart() < start && range.getEnd() > end) {
      return new QPoint(start, 0);
    }
    return null;
  }

  /**
   * Compares start, end and totalWidth but not direction, so ranges dragged left and right over
   * the same pixels are equal; hashCode uses the same three fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Range range = (Range) o;

    if (end != range.end) {
      return false;
    }
    if (start != range.start) {
      return false;
    }
    return totalWidth == range.totalWidth;
  }

  @Override
  public int hashCode() {
    int result = start;
    result = 31 * result + end;
    result = 31 * result + totalWidth;
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Range");
    sb.append("{direction=").append(direction);
    sb.append(", end=").append(end);
    sb.append(", start=").append(start);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Given a Collection of Ranges return a merged collection
   * @param ranges to sort
   * @return collection
   */
  public static Collection<Range> visuallyMergeRanges(Collection<Range> ranges) {
    // A null or empty input is returned unchanged rather than as a new collection.
    if (ranges == null || ranges.size() < 1) {
      return ranges;
    }
    List<Range> sortedList = new ArrayList<Range>(ranges.size());
    sortedList.addAll(ranges);
    // Sorting left to right makes nearby ranges neighbours, which matters because walkForward
    // compares each range only with the next one.
    Collections.sort(sortedList, getComparatorForDirection(Direction.RIGHT));
    sortedList.get(0).getWidth();

    List<VisuallyMergedRange> list1 = new ArrayList<VisuallyMergedRange>();
    // x advances only through walkForward, which returns the index of the first range not absorbed
    // into the current group.
    for (int x = 0; x < sortedList.size(); ) {
      VisuallyMergedRange vmr = new VisuallyMergedRange(sortedList.get(x));
      x = walkForward(vmr, sortedList, x, list1);
    }//end of for each range
    Collection<Range> list = new ArrayList<Range>(list1.size());
    for (VisuallyMergedRange range: list1) {
      list.add(range);
    }
    return list;
  }

  /**
   * Recursively absorbs the next range while the group reports an intersection within 2 pixels,
   * then stores the group. Example: for three ranges where only the first two touch, the first
   * call returns 2 after storing a group of two, and the next returns 3 after storing the third.
   * Recursion depth grows with the size of a group.
   */
  private static int walkForward(VisuallyMergedRange vmr, List<Range> ranges, int x, List<VisuallyMergedRange> vmrs) {
    x = x + 1;
    
    if (x < ranges.size()) {
      if (vmr.intersectsRange(ranges.get(x), 2)) {
        //happens to collide, add that range and continue from there
        vmr.merge(ranges.get(x));
        x = walkForward(vmr, ranges, x, vmrs);
      } else {
        //done, have all adjacent nodes
        vmrs.add(vmr);
      }
    } else {
      //end of list
      vmrs.add(vmr);
    }
    return x;
  }

}//end of class
