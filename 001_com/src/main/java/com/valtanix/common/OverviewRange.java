package com.valtanix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores information on a range of messages that have been
 * retrieved from the NNTP server. The bounds can not be changed
 * once the range is created.
 */
public class OverviewRange implements Comparable<OverviewRange>, Cloneable {

	/**
	 * Bounds are inclusive, and the constructor keeps lowBound <= highBound.
	 */
	private final long lowBound;
	private final long highBound;
	/**
	 * This is the only field left out of equals, hashCode and compareTo, and clone sets it to the
	 * current time.
	 */
	private Date retrieved;

	/**
	 * Initializes a summary range for the given {@code Long}s.
	 * The lower of the two values are automatically used as the bottom
	 * range for the {@code OverviewRange}.
	 * @param first First value, 0 or above
	 * @param second Second value, 0 or above
	 */
	public OverviewRange(long first, long second) {
		this(first, second, new Date());
	}

	public OverviewRange(long first, long second, Date retrieved) {

		if (first < 0) {
			throw new IllegalArgumentException("Both numbers in range must be whole numbers, got [" + first + ", " + second + "]");
		}

		// Arguments may come in either order, e.g. (9, 4) stores 4 - 9.
		if (first > second) {
			this.lowBound = second;
			this.highBound = first; // switch
		} else {
			this.lowBound = first;
			this.highBound = second;
		}

		this.retrieved = retrieved;
	}

	/**
	 * Initializes this range to the passed in range.
	 * @param range
	 */
	public OverviewRange(OverviewRange range) {
		this(range.lowBound, range.highBound, range.retrieved);
	}

	public long getLowBound() {
		return lowBound;
	}

	public long getHighBound() {
		return highBound;
	}

	public long getTotalInRange() {
		// This counts inclusively except when the bounds sum to 1 or less, which gets no +1: 3 - 7
		// gives 5, 1 - 1 gives 1, 0 - 0 gives 0, 0 - 1 gives 1.
		return (highBound - lowBound) + ((lowBound + highBound) > 1 ? 1 : 0);
	}

	/**
	 * Returns true if a portion of this range is within 
	 * the given range.
	 * @param otherRange
	 * @return
	 */
	public boolean overlaps(OverviewRange otherRange) {
		return (this.lowBound <= otherRange.highBound && this.highBound >= otherRange.lowBound);
	}

	/**
	 * Will return true if the two ranges are side-by-side (there is no
	 * {@code OverviewRange} between them but do not overlap)
	 * @param otherRange
	 * @return
	 */
	public boolean isContiguousWith(OverviewRange otherRange) {
		// For example, 1 - 3 and 4 - 6 are contiguous, while 1 - 3 and 3 - 6 are not.
		return (highBound + 1 == otherRange.getLowBound() ||
				(otherRange.getHighBound() + 1 == lowBound));
	}

	public boolean canBeAddedTo(OverviewRange otherRange) {
		// True when the ranges overlap or are contiguous, e.g. 1 - 3 and 4 - 6 merge, while 1 - 3
		// and 5 - 6 do not.
		return lowBound <= (otherRange.highBound + 1) &&
			highBound >= (otherRange.lowBound - 1);
	}

	/**
	 * Returns the {@code OverviewRange} between the current range and the
	 * supplied {@code OverviewRange}.
	 * <p> If the ranges overlap or are contiguous, then this method
	 * will return {@code null}. Otherwise, the two will both be greater
	 * or less than the range of the other, and this method will return the range
	 * between them.
	 * @param otherRange
	 * @return
	 */
	public OverviewRange getRangeBetween(OverviewRange otherRange) {
		// A max of 0 means no cap.
		return this.getCappedRangeBetween(otherRange, 0);
	}

	/**
	 * max caps the gap from the side nearest this range. For 1 - 3 and 20 - 30 with max 5 this
	 * gives 4 - 9, and for 20 - 30 and 1 - 3 it gives 14 - 19.
	 */
	public OverviewRange getCappedRangeBetween(OverviewRange otherRange, long max) {
		OverviewRange returnRange = null;

		// Returns null when the ranges overlap or touch, since no gap exists between them.
		if (!(overlaps(otherRange) || isContiguousWith(otherRange))) {
			if (this.highBound < otherRange.getLowBound()) {

				if (max > 0) {
					returnRange = new OverviewRange((highBound + 1), Math.min(highBound + 1 + max, otherRange.getLowBound() - 1));
				} else {
					returnRange = new OverviewRange((highBound + 1), (otherRange.getLowBound() - 1));
				}

			} else {
				if (max > 0) {
					returnRange = new OverviewRange(Math.max(lowBound - 1 - max, otherRange.getHighBound() + 1), (lowBound - 1));
				} else {
					returnRange = new OverviewRange((otherRange.getHighBound() + 1), (lowBound - 1));
				}
			}
		}

		return returnRange;
	}

	/**
	 * Will split this range into consecutive {@code OverviewRange}s of {@code splitValue}
	 * messages each, starting from the low bound and moving up.
	 * <p>The remaining part of this range, which usually holds fewer messages than the
	 * split value, is added last.
	 * <p> If this range can not be broken into at least two {@code OverviewRange}s, then an empty Collection
	 * will be provided (this range would not be divided).
	 * @param splitValue
	 * @return
	 */
	public Collection<OverviewRange> splitFromStart(long splitValue) {
		Collection<OverviewRange> ranges = null;
		OverviewRange remainderRange = this;

		// Splitting happens only while more than splitValue messages remain, and splitValue must
		// be positive for the remainder to shrink. For example, 1 - 10 with 4 gives 1 - 4, 5 - 8,
		// 9 - 10, while 1 - 4 with 4 gives an empty result.
		while((remainderRange.getTotalInRange() -1) >= splitValue) {

			if (ranges == null) {
				ranges = new ArrayList<OverviewRange>();
			}

			ranges.add(new OverviewRange(remainderRange.lowBound, remainderRange.lowBound + splitValue - 1));
			remainderRange = new OverviewRange(remainderRange.lowBound + splitValue, remainderRange.highBound);
		}

		if (ranges != null && !ranges.isEmpty()) {
			ranges.add(remainderRange);
		}

		if (ranges == null) {
			// The empty list is immutable, so callers cannot add to it.
			ranges = Collections.emptyList();
		}

		return ranges;
	}

	/**
	 * Similar to {@code splitFromStart}, except that {@code OverviewRange}s are
	 * taken from the top of this range and moves down.
	 * <p>The remaining part at the bottom of this range, which usually holds fewer
	 * messages than the split value, is added last.
	 * <p> If this range can not be broken into at least two {@code OverviewRange}s, then an empty Collection
	 * will be provided (this range would not be divided).
	 * @param splitValue
	 * @return
	 */
	public Collection<OverviewRange> splitFromEnd(long splitValue) {
		Collection<OverviewRange> ranges = null;
		OverviewRange remainderRange = this;

		while((remainderRange.getTotalInRange() -1) >= splitValue) {

			if (ranges == null) {
				ranges = new ArrayList<OverviewRange>();
			}

			// For example, 1 - 10 with 4 gives 7 - 10, 3 - 6, 1 - 2.
			ranges.add(new OverviewRange(remainderRange.highBound - splitValue + 1, remainderRange.highBound));
			remainderRange = new OverviewRange(remainderRange.lowBound, remainderRange.highBound - splitValue);
		}

		if (ranges != null && !ranges.isEmpty()) {
			ranges.add(remainderRange);
		}

		if (ranges == null) {
			ranges = Collections.emptyList();
		}

		return ranges;
	}

	/**
	 * Will return a new {@code OverviewRange} of the supplied ranges, even if
	 * the ranges are not contiguous.
	 * @param otherRange
	 * @return
	 */
	public OverviewRange add(OverviewRange otherRange) {
		// This fills any gap, e.g. 1 - 3 plus 7 - 9 gives 1 - 9, and retrieved is set to the
		// current time.
		return new OverviewRange(lowBound < otherRange.lowBound ? lowBound : otherRange.lowBound, highBound > otherRange.highBound ? highBound : otherRange.highBound);
	}

	public List<OverviewRange> subtract(OverviewRange otherRange) {
		List<OverviewRange> returnedRanges = new LinkedList<OverviewRange>();

		// Subtracting an equal range leaves nothing.
		if (!this.equals(otherRange)) {
			if (lowBound <= otherRange.highBound && highBound >= otherRange.lowBound) {
				// For example, 1 - 10 minus 4 - 6 gives 1 - 3 and 7 - 10. If otherRange covers
				// this range, no branch adds anything and the list stays empty.
				if (lowBound < otherRange.lowBound && highBound > otherRange.highBound) {
					// remove middle
					returnedRanges.add(new OverviewRange(lowBound, (otherRange.lowBound - 1)));
					returnedRanges.add(new OverviewRange((otherRange.highBound + 1), highBound));
				} else if (lowBound < otherRange.lowBound) {
					returnedRanges.add(new OverviewRange(lowBound, (otherRange.lowBound - 1)));
				} else if (highBound > otherRange.highBound) {
					returnedRanges.add(new OverviewRange((otherRange.highBound + 1), highBound));
				}
			} else {
				// With no overlap, this same instance is returned in the list.
				returnedRanges.add(this);
			}
		}

		return returnedRanges;
	}

	@Override
	public int compareTo(OverviewRange o) {
		int response;

		// Orders by low bound, then by high bound, and agrees with equals, which TreeSet depends
		// on to spot duplicates.
		if (this.lowBound < o.lowBound || (this.lowBound == o.lowBound &&
				this.highBound < o.highBound)) {
			response = -1;
		} else if (this.lowBound == o.lowBound && this.highBound == o.highBound) {
			// equal
			response = 0;
		} else {
			response = 1;
		}

		return response;
	}

	@Override
	public boolean equals(Object object) {
		boolean response = false;

		if (null != object && object instanceof OverviewRange) {
			response = (((OverviewRange) object).lowBound == lowBound) &&
				   		(((OverviewRange) object).highBound == highBound);
		}

		return response;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 23 * hash + (int) (this.lowBound ^ (this.lowBound >>> 32));
		hash = 23 * hash + (int) (this.highBound ^ (this.highBound >>> 32));
		return hash;
	}

	@Override
	public String toString() {
		return lowBound + " - " + highBound;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new OverviewRange(lowBound, highBound);
	}

	public Date getRetrieved() {
		return retrieved;
	}

	public void setRetrieved(Date retrieved) {
		this.retrieved = retrieved;
	}
}
