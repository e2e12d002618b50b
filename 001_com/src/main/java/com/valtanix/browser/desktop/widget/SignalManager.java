/*
 * Contract for objects that attach their own signal handlers and can detach them again.
 */
package com.valtanix.browser.desktop.widget;

public interface SignalManager {
	
	public void connectSignals();
	
	public void disconnectSignals();

}
