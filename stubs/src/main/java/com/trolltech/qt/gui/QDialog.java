// Stand-in for Qt Jambi 4 (headless, see README): QDialog. Nobody answers a dialog here, so exec() shows it,
// hides it again and returns the result as it stands: Rejected unless the code accepted the dialog first.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.Qt;

public class QDialog extends QWidget {
	public enum DialogCode implements QtEnumerator {
		Rejected(0), Accepted(1);

		private final int value;

		DialogCode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static DialogCode resolve(int value) {
			for (DialogCode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QDialog.DialogCode " + value);
		}
	}

	public final Signal0 accepted = new Signal0();
	public final Signal0 rejected = new Signal0();
	public final Signal1<Integer> finished = new Signal1<Integer>();

	private int result;
	private boolean modal, sizeGripEnabled;

	public QDialog() {
		this((QWidget) null);
	}

	public QDialog(QWidget parent) {
		this(parent, new Qt.WindowType[0]);
	}

	/** As in Qt, a dialog is a Dialog window unless the flags name another window type. */
	public QDialog(QWidget parent, Qt.WindowType... f) {
		super(parent, dialogFlags(f));
	}

	private static Qt.WindowFlags dialogFlags(Qt.WindowType... f) {
		Qt.WindowFlags flags = new Qt.WindowFlags(f);
		if ((flags.value() & 0xff) == 0)
			flags.set(Qt.WindowType.Dialog);
		return flags;
	}

	public int exec() {
		show();
		hide();
		return result;
	}

	public void accept() {
		done(DialogCode.Accepted.value());
	}

	public void reject() {
		done(DialogCode.Rejected.value());
	}

	/** Hides the dialog, sets its result and emits finished, then accepted or rejected. */
	public void done(int r) {
		hide();
		result = r;
		finished.emit(r);
		if (r == DialogCode.Accepted.value())
			accepted.emit();
		else if (r == DialogCode.Rejected.value())
			rejected.emit();
	}

	/** Closing a visible dialog rejects it, as in Qt. */
	@Override
	protected void closeEvent(QCloseEvent e) {
		if (isVisible()) {
			reject();
			if (isVisible())
				e.ignore();
		} else
			e.accept();
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public void setSizeGripEnabled(boolean enabled) {
		sizeGripEnabled = enabled;
	}
}
