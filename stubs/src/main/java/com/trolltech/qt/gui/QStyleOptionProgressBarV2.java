// Stand-in for Qt Jambi 4 (headless, see README): QStyleOptionProgressBarV2.
package com.trolltech.qt.gui;

public class QStyleOptionProgressBarV2 extends QStyleOptionProgressBar {
	public QStyleOptionProgressBarV2() {
	}
}
