/*
 * Single-line text field built on QTextEdit, with wrapping and scroll bars turned off. Wheel
 * events and mouse moves near the top or bottom edge are swallowed, a typed or pasted newline is
 * removed and raises returnPressed, and tabs are stripped. Password mode keeps the real text in a
 * field. The widget shows asterisks while unfocused: focusOutEvent records the text and masks it,
 * and focusInEvent restores it.
 */
package com.valtanix.browser.desktop.widget.base;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFocusEvent;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QWidget;

import org.apache.commons.lang.StringUtils;

public class BrowserLineEdit extends QTextEdit {
	private boolean passwordMode;
	private String text;
	
	public BrowserLineEdit() {
		super();
		init();
	}
	
	public BrowserLineEdit(QWidget parent) {
		super(parent);
		init();
	}
	
	@Override
	protected boolean viewportEvent(QEvent e) {
		// Returning true marks the wheel event as handled, so QTextEdit never scrolls the line.
		if (e.type() == QEvent.Type.Wheel)
			return true;
		else if (e.type() == QEvent.Type.MouseMove) {
			QMouseEvent me = (QMouseEvent) e;
			// Mouse moves within 2 pixels of the top or bottom edge are consumed and never reach
			// QTextEdit.
			if (me.y() > rect().bottom() - 2) {
				return true;
			} else if (me.y() < rect().top() + 2) {
				return true;
			} else {
				return super.viewportEvent(e);
			}
		} else {
			return super.viewportEvent(e);
		}
	}

	private void init() {
		passwordMode = false;
		
		setAcceptRichText(false);
		QApplication.fontMetrics();
		setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		// Tab moves focus instead of inserting a character.
		setTabChangesFocus(true);
		setWordWrapMode(QTextOption.WrapMode.NoWrap);
		setLineWrapMode(QTextEdit.LineWrapMode.NoWrap);
		setAlignment(Qt.AlignmentFlag.AlignBottom);
		
		// The slot is named by string and must match validateText exactly.
		textChanged.connect(this, "validateText()");
	}

	public void setEchoMode(QLineEdit.EchoMode mode) {
		if (mode == QLineEdit.EchoMode.Password) {
			// The real text is kept here while the field shows the same number of asterisks, for
			// example "abc" as "***". text() gives the real text whether or not it is masked now.
			this.text = text();
			this.passwordMode = true;
			// A focused field stays readable; focusOutEvent masks it.
			if (!hasFocus()) {
				this.setPlainText(StringUtils.leftPad("", text.length(), '*'));
			}
		} else {
			// A masked field shows its real text again.
			if (passwordMode) {
				this.setPlainText(text());
			}
			this.passwordMode = false;
		}		
	}

	public QSignalEmitter.Signal0 returnPressed = new QSignalEmitter.Signal0();
	/**
	 * Runs on each text change. setPlainText fires textChanged again, but that second pass finds
	 * no newline, so the calls end; pasting "a\nb" leaves "ab" and emits returnPressed once.
	 */
	private void validateText() {
		if (this.toPlainText().contains("\n")) {
			this.setPlainText(this.toPlainText().replaceAll("\n", ""));
			returnPressed.emit();
		}
			
		if (this.toPlainText().contains("\t")) {
			this.setPlainText(this.toPlainText().replaceAll("\t", ""));
		}
	}
	
	public String text() {
		String result = null;
		// While focused, the field shows the real text that is being edited.
		if (passwordMode && !hasFocus()) {
			// When the stored text is itself all asterisks, such as "***", the displayed text is
			// returned instead of the stored copy.
			if (this.text.equalsIgnoreCase(StringUtils.leftPad("", text.length(), '*')))
				result = this.toPlainText();
			else
				result = this.text;
		} else {
			result = this.toPlainText();
		}
		
		return result;
	}
	
	@Override
	protected void focusInEvent(QFocusEvent e) {
		super.focusInEvent(e);
		// Signals are blocked so that restoring the text does not trigger validateText or outside
		// textChanged listeners.
		this.blockSignals(true);
		
		if (passwordMode) {
			this.setPlainText(this.text);
		}

		this.blockSignals(false);
	}

	@Override
	protected void focusOutEvent(QFocusEvent e) 
	{
		super.focusOutEvent(e);

		// The text is recorded on every focus loss, whether or not password mode is on, before it
		// is masked.
		text = this.toPlainText();
		this.blockSignals(true);
		
		if (passwordMode) {
			this.setPlainText(StringUtils.leftPad("", text.length(), '*'));
		}
		
		this.blockSignals(false);

	}

}
