/*
 * Holds an ordered list of columns for a table of T, together with the message bundle used to look
 * up their headers. The list-only constructors leave that bundle null. Columns are read by index
 * or by iteration.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ColumnModel<T> implements Iterable<Column<T>> {

	private final Bundle messageBundle;
	
	private final List<Column<T>> columns;
	
	public ColumnModel(final Column<T>... columns) {
		this(Arrays.asList(columns));
	}
	
	public ColumnModel(final List<Column<T>> columns) {
		this(null, columns);
	}
	
	public ColumnModel(final Bundle messageBundle, final Column<T> column) {
		this(messageBundle, Arrays.<Column<T>>asList(column));
	}
	
	public ColumnModel(final Bundle messageBundle, final List<Column<T>> columns) {
		this.messageBundle = messageBundle;
		this.columns = columns;
	}
	
	public int columnCount() {
		return columns.size();
	}
	
	/**
	 * Returns null instead of throwing for an index at or past the end, e.g. index 3 of a
	 * three-column model; a negative index still goes to List.get.
	 */
	public Column<T> getColumn(final int index) {
		Column<T> column = null;
		if (index < columns.size()) column = columns.get(index);
		return column;
	}
	
	public Bundle getMessageBundle() {
		return messageBundle;
	}

	@Override
	public Iterator<Column<T>> iterator() {
		return columns.iterator();
	}
}
