/*
 * Gives access to the boolean image toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface ImageToggleFilter {

	public BooleanFilter getImageToggleFilterCondition();
}
