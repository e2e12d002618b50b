/*
 * Checked exception for invalid content, with or without a message.
 */
package com.valtanix.browser.desktop.content;

/**
 * Exception for invalid content.
 */
public class InvalidContentException extends Exception {
	public InvalidContentException() {
		super();
	}
	
	public InvalidContentException(String s) {
		super(s);
	}
}
