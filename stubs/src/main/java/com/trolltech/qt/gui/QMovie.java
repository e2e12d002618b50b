// Stand-in for Qt Jambi 4 (headless, see README): QMovie.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

/** Not animated here: start()/stop() only keep the state. Not valid when the file cannot be read. */
public class QMovie extends QObject {
	private final boolean valid;
	private boolean running;

	public QMovie(String fileName) {
		valid = QPixmap.read(fileName) != null;
	}

	public boolean isValid() {
		return valid;
	}

	public void start() {
		running = valid;
	}

	public void stop() {
		running = false;
	}
}
