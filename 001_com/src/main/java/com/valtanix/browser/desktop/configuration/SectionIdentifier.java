/*
 * Names each configuration section; ShowConfigurationWindowAction takes one to choose which
 * section to open.
 */
package com.valtanix.browser.desktop.configuration;

public enum SectionIdentifier {
	MAIN {},
	
	SERVERS {},
	IDENTITIES {},
	NEWSGROUPS {},
	MESSAGES {},
	PRIVACY {},
	SEARCH {},
	HISTORY {},
	FAVORITES {},
	DOWNLOADS {},
	DISPLAY {},
	LANGUAGE {},
	BLOCKLIST {};
}
