/*
 * Gives access to the boolean video toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface VideoToggleFilter {
	
	public BooleanFilter getVideoToggleFilterCondition();
}
