// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsView.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QPoint;

public class QGraphicsView extends QAbstractScrollArea {
	private QGraphicsScene scene;
	private QTransform transform = new QTransform();
	private boolean interactive = true;
	private int renderHints;

	public QGraphicsView() {
		this((QWidget) null);
	}

	public QGraphicsView(QWidget parent) {
		super(parent);
	}

	public QGraphicsView(QGraphicsScene scene) {
		this(scene, null);
	}

	public QGraphicsView(QGraphicsScene scene, QWidget parent) {
		super(parent);
		this.scene = scene;
	}

	public void setScene(QGraphicsScene scene) {
		this.scene = scene;
	}

	public void setInteractive(boolean allowed) {
		interactive = allowed;
	}

	public void setRenderHints(QPainter.RenderHint... hints) {
		renderHints = 0;
		for (QPainter.RenderHint h : hints)
			renderHints |= h.value();
	}

	public QTransform transform() {
		QTransform copy = new QTransform();
		copy.set(transform);
		return copy;
	}

	public void setTransform(QTransform matrix) {
		transform = new QTransform();
		transform.set(matrix);
	}

	/** The scene point through the view's transform (the scene is not scrolled here). */
	public QPoint mapFromScene(double x, double y) {
		// Qt also centres a scene smaller than the viewport, which this mapping leaves out.
		double[] p = transform.map(x, y);
		return new QPoint((int) Math.round(p[0]), (int) Math.round(p[1]));
	}
}
