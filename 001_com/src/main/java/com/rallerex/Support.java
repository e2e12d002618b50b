/*
 * Holds fixed version, revision and system strings as constants and returns them through static
 * getters, along with the operating system's name and version from Commons Lang SystemUtils; the
 * private constructor prevents instantiation.
 */
package com.rallerex;

import org.apache.commons.lang.SystemUtils;

public class Support {
	private static final String mimoVersion = "0.2.4";
	private static final String mimoRevision = "3950";
	private static final String system = "usenet-provider.example";

	private Support() {
	}

	public static String getMimoVersion() {
		return mimoVersion;
	}
		
	public static String getMimoRevision() {
		return mimoRevision;
	}
	
	public static String getPlatformName() {
		return SystemUtils.OS_NAME;
	}

	public static String getPlatformVersion() {
		return SystemUtils.OS_VERSION;
	}
	
	public static String getSystem() {
		return system;
	}
	
}
