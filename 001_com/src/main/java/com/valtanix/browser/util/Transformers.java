/*
 * Builds Transformer instances; passThrough returns one that yields the captured value on every
 * call.
 */
package com.valtanix.browser.util;

public final class Transformers {

	private Transformers() {
		// hide ctor
	}
	
	public static <T> Transformer<T> passThrough(final T input) {
		return new Transformer<T> () {

			@Override
			public T transform() {
				return input;
			}
		};
	}
}
