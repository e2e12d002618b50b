// Stand-in for Qt Jambi 4 (headless, see README): QLineEdit.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QLineEdit extends QWidget {
	public enum EchoMode implements QtEnumerator {
		Normal(0), NoEcho(1), Password(2), PasswordEchoOnEdit(3);

		private final int value;

		EchoMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static EchoMode resolve(int value) {
			for (EchoMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QLineEdit.EchoMode " + value);
		}
	}

	public final Signal0 returnPressed = new Signal0();
	public final Signal1<String> textChanged = new Signal1<String>();

	private String text = "", placeholderText = "";
	private EchoMode echoMode = EchoMode.Normal;
	private QValidator validator;
	private boolean allSelected;

	public QLineEdit() {
		this((QWidget) null);
	}

	public QLineEdit(QWidget parent) {
		super(parent);
	}

	public String text() {
		return text;
	}

	/** Emits textChanged only when the text really changes, as Qt does. */
	public void setText(String text) {
		text = text == null ? "" : text;
		allSelected = false;
		if (text.equals(this.text))
			return;
		// Unlike Qt, the text is not cut to the maximum length, which is 32767 by default in Qt.
		this.text = text;
		textChanged.emit(text);
	}

	public void selectAll() {
		allSelected = true;
	}

	public void setEchoMode(EchoMode mode) {
		echoMode = mode;
	}

	public void setPlaceholderText(String text) {
		placeholderText = text;
	}

	public void setValidator(QValidator validator) {
		this.validator = validator;
	}
}
