/*
 * Gives access to the boolean archive toggle condition of a search filter.
 */
package com.valtanix.common.filter;

public interface ArchiveToggleFilter {

	public BooleanFilter getArchiveToggleFilterCondition();
}
