/*
 * Gives access to the boolean message toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface MessageToggleFilter {
	
	public BooleanFilter getMessageToggleFilterCondition();
}
