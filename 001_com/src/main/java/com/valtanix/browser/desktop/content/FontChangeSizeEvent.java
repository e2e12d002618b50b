/*
 * Carries a font size and a flag saying whether the size is relative. The one-argument constructor
 * always makes the event absolute (flag false).
 */
package com.valtanix.browser.desktop.content;

public class FontChangeSizeEvent {
	private final boolean relativeChange;
	private final int size;
	
	public FontChangeSizeEvent(int size) {
		this.relativeChange = false;
		this.size = size;
	}
	
	public FontChangeSizeEvent(boolean relativeChange, int size) {
		this.relativeChange = relativeChange;
		this.size = size;
	}
	
	public boolean isRelativeChange() {
		return relativeChange;
	}
	
	public int getSize() {
		return size;
	}
}
