package com.valtanix.common;

public interface Field<T> {

	/**
	 * Allows for the retrieval of the value of this field from the
	 * supplied object.
	 * @return The value or {@code null}
	 */
	Object getValue(T domainObject);
	
	String getPersistenceName();

}
