package com.valtanix.common;

import java.util.Set;

/**
 * Set for storing {@code OverviewRange}s.
 * <p>Note that this interface does not imply any rules on
 * whether this can store more than one equal or overlapping
 * {@code OverviewRange}. 
 * <p>If you want to add overlapping or contiguous ranges and {@code OverviewRange}s
 * strung together to be combined, use {@code CombiningOverviewRangeSet}.
 */
public interface OverviewRangeSet extends Set<OverviewRange>, Cloneable {

	long getTotalInSet();

}
