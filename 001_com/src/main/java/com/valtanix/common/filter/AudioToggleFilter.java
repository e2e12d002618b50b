/*
 * Gives access to the boolean audio toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface AudioToggleFilter {
	
	public BooleanFilter getAudioToggleFilterCondition();
}
