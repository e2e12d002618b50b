// Stand-in for Qt Jambi 4 (headless, see README): QGraphicsItemAnimation. Keeps its steps; the time line drives nothing here.
package com.trolltech.qt.gui;

import java.util.TreeMap;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QTimeLine;

public class QGraphicsItemAnimation extends QObject {
	private QGraphicsItem item;
	private QTimeLine timeLine;
	private final TreeMap<Double, QPointF> positions = new TreeMap<Double, QPointF>();
	private final TreeMap<Double, Double> rotations = new TreeMap<Double, Double>();
	private final TreeMap<Double, double[]> translations = new TreeMap<Double, double[]>();

	public QGraphicsItemAnimation() {
		this(null);
	}

	public QGraphicsItemAnimation(QObject parent) {
		super(parent);
	}

	public void setItem(QGraphicsItem item) {
		this.item = item;
	}

	public void setTimeLine(QTimeLine timeLine) {
		this.timeLine = timeLine;
	}

	/**
	 * Any step is stored, here and in the two setters below; Qt warns and ignores a step outside 0
	 * to 1.
	 */
	public void setPosAt(double step, QPointF pos) {
		positions.put(step, pos);
	}

	public void setRotationAt(double step, double angle) {
		rotations.put(step, angle);
	}

	public void setTranslationAt(double step, double dx, double dy) {
		translations.put(step, new double[] { dx, dy });
	}
}
