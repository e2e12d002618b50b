/*
 * Sorted set of OverviewRange values, ordered by low bound and then high bound, that sums their
 * sizes and prints them in order.
 */
package com.valtanix.common;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public class SimpleOverviewRangeSet extends TreeSet<OverviewRange> implements
		OverviewRangeSet {

	private static final long serialVersionUID = 1;

	public SimpleOverviewRangeSet() {
		this(new OverviewRange[] {});
	}

	public SimpleOverviewRangeSet(OverviewRange... ranges) {
		super.addAll(Arrays.asList(ranges));
	}

	@Override
	public long getTotalInSet() {
		long runningTotal = 0;
		Iterator<OverviewRange> rangesIt = this.iterator();

		while (rangesIt.hasNext()) {
			OverviewRange ovRange = rangesIt.next();
			// TreeSet treats ranges with equal bounds as duplicates, but overlapping ranges stay
			// separate, so their shared numbers are counted once per range here.
			runningTotal += ovRange.getTotalInRange();
		}

		return runningTotal;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (OverviewRange ovRange : this) {
			builder.append("[" + ovRange.toString() + "]");
		}
		builder.append("]");
		return builder.toString();
	}
}
