// Stand-in for Qt Jambi 4 (headless, see README): QLayout. Keeps its items; nothing is laid out on screen.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public abstract class QLayout extends QObject implements QLayoutItemInterface {
	public enum SizeConstraint implements QtEnumerator {
		SetDefaultConstraint(0), SetNoConstraint(1), SetMinimumSize(2), SetFixedSize(3), SetMaximumSize(4),
		SetMinAndMaxSize(5);

		private final int value;

		SizeConstraint(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/** The item a layout makes for a widget (QWidgetItem), or a spacer when the widget is null (QSpacerItem). */
	static class WidgetItem extends QLayoutItem {
		private final QWidget widget;
		private final QSize spacer;

		WidgetItem(QWidget widget, QSize spacer) {
			this.widget = widget;
			this.spacer = spacer;
		}

		@Override
		public QSize sizeHint() {
			if (widget == null)
				return spacer;
			QSize s = widget.sizeHint();
			return s.width() >= 0 && s.height() >= 0 ? s : widget.size();
		}

		@Override
		public void setGeometry(QRect rect) {
			super.setGeometry(rect);
			if (widget != null)
				widget.setGeometry(rect);
		}

		@Override
		public QWidget widget() {
			return widget;
		}
	}

	private final int[] margins = { 11, 11, 11, 11 };
	private int widgetSpacing = -1;
	private SizeConstraint sizeConstraint = SizeConstraint.SetDefaultConstraint;
	private Qt.Alignment alignment;
	private QRect geometry = new QRect();

	public QLayout() {
	}

	public QLayout(QWidget parent) {
		super(parent);
		if (parent != null)
			parent.layoutCreated(this);
	}

	public abstract void addItem(QLayoutItemInterface item);

	public abstract int count();

	public abstract QLayoutItemInterface itemAt(int index);

	public abstract QLayoutItemInterface takeAt(int index);

	public abstract QSize sizeHint();

	public void addWidget(QWidget w) {
		addChildWidget(w);
		addItem(new WidgetItem(w, null));
	}

	public void removeWidget(QWidget w) {
		for (int i = 0; i < count(); i++) {
			if (itemAt(i).widget() == w) {
				takeAt(i);
				return;
			}
		}
	}

	/** The widget this layout is installed on (directly or through parent layouts). */
	final QWidget parentWidget() {
		QObject p = parent();
		while (p instanceof QLayout)
			p = p.parent();
		return p instanceof QWidget ? (QWidget) p : null;
	}

	/** As in Qt, a widget added to a layout of a widget becomes that widget's child (and shows with it). */
	final void addChildWidget(QWidget w) {
		QWidget pw = parentWidget();
		if (pw == null || w == null)
			return;
		if (w.parent() != pw)
			w.setParent(pw);
		if (pw.isVisible() && !w.isWindow() && !w.isVisible() && !w.hiddenExplicitly())
			w.showInternal();
	}

	/** Called when this layout is set on a widget: its widgets become that widget's children. */
	final void widgetParentSet(QWidget pw) {
		for (int i = 0; i < count(); i++) {
			QLayoutItemInterface item = itemAt(i);
			if (item instanceof QLayout) {
				((QLayout) item).widgetParentSet(pw);
			} else if (item.widget() != null) {
				addChildWidget(item.widget());
			}
		}
	}

	public QWidget widget() {
		return null;
	}

	public void setGeometry(QRect rect) {
		geometry = rect;
	}

	public void setMargin(int margin) {
		setContentsMargins(margin, margin, margin, margin);
	}

	public void setContentsMargins(int left, int top, int right, int bottom) {
		margins[0] = left;
		margins[1] = top;
		margins[2] = right;
		margins[3] = bottom;
	}

	/** left + right margin (horizontal) or top + bottom margin. */
	final int marginSum(boolean horizontal) {
		return horizontal ? margins[0] + margins[2] : margins[1] + margins[3];
	}

	public int widgetSpacing() {
		return widgetSpacing;
	}

	public void setWidgetSpacing(int spacing) {
		widgetSpacing = spacing;
	}

	public void setSizeConstraint(SizeConstraint constraint) {
		sizeConstraint = constraint;
	}

	public void setAlignment(Qt.Alignment alignment) {
		this.alignment = alignment;
	}
}
