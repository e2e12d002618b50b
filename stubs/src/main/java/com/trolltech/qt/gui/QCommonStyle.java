// Stand-in for Qt Jambi 4 (headless, see README): QCommonStyle.
package com.trolltech.qt.gui;

public class QCommonStyle extends QStyle {
	public QCommonStyle() {
	}
}
