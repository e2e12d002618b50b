// Stand-in for Qt Jambi 4 (headless, see README): QAction.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;

public class QAction extends QObject {
	public enum MenuRole implements QtEnumerator {
		NoRole(0), TextHeuristicRole(1), ApplicationSpecificRole(2), AboutQtRole(3), AboutRole(4), PreferencesRole(5),
		QuitRole(6);

		private final int value;

		MenuRole(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static MenuRole resolve(int value) {
			for (MenuRole e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QAction.MenuRole " + value);
		}
	}

	public final Signal1<Boolean> triggered = new Signal1<Boolean>();
	public final Signal1<Boolean> toggled = new Signal1<Boolean>();

	private String text = "", toolTip = "";
	private QIcon icon = new QIcon();
	private Object data;
	private boolean checkable, checked, enabled = true, visible = true, separator;
	private QMenu menu;
	private MenuRole menuRole = MenuRole.TextHeuristicRole;
	private List<QKeySequence> shortcuts = new ArrayList<QKeySequence>();

	/** An action made with a QActionGroup as parent joins that group, as in Qt. */
	public QAction(QObject parent) {
		super(parent);
		if (parent instanceof QActionGroup)
			((QActionGroup) parent).actions.add(this);
	}

	public QAction(String text, QObject parent) {
		this(parent);
		setText(text);
	}

	public QAction(QIcon icon, String text, QObject parent) {
		this(text, parent);
		setIcon(icon);
	}

	/** The nearest widget among the parents. */
	public QWidget parentWidget() {
		QObject p = parent();
		while (p != null && !(p instanceof QWidget))
			p = p.parent();
		return (QWidget) p;
	}

	public String text() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setToolTip(String tip) {
		toolTip = tip;
	}

	public QIcon icon() {
		return icon;
	}

	public void setIcon(QIcon icon) {
		this.icon = icon == null ? new QIcon() : icon;
	}

	public void setIcon(QPixmap pixmap) {
		setIcon(new QIcon(pixmap));
	}

	public Object data() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Only a checkable action changes; a change emits toggled. */
	public void setChecked(boolean checked) {
		// This stub does not apply group exclusivity: checking an action leaves the other actions
		// of its QActionGroup checked, while a Qt QActionGroup is exclusive by default and
		// unchecks them.
		if (!checkable || this.checked == checked)
			return;
		this.checked = checked;
		toggled.emit(checked);
	}

	public void toggle() {
		setChecked(!checked);
	}

	/** Does what activating the action does: a checkable action toggles, then triggered is emitted with the checked state. */
	public void trigger() {
		// In Qt, triggering the checked action of an exclusive group keeps it checked, but this
		// stub unchecks it like any other checkable action.
		if (checkable)
			setChecked(!checked);
		triggered.emit(checked);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDisabled(boolean disabled) {
		setEnabled(!disabled);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public void setMenu(QMenu menu) {
		this.menu = menu;
	}

	public void setMenuRole(MenuRole role) {
		menuRole = role;
	}

	public void setShortcut(String key) {
		setShortcuts(java.util.Collections.singletonList(new QKeySequence(key)));
	}

	public void setShortcut(QKeySequence.StandardKey key) {
		setShortcuts(java.util.Collections.singletonList(new QKeySequence(key)));
	}

	public void setShortcuts(List<QKeySequence> shortcuts) {
		this.shortcuts = new ArrayList<QKeySequence>(shortcuts);
	}
}
