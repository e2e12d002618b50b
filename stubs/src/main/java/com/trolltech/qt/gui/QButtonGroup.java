// Stand-in for Qt Jambi 4 (headless, see README): QButtonGroup.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.QObject;

public class QButtonGroup extends QObject {
	public final Signal1<QAbstractButton> buttonClicked = new Signal1<QAbstractButton>();
	public final Signal1<Integer> buttonIdClicked = new Signal1<Integer>();

	private final Map<QAbstractButton, Integer> ids = new LinkedHashMap<QAbstractButton, Integer>();
	boolean exclusive = true;
	QAbstractButton checked;

	public QButtonGroup() {
		this(null);
	}

	public QButtonGroup(QObject parent) {
		super(parent);
	}

	public void addButton(QAbstractButton button) {
		addButton(button, -1);
	}

	/** As in Qt 4, an id of -1 gives the button the next free negative id, starting at -2. */
	public void addButton(QAbstractButton button, int id) {
		if (button.group != null && button.group != this)
			button.group.ids.remove(button);
		button.group = this;
		if (id == -1) {
			id = -2;
			while (ids.containsValue(id))
				id--;
		}
		ids.put(button, id);
		if (exclusive && button.isChecked()) {
			QAbstractButton previous = checked;
			checked = button;
			if (previous != null && previous != button)
				previous.setChecked(false);
		}
	}

	public List<QAbstractButton> buttons() {
		return new ArrayList<QAbstractButton>(ids.keySet());
	}

	public QAbstractButton checkedButton() {
		if (exclusive)
			return checked;
		for (QAbstractButton b : ids.keySet())
			if (b.isChecked())
				return b;
		return null;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public void setId(QAbstractButton button, int id) {
		if (ids.containsKey(button))
			ids.put(button, id);
	}

	int id(QAbstractButton button) {
		Integer id = ids.get(button);
		return id == null ? -1 : id;
	}
}
