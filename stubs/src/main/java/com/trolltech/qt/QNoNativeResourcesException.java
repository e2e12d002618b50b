// Stand-in for Qt Jambi 4 (headless, see README): QNoNativeResourcesException.
package com.trolltech.qt;

public class QNoNativeResourcesException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public QNoNativeResourcesException(String message) {
		super(message);
	}
}
