/*
 * Extends Field with a JDBC type code and an optional identifier field.
 */
package com.valtanix.common.dao.spring;

import com.valtanix.common.Field;

public interface TypedField<T> extends Field<T> {

	int getSqlType();

	TypedField<T> getIdentifier();

}
