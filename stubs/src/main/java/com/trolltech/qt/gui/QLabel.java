// Stand-in for Qt Jambi 4 (headless, see README): QLabel.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

/**
 * This class does not override sizeHint, so unlike Qt its text, pixmap and word wrap never change
 * the label's size hint.
 */
public class QLabel extends QFrame {
	public final Signal1<String> linkActivated = new Signal1<String>();

	private String text = "";
	private QPixmap pixmap;
	private QPicture picture;
	private QMovie movie;
	private Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignVCenter);
	private Qt.TextInteractionFlags textInteractionFlags = new Qt.TextInteractionFlags();
	private boolean wordWrap, scaledContents;

	public QLabel() {
		this((QWidget) null);
	}

	public QLabel(QWidget parent) {
		super(parent);
	}

	public QLabel(String text) {
		this(text, null);
	}

	public QLabel(String text, QWidget parent) {
		super(parent);
		setText(text);
	}

	/** As in Qt, a label shows one content at a time: setting one clears the others. */
	public void clear() {
		text = "";
		pixmap = null;
		picture = null;
		movie = null;
	}

	public void setText(String text) {
		clear();
		this.text = text == null ? "" : text;
	}

	public void setPixmap(QPixmap pixmap) {
		clear();
		this.pixmap = pixmap;
	}

	public void setPicture(QPicture picture) {
		clear();
		this.picture = picture;
	}

	public void setMovie(QMovie movie) {
		clear();
		this.movie = movie;
	}

	public void setAlignment(Qt.Alignment alignment) {
		this.alignment = alignment;
	}

	public void setAlignment(Qt.AlignmentFlag... alignment) {
		this.alignment = new Qt.Alignment(alignment);
	}

	public void setTextInteractionFlags(Qt.TextInteractionFlag... flags) {
		textInteractionFlags = new Qt.TextInteractionFlags(flags);
	}

	public void setWordWrap(boolean on) {
		wordWrap = on;
	}

	public void setScaledContents(boolean on) {
		scaledContents = on;
	}
}
