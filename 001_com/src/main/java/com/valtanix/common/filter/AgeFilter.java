/*
 * Gives access to the numeric age condition of a search filter.
 */
package com.valtanix.common.filter;

public interface AgeFilter {
	
	public NumericFilter getAgeFilterCondition();
}
