package com.valtanix.common.util;

import com.valtanix.common.Field;

/**
 * Builds parameterized statements; the ? placeholders follow the order of the given fields.
 */
public class SQLUtils {

	private SQLUtils() {
	}

	/**
	 * "MERGE INTO table (a, b) VALUES (?, ?)"; the database matches existing rows by primary key.
	 */
	public static String merge(String table, Field<?>... fields) {
		final StringBuilder columns = new StringBuilder();
		final StringBuilder values = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(fields[i].getPersistenceName());
			values.append('?');
		}
		return "MERGE INTO " + table + " (" + columns + ") VALUES (" + values + ")";
	}

	/**
	 * "DELETE FROM table WHERE a = ? AND b = ?"; without fields every row is deleted.
	 */
	public static String delete(String table, Field<?>... whereFields) {
		final StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
		for (int i = 0; i < whereFields.length; i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(whereFields[i].getPersistenceName()).append(" = ?");
		}
		return sql.toString();
	}
}
