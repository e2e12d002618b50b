// Stand-in for Qt Jambi 4 (headless, see README): QTextEdit. Keeps the text; no selection, clipboard or undo history.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QTextEdit extends QAbstractScrollArea {
	public enum LineWrapMode implements QtEnumerator {
		NoWrap(0), WidgetWidth(1), FixedPixelWidth(2), FixedColumnWidth(3);

		private final int value;

		LineWrapMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static LineWrapMode resolve(int value) {
			for (LineWrapMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QTextEdit.LineWrapMode " + value);
		}
	}

	public final Signal0 textChanged = new Signal0();

	private String text = "";
	private QTextDocument document;
	private boolean readOnly, acceptRichText = true, tabChangesFocus;
	private Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft);
	private LineWrapMode lineWrapMode = LineWrapMode.WidgetWidth;
	private QTextOption.WrapMode wordWrapMode = QTextOption.WrapMode.WrapAtWordBoundaryOrAnywhere;

	public QTextEdit() {
		this((QWidget) null);
	}

	public QTextEdit(QWidget parent) {
		super(parent);
	}

	public QTextEdit(String text, QWidget parent) {
		this(parent);
		setText(text);
	}

	/** Every change of the content emits textChanged, as in Qt (also when the new text is the same). */
	private void setContent(String text) {
		this.text = text == null ? "" : text;
		textChanged.emit();
	}

	public String toPlainText() {
		return text;
	}

	public void setPlainText(String text) {
		setContent(text);
	}

	public void setText(String text) {
		setContent(text);
	}

	/**
	 * The markup is kept as given, so toPlainText returns it with its tags, whereas Qt parses the
	 * HTML and toPlainText gives only its text.
	 */
	public void setHtml(String html) {
		setContent(html);
	}

	/** Adds the text as a new paragraph at the end. */
	public void append(String text) {
		setContent(this.text.length() == 0 ? text : this.text + "\n" + text);
	}

	public void clear() {
		setContent("");
	}

	/**
	 * Unlike Qt, this document holds none of the editor's text.
	 */
	public QTextDocument document() {
		if (document == null)
			document = new QTextDocument(this);
		return document;
	}

	public void copy() {
	}

	public void cut() {
	}

	public void paste() {
	}

	public void undo() {
	}

	public void redo() {
	}

	public void selectAll() {
	}

	public void setReadOnly(boolean ro) {
		readOnly = ro;
	}

	public void setAcceptRichText(boolean accept) {
		acceptRichText = accept;
	}

	public void setTabChangesFocus(boolean b) {
		tabChangesFocus = b;
	}

	public void setAlignment(Qt.AlignmentFlag... a) {
		alignment = new Qt.Alignment(a);
	}

	public void setLineWrapMode(LineWrapMode mode) {
		lineWrapMode = mode;
	}

	public void setWordWrapMode(QTextOption.WrapMode policy) {
		wordWrapMode = policy;
	}
}
