// Stand-in for Qt Jambi 4 (headless, see README): QAbstractScrollArea.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.Qt;

/** Mouse, wheel, paint, drag and drop events go through viewportEvent(), as for Qt's viewport. */
public class QAbstractScrollArea extends QFrame {
	private Qt.ScrollBarPolicy horizontalPolicy = Qt.ScrollBarPolicy.ScrollBarAsNeeded;
	private Qt.ScrollBarPolicy verticalPolicy = Qt.ScrollBarPolicy.ScrollBarAsNeeded;
	private QScrollBar verticalScrollBar;
	private QWidget viewport;

	public QAbstractScrollArea() {
		this(null);
	}

	public QAbstractScrollArea(QWidget parent) {
		super(parent);
	}

	/** The viewport is a child at the area's origin; its events still reach viewportEvent() through the area. */
	public QWidget viewport() {
		if (viewport == null)
			viewport = new QWidget(this);
		return viewport;
	}

	public void setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
		horizontalPolicy = policy;
	}

	public void setVerticalScrollBarPolicy(Qt.ScrollBarPolicy policy) {
		verticalPolicy = policy;
	}

	public QScrollBar verticalScrollBar() {
		if (verticalScrollBar == null)
			verticalScrollBar = new QScrollBar(Qt.Orientation.Vertical, this);
		return verticalScrollBar;
	}

	public void setVerticalScrollBar(QScrollBar scrollBar) {
		if (scrollBar != null) {
			scrollBar.setParent(this);
			verticalScrollBar = scrollBar;
		}
	}

	@Override
	public boolean event(QEvent e) {
		switch (e.type()) {
		case MouseButtonPress: case MouseButtonRelease: case MouseButtonDblClick: case MouseMove: case Wheel:
		case Paint: case DragEnter: case DragMove: case DragLeave: case Drop: case ContextMenu:
			return viewportEvent(e);
		default:
			return super.event(e);
		}
	}

	protected boolean viewportEvent(QEvent e) {
		return dispatch(e);
	}
}
