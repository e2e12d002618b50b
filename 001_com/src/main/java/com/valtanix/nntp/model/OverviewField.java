/*
 * Names the overview and header fields, with UNKNOWN for anything else.
 */
package com.valtanix.nntp.model;

import org.apache.commons.lang.StringUtils;

public enum OverviewField {
	SUBJECT, FROM, DATE, MESSAGEID, REFERENCES, BYTES, LINES, NEWSGROUPS, ORGANIZATION, UNKNOWN;

	public static OverviewField lookup(String name) {

		try {
			// Matches the exact constant name, so "Subject" gives UNKNOWN; a null name throws
			// NullPointerException, which is not caught.
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}

	public String getPrintName() {

		// Lowercases, then capitalizes the first letter: MESSAGEID becomes "Messageid".
		return StringUtils.capitalize(name().toLowerCase());
	}
}
