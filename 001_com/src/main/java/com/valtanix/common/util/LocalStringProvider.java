package com.valtanix.common.util;

/**
 * Looks up a localized message by name and fills in its parameters.
 */
public interface LocalStringProvider {

	String lookupLocalStringForName(String name, Object... params);
}
