// Stand-in for Qt Jambi 4 (headless, see README): QLocale (holds its name).
package com.trolltech.qt.core;

import java.util.Locale;

public class QLocale {
	private final String name;

	public QLocale(String name) {
		this.name = name;
	}

	public static QLocale system() {
		return new QLocale(Locale.getDefault().toString());
	}

	public final String name() {
		return name;
	}
}
