/*
 * Gives access to the boolean document toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface DocumentToggleFilter {

	public BooleanFilter getDocumentToggleFilterCondition();
}
