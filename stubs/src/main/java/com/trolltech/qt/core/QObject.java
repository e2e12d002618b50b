// Stand-in for Qt Jambi 4 (headless, see README): QObject.
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtJambiObject;

public class QObject extends QtJambiObject {
	private QObject parent;
	private final List<QObject> children = new ArrayList<QObject>();
	private final List<QObject> eventFilters = new ArrayList<QObject>();
	private String objectName = "";

	public QObject() {
		this(null);
	}

	public QObject(QObject parent) {
		setParent(parent);
	}

	public QObject parent() {
		return parent;
	}

	/**
	 * Qt also sends ChildRemoved and ChildAdded events to the old and new parents; this stub only
	 * updates the child lists.
	 */
	public void setParent(QObject parent) {
		if (this.parent != null)
			this.parent.children.remove(this);
		this.parent = parent;
		if (parent != null)
			parent.children.add(this);
	}

	public final List<QObject> children() {
		return new ArrayList<QObject>(children);
	}

	public final String objectName() {
		return objectName;
	}

	public final void setObjectName(String name) {
		objectName = name == null ? "" : name;
	}

	public boolean isWidgetType() {
		return false;
	}

	/**
	 * Always false here, whereas Qt handles timer, child and deferred-delete events itself and
	 * returns true for them.
	 */
	public boolean event(QEvent event) {
		return false;
	}

	public boolean eventFilter(QObject watched, QEvent event) {
		return false;
	}

	public final void installEventFilter(QObject filter) {
		eventFilters.remove(filter);
		eventFilters.add(filter);
	}

	public final void removeEventFilter(QObject filter) {
		eventFilters.remove(filter);
	}

	/** The filters in the order Qt asks them: the one installed last first. */
	final List<QObject> eventFilters() {
		List<QObject> filters = new ArrayList<QObject>(eventFilters);
		java.util.Collections.reverse(filters);
		return filters;
	}

	/** disposed() runs first, then the children are disposed and the object leaves its parent. */
	@Override
	public void dispose() {
		if (nativePointer() == null)
			return;
		super.dispose();
		for (QObject child : children())
			child.dispose();
		if (parent != null)
			parent.children.remove(this);
		parent = null;
	}

	public final void disposeLater() {
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				dispose();
			}
		});
	}
}
