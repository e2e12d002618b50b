package com.valtanix.browser.desktop.graphing;

import com.valtanix.common.util.Transformation;
import com.valtanix.common.util.TransformingCollection;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;

/**
 * A Histogram rendering widget.
 */
public class HistogramWidget extends AbstractGraphWidget {

	/**
	 * Called once per bar on every draw, with ratio = bar value / current maximum.
	 */
	public static interface BarStyle {
		public QBrush getBrush(Bar bar, double ratio);
		public QPen getPen(Bar bar, double ratio);
	}
	
	public static class Bar {

		// Bar value
		private final double value;

		// Top left corner
		private QPointF topLeft;

		/**
		 * Constructor.
		 * 
		 * @param value
		 *            a value indicating the value of this bar
		 */
		public Bar(double value) {
			this.value = value;
		}

		/**
		 * Sets top left corner of this bar.
		 * 
		 * @param x
		 * @param y
		 */
		public void moveTo(int x, int y) {
			moveTo(new QPointF(x, y));
		}

		/**
		 * Sets top left corner of this bar.
		 * 
		 * @param topLeft
		 *            point object, <b>non-null</b>
		 */
		public void moveTo(QPointF topLeft) {
			this.topLeft = topLeft;
		}

		/**
		 * Returns a value indicating the value of this bar.
		 * 
		 * @return a value indicating the value of this bar
		 */
		public double getValue() {
			return value;
		}

		/**
		 * Returns top left corner of this bar.
		 * 
		 * @return the point of this bar
		 */
		public QPointF getTopLeft() {
			return topLeft;
		}
	}

	public static class DefaultBarStyle implements BarStyle {

		@Override
		public QBrush getBrush(Bar bar, double ratio) {
			// The ratio scales the alpha and is clamped to 0..255. A ratio of 0.5 gives alpha 127,
			// and anything at or above 1 gives 255.
			return new QBrush(new QColor(0, 120, 255, Math.max(
					(int) Math.min(ratio * 255, 255), 0)));
		}

		@Override
		public QPen getPen(Bar bar, double ratio) {
			// Bars are drawn without an outline.
			return QPen.NoPen;
		}
		
	}
	
	/** 
	 * Bar factory. Transforms numbers into bars.
	 */
	private static class BarTransformation implements Transformation<Number, Bar> {

		@Override
		public Bar apply(Number param) {
			// A null element fails here, since doubleValue() is called on it.
			return new Bar(param.doubleValue());
		}
	}

	// Stores bars
	private final TransformingCollection<Number, Bar> bars;

	// Bar style
	private BarStyle barStyle;

	// Dimension of bars
	private double barWidth;

	/**
	 * Constructor.
	 * 
	 * <p>
	 * <b>Non-null</b> parent widget
	 * </p>
	 */
	public HistogramWidget(QWidget parent) {
		super(parent);

		// Initialize.
		bars = new TransformingCollection<Number, Bar>(
				new BarTransformation());

		// Default bar style.
		barStyle = new DefaultBarStyle();
	}

	/**
	 * The width is rounded up so the bars cover the whole scene. With 400 px and 6 bars, 66.67
	 * becomes 67. The maximum is recomputed from zero, so it drops once large values are gone.
	 */
	@Override
	protected void inspect(QGraphicsScene scene) {

		// Update bar width.
		barWidth = Math.ceil(scene.width() / bars.size());

		// Reset maximum value.
		setMaximumValue(0);

		// Find max value.
		for (HistogramWidget.Bar bar : bars) {
			setMaximumValue(Math.max(bar.getValue(), getMaximumValue()));
		}
	}

	@Override
	public void drawGraph(QGraphicsScene scene) {
		int i = 0;
		for (HistogramWidget.Bar bar : bars) {

			// Determine the height
			double ratio = this.getMaximumValue() > 0 ? (bar.getValue() / this.getMaximumValue()) : 0;
			// Height is proportional to the maximum. A value of 30 with a maximum of 60 in a 200
			// px scene is 100 px high.
			double h = ratio * scene.height();

			// Determine the location and draw the rectangle.
			bar.moveTo((int) Math.round(i * this.barWidth),
					(int) Math.round(scene.height() - h));
			// The top is at height - h, so bars grow up from the bottom edge. The 100 px bar above
			// starts at y = 100.
			scene.addRect(new QRectF(bar.getTopLeft(), new QSizeF(this.barWidth,
					h)), barStyle.getPen(bar, ratio), barStyle.getBrush(bar, ratio));
			i++;
		}
	}

	/**
	 * Sets the list of values displayed by this histogram. Every time this is
	 * called, a complete transformation of value is executed and thus, might
	 * take a while.
	 * 
	 * @param values
	 *            collection of values, <b>non-null</b>
	 */
	public void setBarValues(Collection<Number> values) {

		// Reset.
		bars.clear();

		// Copy everything.
		if (values != null) {
			// Each Number is turned into a Bar while being added.
			bars.addAll(values);
		}

		// Determine the maximum values.
		for (HistogramWidget.Bar bar : bars) {
			setMaximumValue(Math.max(getMaximumValue(), bar.getValue()));
		}

		// Inspect and refresh.
		inspect();
		// Inspection comes first so the draw uses the new width and maximum.
		refresh();
	}

	/**
	 * Sets style of bars.
	 * 
	 * @param barStyle the style of this bars
	 *           
	 * <p>
	 * <b>Non-null</b>
	 * </p>
	 */
	public void setBarStyle(BarStyle barStyle) {
		this.barStyle = barStyle;
	}
}
