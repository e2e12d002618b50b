// Stand-in for Qt Jambi 4 (headless, see README): QPaintDevice.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtJambiObject;

public abstract class QPaintDevice extends QtJambiObject {
	public abstract int width();

	public abstract int height();
}
