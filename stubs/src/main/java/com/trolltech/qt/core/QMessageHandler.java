// Stand-in for Qt Jambi 4 (headless, see README): QMessageHandler. The stand-in's own warnings go to the handlers.
package com.trolltech.qt.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class QMessageHandler {
	private static final List<QMessageHandler> handlers = new CopyOnWriteArrayList<QMessageHandler>();

	public abstract void debug(String message);

	public abstract void warning(String message);

	public abstract void critical(String message);

	public abstract void fatal(String message);

	public static void installMessageHandler(QMessageHandler handler) {
		handlers.add(handler);
	}

	public static void removeMessageHandler(QMessageHandler handler) {
		handlers.remove(handler);
	}

	/** Passes a warning of the stand-in to the installed handlers, or to standard error if there are none. */
	static void reportWarning(String message) {
		if (handlers.isEmpty())
			System.err.println("Warning: " + message);
		for (QMessageHandler handler : handlers)
			handler.warning(message);
	}
}
