package com.valtanix.workengine.job;

/**
 * A Result holding exactly one value
 *
 * @param <T> Represents the type of the result value
 */
public class SingleResult<T> extends Result<T> {
	/**
	 * May be null, which getSingleResultForField cannot tell apart from an unset field.
	 */
	private T value;

	public SingleResult(T value, ResultField resultField) {
		super(resultField);
		this.value = value;
	}

	/**
	 * 
	 * @return the result value
	 */
	public T getValue() {
		return value;
	}
	
	@Override
	public boolean hasMultipleEntries() {
		// Results checks the class with instanceof rather than this flag.
		return false;
	}

	@Override
	public String toString() {
		return String.format("SingleResult(value=%s)", value);
	}
}
