// Stand-in for Qt Jambi 4 (headless, see README): QKeySequence.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

public class QKeySequence {
	public enum StandardKey implements QtEnumerator {
		UnknownKey(0), HelpContents(1), WhatsThis(2), Open(3), Close(4), Save(5), New(6), Delete(7), Cut(8),
		Copy(9), Paste(10), Undo(11), Redo(12), Back(13), Forward(14), Refresh(15), ZoomIn(16), ZoomOut(17),
		Print(18), AddTab(19), NextChild(20), PreviousChild(21), Find(22), FindNext(23), FindPrevious(24),
		Replace(25), SelectAll(26);

		private final int value;

		StandardKey(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final String text;

	public QKeySequence(StandardKey key) {
		// The text is the key's name, such as "Copy", not Qt's shortcut text such as "Ctrl+C".
		text = key.name();
	}

	public QKeySequence(String key) {
		text = key;
	}

	@Override
	public String toString() {
		return text;
	}
}
