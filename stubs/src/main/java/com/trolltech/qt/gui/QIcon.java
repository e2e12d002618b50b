// Stand-in for Qt Jambi 4 (headless, see README): QIcon.
package com.trolltech.qt.gui;

/** Null when made from a null pixmap or a path that does not name a readable image. */
public class QIcon {
	private final boolean isNull;

	public QIcon() {
		isNull = true;
	}

	public QIcon(QPixmap pixmap) {
		isNull = pixmap == null || pixmap.isNull();
	}

	public QIcon(String fileName) {
		this(new QPixmap(fileName));
	}

	public QIcon(QIcon other) {
		isNull = other.isNull;
	}

	public boolean isNull() {
		return isNull;
	}
}
