// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsScene. Keeps its items and rect.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRectF;

public class QGraphicsScene extends QObject {
	public enum ItemIndexMethod implements QtEnumerator {
		BspTreeIndex(0), NoIndex(-1);

		private final int value;

		ItemIndexMethod(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final List<QGraphicsItem> items = new ArrayList<QGraphicsItem>();
	/**
	 * Width and height stay 0 until setSceneRect; Qt falls back to the growing bounding rect of
	 * the items.
	 */
	private QRectF sceneRect = new QRectF(0, 0, 0, 0);
	private QBrush backgroundBrush;
	private ItemIndexMethod itemIndexMethod = ItemIndexMethod.BspTreeIndex;

	public QGraphicsScene() {
		this(null);
	}

	public QGraphicsScene(QObject parent) {
		super(parent);
	}

	public void addItem(QGraphicsItem item) {
		if (!items.contains(item))
			items.add(item);
	}

	/**
	 * The pen here, and the pen and brush of addRect, are ignored; Qt applies them to the new
	 * item.
	 */
	public QGraphicsPathItem addPath(QPainterPath path, QPen pen) {
		QGraphicsPathItem item = new QGraphicsPathItem(path);
		items.add(item);
		return item;
	}

	public QGraphicsPixmapItem addPixmap(QPixmap pixmap) {
		QGraphicsPixmapItem item = new QGraphicsPixmapItem(pixmap);
		items.add(item);
		return item;
	}

	public QGraphicsRectItem addRect(QRectF rect, QPen pen, QBrush brush) {
		QGraphicsRectItem item = new QGraphicsRectItem(rect);
		items.add(item);
		return item;
	}

	/** Removes and disposes every item, as Qt deletes them. */
	public void clear() {
		for (QGraphicsItem item : items)
			item.dispose();
		items.clear();
	}

	public void setSceneRect(QRectF rect) {
		sceneRect = rect;
	}

	public double width() {
		return sceneRect.width();
	}

	public double height() {
		return sceneRect.height();
	}

	public void setBackgroundBrush(QBrush brush) {
		backgroundBrush = brush;
	}

	public void setItemIndexMethod(ItemIndexMethod method) {
		itemIndexMethod = method;
	}
}
