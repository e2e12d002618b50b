// Stand-in for Qt Jambi 4 (headless, see README): QEvent.
package com.trolltech.qt.core;

import com.trolltech.qt.QtEnumerator;

public class QEvent {
	/**
	 * Only some of Qt's event types are listed, so resolve() throws for other types that Qt
	 * defines.
	 */
	public enum Type implements QtEnumerator {
		None(0), Timer(1), MouseButtonPress(2), MouseButtonRelease(3), MouseButtonDblClick(4), MouseMove(5),
		KeyPress(6), KeyRelease(7), FocusIn(8), FocusOut(9), Enter(10), Leave(11), Paint(12), Move(13),
		Resize(14), Show(17), Hide(18), Close(19), Quit(20), Wheel(31), DeferredDelete(52), DragEnter(60),
		DragMove(61), DragLeave(62), Drop(63), ChildAdded(68), ChildRemoved(71), ContextMenu(82), ToolTip(110),
		FileOpen(116), User(1000);

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static Type resolve(int value) {
			for (Type t : values()) {
				if (t.value == value)
					return t;
			}
			throw new IllegalArgumentException("QEvent.Type " + value);
		}
	}

	private final Type type;
	private boolean accepted = true;

	public QEvent(Type type) {
		this.type = type;
	}

	public final Type type() {
		return type;
	}

	public final void accept() {
		accepted = true;
	}

	public final void ignore() {
		accepted = false;
	}

	public final boolean isAccepted() {
		return accepted;
	}

	public final void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
