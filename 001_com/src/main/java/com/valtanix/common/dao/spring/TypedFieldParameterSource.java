/*
 * Adapts an entity to Spring's SqlParameterSource by copying each field's value and SQL type,
 * under its persistence name, into a MapSqlParameterSource at construction; every lookup then
 * delegates to that map.
 */
package com.valtanix.common.dao.spring;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class TypedFieldParameterSource<D> implements SqlParameterSource {

	private final MapSqlParameterSource source = new MapSqlParameterSource();

	public TypedFieldParameterSource(D toPersist, TypedField<D>[] fields) {

		// Values are captured once here, so later changes to the entity are not seen; a repeated
		// persistence name keeps the last field's value.
		for (final TypedField<D> field : fields) {

			source.addValue(field.getPersistenceName(), field.getValue(toPersist),
					field.getSqlType());
		}
	}

	public int getSqlType(String stringSqlType) {
		return source.getSqlType(stringSqlType);
	}

	public String getTypeName(String stringTypeName) {
		return source.getTypeName(stringTypeName);
	}

	public Object getValue(String stringValue) throws IllegalArgumentException {
		return source.getValue(stringValue);
	}

	public boolean hasValue(String stringValue) {
		return source.hasValue(stringValue);
	}
}
