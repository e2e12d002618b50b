/*
 * Callback pair asking an implementer to disable and then re-enable itself.
 */
package com.valtanix.browser.desktop.configuration;

public interface DisablingListener {
	public void disable();
	public void enable();
}
