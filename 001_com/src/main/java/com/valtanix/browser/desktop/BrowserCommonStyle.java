package com.valtanix.browser.desktop;

import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWindowsStyle;

/*
 * Same as QWindowsStyle, except that the dotted focus rectangle is not drawn.
 */
public class BrowserCommonStyle extends QWindowsStyle {

	/**
	 * Every primitive except the focus rectangle is drawn by QWindowsStyle; skipping that one
	 * element removes the dotted focus outline.
	 */
	@Override
	public void drawPrimitive(PrimitiveElement element, QStyleOption opt,
			QPainter p, QWidget w) {
		if(!element.equals(QStyle.PrimitiveElement.PE_FrameFocusRect)) {
			super.drawPrimitive(element, opt, p, w);
		}
	}
}
