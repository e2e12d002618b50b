package com.valtanix.browser.desktop;

import com.valtanix.common.sort.Sort;
import com.trolltech.qt.core.Qt;

/**
 * A table column over model objects of type T. It supplies a header message id, sorting and a
 * display value.
 */
public interface Column<T> {
	
	/**
	 * Header message keys are this prefix plus a column's resource id.
	 */
	String MESSAGE_RESOURCE_PREFIX = "column_header_";
	
	String getMessageResourceId();
	
	boolean isSortable();
	
	Sort getSort(final Qt.SortOrder order);
	
	/**
	 * Get the value of a model object. This value is only used for display and is of type Object.
	 * @param modelObject object for which to retrieve the display value for this column
	 * @return display value
	 */
	Object getValue(final T modelObject);
}
