// Stand-in for Qt Jambi 4 (headless, see README): QStyleOptionProgressBar.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QStyleOptionProgressBar extends QStyleOption {
	private int minimum, maximum, progress;
	private String text = "";
	private Qt.Alignment textAlignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft);
	private boolean textVisible;

	public QStyleOptionProgressBar() {
	}

	/**
	 * Only the text can be read back in this stub; Qt Jambi has getters for every setting.
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextAlignment(Qt.AlignmentFlag... alignment) {
		textAlignment = new Qt.Alignment(alignment);
	}

	public void setTextVisible(boolean visible) {
		textVisible = visible;
	}
}
