// Stand-in for Qt Jambi 4 (headless, see README): QTextBrowser.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QUrl;

public class QTextBrowser extends QTextEdit {
	public final Signal1<QUrl> anchorClicked = new Signal1<QUrl>();

	private boolean openLinks = true;

	public QTextBrowser() {
		this(null);
	}

	public QTextBrowser(QWidget parent) {
		super(parent);
		setReadOnly(true);
	}

	/**
	 * Only stored: links are never followed here.
	 */
	public void setOpenLinks(boolean open) {
		openLinks = open;
	}
}
