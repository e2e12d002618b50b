// Stand-in for Qt Jambi 4 (headless, see README): QtJambiObject.
package com.trolltech.qt;

public abstract class QtJambiObject extends QSignalEmitter {
	private QNativePointer nativePointer = new QNativePointer();
	private boolean disposing;

	/** null once the object is disposed. */
	public final QNativePointer nativePointer() {
		return nativePointer;
	}

	/** Calls disposed() while the object (and its children) still exist, then drops its connections. */
	public void dispose() {
		if (disposing || nativePointer == null)
			return;
		disposing = true;
		disposed();
		nativePointer = null;
		disconnect();
	}

	protected void disposed() {
	}
}
