/*
 * Returns fixed version, revision and system strings, plus the operating system's name and version
 * read from Commons Lang SystemUtils, through static getters on a class that cannot be
 * instantiated.
 */
package com.valtanix;

import org.apache.commons.lang.SystemUtils;

public class Support {
	// String for valtanix version
	private static final String mimoVersion = "0.2.5";
	private static final String mimoRevision = "3999";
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
