// Stand-in for Qt Jambi 4 (headless, see README): QFrame.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;

public class QFrame extends QWidget {
	public enum Shape implements QtEnumerator {
		NoFrame(0), Box(1), Panel(2), WinPanel(3), HLine(4), VLine(5), StyledPanel(6);

		private final int value;

		Shape(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum Shadow implements QtEnumerator {
		Plain(0x10), Raised(0x20), Sunken(0x30);

		private final int value;

		Shadow(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * These are only stored: unlike Qt, nothing draws the frame or derives the contents margins
	 * from them.
	 */
	private int frameStyle;
	private int lineWidth = 1, midLineWidth;
	private QRect frameRect;

	public QFrame() {
		this((QWidget) null);
	}

	public QFrame(QWidget parent) {
		super(parent);
	}

	public QFrame(QWidget parent, Qt.WindowFlags f) {
		super(parent, f);
	}

	public QFrame(QWidget parent, Qt.WindowType... f) {
		super(parent, f);
	}

	/** Shape in the low 4 bits, shadow in bits 4-5, as in Qt. */
	public void setFrameStyle(int style) {
		frameStyle = style;
	}

	public void setFrameShape(Shape shape) {
		frameStyle = (frameStyle & 0xf0) | shape.value();
	}

	public void setFrameShadow(Shadow shadow) {
		frameStyle = (frameStyle & 0x0f) | shadow.value();
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}

	public void setMidLineWidth(int width) {
		midLineWidth = width;
	}

	public void setFrameRect(QRect r) {
		frameRect = r;
	}
}
