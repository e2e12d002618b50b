/*
 * Gives access to the substring keyword condition of a search filter.
 */
package com.valtanix.common.filter;

public interface KeyWordFilter {
	
	public SubstringFilter getKeyWordFilterCondition();
}
