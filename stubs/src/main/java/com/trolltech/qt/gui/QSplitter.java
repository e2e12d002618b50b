// Stand-in for Qt Jambi 4 (headless, see README): QSplitter. Keeps its widgets, one handle per widget (made by
// createHandle(), as in Qt) and the sizes set; nothing is laid out, so sizes are 0 until set.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.core.Qt;

public class QSplitter extends QFrame {
	private final List<QWidget> widgets = new ArrayList<QWidget>();
	private final List<QSplitterHandle> handles = new ArrayList<QSplitterHandle>();
	private final List<Integer> sizes = new ArrayList<Integer>();
	private final Map<Integer, Integer> stretchFactors = new HashMap<Integer, Integer>();
	private Qt.Orientation orientation;
	private boolean childrenCollapsible = true, opaqueResize;
	private int handleWidth = -1;

	public QSplitter() {
		this(Qt.Orientation.Horizontal, null);
	}

	public QSplitter(QWidget parent) {
		this(Qt.Orientation.Horizontal, parent);
	}

	public QSplitter(Qt.Orientation orientation) {
		this(orientation, null);
	}

	public QSplitter(Qt.Orientation orientation, QWidget parent) {
		super(parent);
		this.orientation = orientation;
	}

	/** A widget already in the splitter moves to the end; as in Qt it is shown if the splitter is visible. */
	public void addWidget(QWidget widget) {
		int index = widgets.indexOf(widget);
		QSplitterHandle handle;
		if (index >= 0) {
			widgets.remove(index);
			handle = handles.remove(index);
			sizes.remove(index);
		} else {
			widget.setParent(this);
			if (isVisible())
				widget.show();
			handle = createHandle();
		}
		widgets.add(widget);
		handles.add(handle);
		sizes.add(0);
	}

	protected QSplitterHandle createHandle() {
		return new QSplitterHandle(orientation, this);
	}

	public QSplitterHandle handle(int index) {
		return index >= 0 && index < handles.size() ? handles.get(index) : null;
	}

	public Qt.Orientation orientation() {
		return orientation;
	}

	public void setOrientation(Qt.Orientation orientation) {
		this.orientation = orientation;
	}

	public List<Integer> sizes() {
		return new ArrayList<Integer>(sizes);
	}

	/** Extra values are ignored; negative ones count as 0. */
	public void setSizes(List<Integer> list) {
		for (int i = 0; i < sizes.size() && i < list.size(); i++)
			sizes.set(i, Math.max(0, list.get(i)));
	}

	/** Moves the left/top edge of handle index to pos, between the two widgets next to it. */
	protected void moveSplitter(int pos, int index) {
		if (index < 1 || index >= sizes.size())
			return;
		int start = 0;
		for (int i = 0; i < index - 1; i++)
			start += sizes.get(i);
		int both = sizes.get(index - 1) + sizes.get(index);
		int first = Math.max(0, Math.min(both, pos - start));
		sizes.set(index - 1, first);
		sizes.set(index, both - first);
	}

	public void setStretchFactor(int index, int stretch) {
		stretchFactors.put(index, stretch);
	}

	public void setChildrenCollapsible(boolean on) {
		childrenCollapsible = on;
	}

	public void setHandleWidth(int width) {
		handleWidth = width;
	}

	public void setOpaqueResize(boolean opaque) {
		opaqueResize = opaque;
	}
}
