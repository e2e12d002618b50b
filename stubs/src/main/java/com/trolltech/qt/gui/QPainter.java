// Stand-in for Qt Jambi 4 (headless, see README): QPainter. Nothing is drawn; pen and font are kept.
package com.trolltech.qt.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;

public class QPainter {
	public enum RenderHint implements QtEnumerator {
		Antialiasing(0x01), TextAntialiasing(0x02), SmoothPixmapTransform(0x04), HighQualityAntialiasing(0x08);

		private final int value;

		RenderHint(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private QPen pen = new QPen(QColor.black);
	private QFont font = new QFont();
	private final Deque<Object[]> saved = new ArrayDeque<Object[]>();

	public QPainter() {
	}

	public QPainter(QPaintDevice device) {
		begin(device);
	}

	/**
	 * Always true here; Qt returns false for a device it cannot paint on, such as a null pixmap.
	 */
	public boolean begin(QPaintDevice device) {
		return true;
	}

	public boolean end() {
		return true;
	}

	/**
	 * Only pen and font are saved here; Qt also saves brush, transform and other state.
	 */
	public void save() {
		saved.push(new Object[] { pen, font });
	}

	public void restore() {
		if (!saved.isEmpty()) {
			Object[] state = saved.pop();
			pen = (QPen) state[0];
			font = (QFont) state[1];
		}
	}

	public QPen pen() {
		return pen;
	}

	public void setPen(QPen pen) {
		this.pen = pen;
	}

	public void setPen(QColor color) {
		pen = new QPen(color);
	}

	public void setBrush(QColor color) {
	}

	public QFont font() {
		return font;
	}

	public void setFont(QFont font) {
		this.font = font;
	}

	public QFontMetrics fontMetrics() {
		return new QFontMetrics(font);
	}

	public void setOpacity(double opacity) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawPixmap(QPoint p, QPixmap pixmap) {
	}

	public void drawPixmap(int x, int y, QPixmap pixmap) {
	}

	public void drawPolygon(QPolygon polygon) {
	}

	public void drawText(QRect rect, int flags, String text) {
	}

	public void drawText(QRectF rect, int flags, String text) {
	}

	public void drawText(int x, int y, int width, int height, int flags, String text, QRect boundingRect) {
	}

	public void fillRect(QRect rect, QBrush brush) {
	}

	public void fillRect(QRect rect, QColor color) {
	}
}
