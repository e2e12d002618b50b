/*
 * Base for a value tagged with the ResultField it fills; subclasses decide single or multiple
 * entries.
 */
package com.valtanix.workengine.job;

public abstract class Result<T> {
	private final ResultField resultField;

	protected Result(final ResultField resultField) {
		this.resultField = resultField;
	}

	public abstract boolean hasMultipleEntries();

	public ResultField getResultField() {
		return resultField;
	}
}
