/*
 * Collects values for one field and writes them into a SqlQueryBuilder as an IN or NOT IN clause,
 * passing the values as bound parameters rather than inlining them. Values can still be added
 * after construction, and whatever the list holds when appendToQueryStringBuilder runs is what
 * gets rendered.
 */
package com.valtanix.common.filter;

import com.valtanix.common.Field;
import com.valtanix.common.dao.SqlQueryBuilder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Renders "column IN (?, ?, ...)", or "column NOT IN (?, ?, ...)" when negative, with one placeholder per value.
 */
public class ListFilter<T> {
	
	private final Field<? super T> filterField;
	/**
	 * Insertion order is kept, so parameters line up with their placeholders; duplicates and nulls
	 * stay exactly as given.
	 */
	private final List<Object> values;
	private final boolean negative;

	public ListFilter(Field<? super T> filterField, Object... objects) {
		
		this(filterField, false, objects);
	}

	public ListFilter(Field<? super T> filterField, boolean negative, Object... objects) {
		
		this.values = new LinkedList<Object>();
		this.filterField = filterField;
		this.negative = negative;
		
		this.addValues(objects);
	}

	public void addValue(Object value) {
		
		this.values.add(value);
	}

	public void addValues(Object... objects) {
		
		this.values.addAll(Arrays.asList(objects));
	}

	public void appendToQueryStringBuilder(
			SqlQueryBuilder sqlQueryBuilder) {
		
		sqlQueryBuilder.append(filterField.getPersistenceName());
		sqlQueryBuilder.append(" ");
		sqlQueryBuilder.append(this.negative ? "NOT IN " : "IN ");
		
		sqlQueryBuilder.append("(");
		for (int i = 0; i < this.values.size(); i++) {
			
			sqlQueryBuilder.append("?");
			
			// A comma goes only between placeholders: three values give "(?, ?, ?)", and an empty
			// list gives "()".
			if ((i + 1) < this.values.size()) {
				
				sqlQueryBuilder.append(", ");
			}
		}
		sqlQueryBuilder.append(")");
		sqlQueryBuilder.addParameters(this.values);
	}
}
