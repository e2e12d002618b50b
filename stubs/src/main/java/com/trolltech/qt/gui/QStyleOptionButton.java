// Stand-in for Qt Jambi 4 (headless, see README): QStyleOptionButton.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QSize;

public class QStyleOptionButton extends QStyleOption {
	public enum ButtonFeature implements QtEnumerator {
		None(0x00), Flat(0x01), HasMenu(0x02), DefaultButton(0x04), AutoDefaultButton(0x08), CommandLinkButton(0x10);

		private final int value;

		ButtonFeature(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private int features;
	private QIcon icon = new QIcon();
	private QSize iconSize = new QSize(-1, -1);
	private String text = "";

	public QStyleOptionButton() {
	}

	/**
	 * Features, icon, size and text are only stored here; this stub has no getters, unlike Qt
	 * Jambi.
	 */
	public void setFeatures(ButtonFeature... features) {
		this.features = 0;
		for (ButtonFeature f : features)
			this.features |= f.value();
	}

	public void setIcon(QIcon icon) {
		this.icon = icon;
	}

	public void setIconSize(QSize size) {
		iconSize = size;
	}

	public void setText(String text) {
		this.text = text;
	}
}
