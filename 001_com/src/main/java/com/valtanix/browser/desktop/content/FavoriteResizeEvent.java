/*
 * Holds a width given at construction and read back through getWidth.
 */
package com.valtanix.browser.desktop.content;

public class FavoriteResizeEvent {
	private int width;

	public FavoriteResizeEvent(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
