// Stand-in for Qt Jambi 4 (headless, see README): QCompleter.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QObject;

public class QCompleter extends QObject {
	private final List<String> completions;

	public QCompleter(List<String> completions) {
		this.completions = new ArrayList<String>(completions);
	}
}
