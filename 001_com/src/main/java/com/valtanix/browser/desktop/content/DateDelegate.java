/*
 * Renders date cells as text in one pattern read from the global message bundle, and returns no
 * editor widget for them.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDelegate extends ContentThreadPanelWidgetDelegate {

	public static DateFormat browserFormat = new SimpleDateFormat(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "BrowserDateFormat"));
	
	private ContentThreadPanelWidget parent;
	
	public DateDelegate(QObject parent) {
		super(parent, false);
	}
	
	@Override
	public String displayText(java.lang.Object value, QLocale locale) {
		// The cell value must be a Date, since any other type fails this cast, and the locale
		// argument is not used.
		Date date = (Date)value;
		return browserFormat.format(date);
	}

	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
		return null;
	}

}
