/*
 * Static argument checks that throw PreconditionNotMetException on failure and otherwise return
 * the argument, so a check can wrap an assignment.
 */
package com.valtanix.common;

import org.apache.commons.lang.StringUtils;

public class Preconditions {

	private Preconditions() {
		// hide ctor
	}
	
	public static <T> T notNull(T obj) {
		if (obj == null) {
			throw new PreconditionNotMetException();
		}
		return obj;
	}
	
	public static <T> T notNull(T obj, String paramName) {
		
		if (obj == null) {
			throw new PreconditionNotMetException(String.format("The supplied '%s' parameter was null", paramName));
		}
		
		return obj;
	}
	
	/**
	 * StringUtils.isEmpty rejects only null and the empty string, so a whitespace-only string
	 * passes.
	 */
	public static String notEmpty(String str) {
		if (StringUtils.isEmpty(str)) {
			throw new PreconditionNotMetException();
		}
		return str;
	}
	
	public static String notEmpty(String str, String paramName) {
		if (StringUtils.isEmpty(str)) {
			throw new PreconditionNotMetException(String.format("The supplied '%s' parameter was empty", paramName));
		}
		return str;
	}
}
