// Stand-in for Qt Jambi 4 (headless, see README): QTextOption.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

/**
 * This stub has only WrapMode; Qt's QTextOption also holds alignment and flags.
 */
public class QTextOption {
	public enum WrapMode implements QtEnumerator {
		NoWrap(0), WordWrap(1), ManualWrap(2), WrapAnywhere(3), WrapAtWordBoundaryOrAnywhere(4);

		private final int value;

		WrapMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static WrapMode resolve(int value) {
			for (WrapMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QTextOption.WrapMode " + value);
		}
	}
}
