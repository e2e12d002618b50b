/*
 * Gives access to the boolean unknown toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface UnknownToggleFilter {
	
	public BooleanFilter getUnknownToggleFilterCondition();
}
