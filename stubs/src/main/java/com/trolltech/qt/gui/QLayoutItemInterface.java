// Stand-in for Qt Jambi 4 (headless, see README): QLayoutItemInterface.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;

public interface QLayoutItemInterface {
	void setGeometry(QRect rect);

	QSize sizeHint();

	QWidget widget();
}
