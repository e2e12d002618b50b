/*
 * Adapts a Field into a column that is always sortable and whose cells show the field's value for
 * each model object.
 */
package com.valtanix.browser.desktop;

import com.valtanix.common.Field;
import com.valtanix.common.sort.FieldSort;
import com.valtanix.common.sort.Sort;
import com.trolltech.qt.core.Qt;

/**
 * Implementation for a column that uses a field for display.
 */
public class FieldColumn<T> implements Column<T> {

	private final Field<T> field;
	
	private final String resourceId;
	
	private Sort customSort;
	
	public FieldColumn(final Field<T> field) {
		// The header key defaults to the field's text in lower case, so a field printing as
		// SUBJECT gives the key column_header_subject.
		this(field, field.toString().toLowerCase());
	}
	
	public FieldColumn(final Field<T> field, final String resourceId) {
		this.field = field;
		this.resourceId = resourceId;
	}
	
	public FieldColumn(final Field<T> field, final Sort customSort) {
		this(field, field.toString().toLowerCase());
		this.customSort = customSort;
	}
	
	@Override
	public String getMessageResourceId() {
		return MESSAGE_RESOURCE_PREFIX + this.resourceId;
	}

	@Override
	public Sort getSort(final Qt.SortOrder order) {
		// A custom sort is returned as it is, ignoring the requested order; otherwise each call
		// builds a new FieldSort with the order converted from Qt.
		if (null != this.customSort) {
			return this.customSort;
		} else {
			return new FieldSort(this.field, QtSortOrderAdapter.getSortOrder(order));
		}
	}
	
	@Override
	public Object getValue(final T modelObject) {
		return this.field.getValue(modelObject);
	}

	@Override
	public boolean isSortable() {
		return true;
	}	
}
