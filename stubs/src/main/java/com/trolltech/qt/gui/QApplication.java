// Stand-in for Qt Jambi 4 (headless, see README): QApplication. The event loop is QCoreApplication's.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QApplication extends QCoreApplication {
	static QWidget focus, activeWindow;
	static boolean quitOnLastWindowClosed = true;
	private static QFont font = new QFont();
	private static QStyle style;
	private static QClipboard clipboard;
	private static QIcon windowIcon = new QIcon();
	private static final List<QCursor> overrideCursors = new ArrayList<QCursor>();

	protected QApplication(String[] args) {
		super(args);
	}

	/** Makes the application object once; later calls keep it. */
	public static void initialize(String[] args) {
		if (QCoreApplication.instance() == null)
			new QApplication(args);
	}

	public static QApplication instance() {
		return (QApplication) QCoreApplication.instance();
	}

	public static void setQuitOnLastWindowClosed(boolean quit) {
		quitOnLastWindowClosed = quit;
	}

	public static QWidget activeWindow() {
		return activeWindow;
	}

	public static QWidget focusWidget() {
		return focus;
	}

	/** Every widget made and not yet disposed or collected. */
	public static List<QWidget> allWidgets() {
		List<QWidget> list = new ArrayList<QWidget>();
		synchronized (QWidget.ALL) {
			for (QWidget w : QWidget.ALL.keySet())
				if (w.nativePointer() != null)
					list.add(w);
		}
		return list;
	}

	public static List<QWidget> topLevelWidgets() {
		List<QWidget> list = new ArrayList<QWidget>();
		for (QWidget w : allWidgets())
			if (w.isWindow())
				list.add(w);
		return list;
	}

	/** Nothing is on a screen here, so no widget is under any point. */
	public static QWidget widgetAt(QPoint pos) {
		return null;
	}

	/** No key is held on a headless machine. */
	public static Qt.KeyboardModifiers keyboardModifiers() {
		return new Qt.KeyboardModifiers(0);
	}

	public static synchronized QClipboard clipboard() {
		if (clipboard == null)
			clipboard = new QClipboard();
		return clipboard;
	}

	public static QFont font() {
		return new QFont(font);
	}

	public static void setFont(QFont f) {
		font = new QFont(f);
	}

	public static QFontMetrics fontMetrics() {
		return new QFontMetrics(font);
	}

	public static synchronized QStyle style() {
		if (style == null)
			style = new QWindowsStyle();
		return style;
	}

	public static void setWindowIcon(QIcon icon) {
		windowIcon = icon;
	}

	public static void setOverrideCursor(QCursor cursor) {
		overrideCursors.add(cursor);
	}

	public static void restoreOverrideCursor() {
		if (!overrideCursors.isEmpty())
			overrideCursors.remove(overrideCursors.size() - 1);
	}
}
