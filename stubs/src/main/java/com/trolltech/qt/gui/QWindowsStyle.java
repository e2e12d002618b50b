// Stand-in for Qt Jambi 4 (headless, see README): QWindowsStyle.
package com.trolltech.qt.gui;

public class QWindowsStyle extends QCommonStyle {
	public QWindowsStyle() {
	}
}
