package com.valtanix.common.util;

/**
 * Turns a source object into a target object.
 */
public interface Transformation<S, T> {

	T apply(S source);
}
