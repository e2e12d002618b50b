// Stand-in for Qt Jambi 4 (headless, see README): QSizePolicy.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QSizePolicy {
	public enum Policy implements QtEnumerator {
		Fixed(0), Minimum(1), Maximum(4), Preferred(5), MinimumExpanding(3), Expanding(7), Ignored(13);

		private final int value;

		Policy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum ControlType implements QtEnumerator {
		DefaultType(0x1), ButtonBox(0x2), CheckBox(0x4), ComboBox(0x8), Frame(0x10), GroupBox(0x20), Label(0x40),
		Line(0x80), LineEdit(0x100), PushButton(0x200), RadioButton(0x400), Slider(0x800), SpinBox(0x1000),
		TabWidget(0x2000), ToolButton(0x4000);

		private final int value;

		ControlType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private Policy horizontal, vertical;

	public QSizePolicy() {
		this(Policy.Fixed, Policy.Fixed);
	}

	public QSizePolicy(Policy horizontal, Policy vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public void setHorizontalPolicy(Policy policy) {
		horizontal = policy;
	}

	public void setVerticalPolicy(Policy policy) {
		vertical = policy;
	}
}
