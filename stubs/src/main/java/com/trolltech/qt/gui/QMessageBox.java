// Stand-in for Qt Jambi 4 (headless, see README): QMessageBox. exec() and the static functions print the
// title and text and answer with the default button, else the escape button (as Qt detects it), else NoButton.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public class QMessageBox extends QDialog {
	public enum ButtonRole implements QtEnumerator {
		InvalidRole(-1), AcceptRole(0), RejectRole(1), DestructiveRole(2), ActionRole(3), HelpRole(4), YesRole(5), NoRole(6),
		ResetRole(7), ApplyRole(8);

		private final int value;

		ButtonRole(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ButtonRole resolve(int value) {
			for (ButtonRole e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QMessageBox.ButtonRole " + value);
		}
	}

	public enum Icon implements QtEnumerator {
		NoIcon(0), Information(1), Warning(2), Critical(3), Question(4);

		private final int value;

		Icon(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static Icon resolve(int value) {
			for (Icon e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QMessageBox.Icon " + value);
		}
	}

	/**
	 * Qt's StandardButton also has Default, Escape, YesAll, NoAll and mask values, which this enum
	 * lacks, so resolve throws for them.
	 */
	public enum StandardButton implements QtEnumerator {
		NoButton(0, ButtonRole.InvalidRole), Ok(0x400, ButtonRole.AcceptRole), Save(0x800, ButtonRole.AcceptRole),
		SaveAll(0x1000, ButtonRole.AcceptRole), Open(0x2000, ButtonRole.AcceptRole), Yes(0x4000, ButtonRole.YesRole),
		YesToAll(0x8000, ButtonRole.YesRole), No(0x10000, ButtonRole.NoRole), NoToAll(0x20000, ButtonRole.NoRole),
		Abort(0x40000, ButtonRole.RejectRole), Retry(0x80000, ButtonRole.AcceptRole), Ignore(0x100000, ButtonRole.AcceptRole),
		Close(0x200000, ButtonRole.RejectRole), Cancel(0x400000, ButtonRole.RejectRole),
		Discard(0x800000, ButtonRole.DestructiveRole), Help(0x1000000, ButtonRole.HelpRole),
		Apply(0x2000000, ButtonRole.ApplyRole), Reset(0x4000000, ButtonRole.ResetRole),
		RestoreDefaults(0x8000000, ButtonRole.ResetRole);

		private final int value;
		private final ButtonRole role;

		StandardButton(int value, ButtonRole role) {
			this.value = value;
			this.role = role;
		}

		public int value() {
			return value;
		}

		public static StandardButton resolve(int value) {
			for (StandardButton e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QMessageBox.StandardButton " + value);
		}

		public static StandardButtons createQFlags(StandardButton... entries) {
			return new StandardButtons(entries);
		}
	}

	public static final class StandardButtons extends QFlags<StandardButton> {
		public StandardButtons(StandardButton... args) {
			super(args);
		}

		public StandardButtons(int value) {
			super();
			setValue(value);
		}
	}

	/** A button of the box: a standard one (standard != NoButton) or one added with a role. */
	private static final class Entry {
		final QAbstractButton button;
		final StandardButton standard;
		final ButtonRole role;

		Entry(QAbstractButton button, StandardButton standard, ButtonRole role) {
			this.button = button;
			this.standard = standard;
			this.role = role;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final List<QAbstractButton> customButtons = new ArrayList<QAbstractButton>();
	private QAbstractButton defaultButton, clickedButton;
	private Icon icon = Icon.NoIcon;
	private String text = "";
	private QPixmap iconPixmap;

	public QMessageBox() {
		super((QWidget) null);
	}

	public QMessageBox(Icon icon, String title, String text) {
		this(icon, title, text, new StandardButtons(StandardButton.NoButton));
	}

	public QMessageBox(Icon icon, String title, String text, StandardButtons buttons) {
		this();
		this.icon = icon;
		setWindowTitle(title);
		setText(text);
		setStandardButtons(buttons);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setIconPixmap(QPixmap pixmap) {
		iconPixmap = pixmap;
	}

	/** Replaces the standard buttons; buttons added with a role stay. */
	public void setStandardButtons(StandardButtons buttons) {
		for (Entry e : new ArrayList<Entry>(entries))
			if (e.standard != StandardButton.NoButton)
				entries.remove(e);
		for (StandardButton b : StandardButton.values())
			if (b != StandardButton.NoButton && buttons.isSet(b))
				addButton(b);
	}

	public void setStandardButtons(StandardButton... buttons) {
		setStandardButtons(new StandardButtons(buttons));
	}

	public QPushButton addButton(StandardButton button) {
		// The button's text is the enum name, so Ok reads "Ok" where Qt shows a translated "OK".
		QPushButton b = new QPushButton(button.name(), this);
		entries.add(new Entry(b, button, button.role));
		return b;
	}

	/** As in Qt, a button added again takes the new role and counts as a custom button. */
	public void addButton(QAbstractButton button, ButtonRole role) {
		removeEntry(button);
		button.setParent(this);
		entries.add(new Entry(button, StandardButton.NoButton, role));
		customButtons.remove(button);
		customButtons.add(button);
	}

	private void removeEntry(QAbstractButton button) {
		for (Entry e : new ArrayList<Entry>(entries))
			if (e.button == button)
				entries.remove(e);
	}

	public QAbstractButton button(StandardButton which) {
		for (Entry e : entries)
			if (e.standard == which)
				return e.button;
		return null;
	}

	public void setDefaultButton(QPushButton button) {
		defaultButton = button;
	}

	public QAbstractButton clickedButton() {
		return clickedButton;
	}

	/** Shows the box (filters see its QShowEvent), prints the title and text, "clicks" the default (else escape) button and returns its code. */
	@Override
	public int exec() {
		if (entries.isEmpty())
			addButton(StandardButton.Ok);
		QWidget active = QApplication.activeWindow;
		show();
		System.out.println("message box: " + windowTitle() + ": " + text);
		QAbstractButton b = defaultButton != null && entry(defaultButton) != null ? defaultButton : escapeButton();
		clickedButton = b;
		if (b == null) {
			hide();
			QApplication.activeWindow = active;
			return StandardButton.NoButton.value();
		}
		Entry e = entry(b);
		int code = e.standard != StandardButton.NoButton ? e.standard.value() : customButtons.indexOf(b);
		done(code);
		// as in Qt, the window that was active before the modal box is active again
		QApplication.activeWindow = active;
		return code;
	}

	private Entry entry(QAbstractButton button) {
		for (Entry e : entries)
			if (e.button == button)
				return e;
		return null;
	}

	/** Qt's choice: the Cancel button, else the only button, else the only RejectRole button, else the only NoRole one. */
	private QAbstractButton escapeButton() {
		QAbstractButton b = button(StandardButton.Cancel);
		if (b != null)
			return b;
		if (entries.size() == 1)
			return entries.get(0).button;
		b = onlyButton(ButtonRole.RejectRole);
		return b != null ? b : onlyButton(ButtonRole.NoRole);
	}

	private QAbstractButton onlyButton(ButtonRole role) {
		QAbstractButton found = null;
		for (Entry e : entries) {
			if (e.role == role) {
				if (found != null)
					return null;
				found = e.button;
			}
		}
		return found;
	}

	private static StandardButton ask(Icon icon, String title, String text, StandardButtons buttons,
			StandardButton defaultButton) {
		// The parent argument is ignored and the box gets no parent, whereas Qt makes parent the
		// box's parent and centres the box on it.
		QMessageBox box = new QMessageBox(icon, title, text, buttons);
		QAbstractButton b = box.button(defaultButton);
		if (b instanceof QPushButton)
			box.setDefaultButton((QPushButton) b);
		box.exec();
		Entry e = box.clickedButton == null ? null : box.entry(box.clickedButton);
		return e == null ? StandardButton.NoButton : e.standard;
	}

	public static StandardButton information(QWidget parent, String title, String text) {
		return information(parent, title, text, StandardButton.Ok);
	}

	public static StandardButton information(QWidget parent, String title, String text, StandardButton... buttons) {
		return information(parent, title, text, new StandardButtons(buttons), StandardButton.NoButton);
	}

	public static StandardButton information(QWidget parent, String title, String text, StandardButtons buttons,
			StandardButton defaultButton) {
		return ask(Icon.Information, title, text, buttons, defaultButton);
	}

	public static StandardButton question(QWidget parent, String title, String text, StandardButtons buttons,
			StandardButton defaultButton) {
		return ask(Icon.Question, title, text, buttons, defaultButton);
	}

	public static StandardButton warning(QWidget parent, String title, String text) {
		return warning(parent, title, text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
	}

	public static StandardButton warning(QWidget parent, String title, String text, StandardButtons buttons,
			StandardButton defaultButton) {
		return ask(Icon.Warning, title, text, buttons, defaultButton);
	}

	public static StandardButton critical(QWidget parent, String title, String text) {
		return ask(Icon.Critical, title, text, new StandardButtons(StandardButton.Ok), StandardButton.NoButton);
	}
}
