package com.valtanix.browser.desktop.graphing;

import com.valtanix.common.util.SaturationQueue;
import com.valtanix.common.util.Transformation;
import com.valtanix.common.util.TransformingCollection;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This graph widget renders transitions in the form of line graphs.
 */
public class LineGraphWidget extends AbstractGraphWidget {

	/**
	 * The constructor also pre-fills this many zeros, so the line spans the full width from the
	 * start.
	 */
	private static final int DEFAULT_SAMPLE_COUNT = 50;
	
	// A single sample with its drawn location.
	private static final class Sample {

		// Value of this sample.
		private final double value;

		// Point location
		private QPointF location;

		/**
		 * Constructor.
		 * 
		 * @param value
		 *            a value indicating value
		 */
		public Sample(Number value) {
			this.value = value.doubleValue();
		}

		/**
		 * Moves to absolute location.
		 * 
		 * @param x
		 * @param y
		 */
		public void moveTo(int x, int y) {
			moveTo(new QPointF(x, y));
		}

		/**
		 * Moves to absolute location.
		 * 
		 * @param point
		 *            point descriptor, <b>nonn-null</b>
		 */
		public void moveTo(QPointF point) {
			this.location = point;
		}

		/**
		 * Returns sampled value.
		 * 
		 * @return a value indicating sampled value
		 */
		public double getValue() {
			return value;
		}

		/**
		 * Returns the location of this sample.
		 * 
		 * @return the location of this sample
		 */
		public QPointF getLocation() {
			return location;
		}

		@Override
		public String toString() {
			// The location is null until the sample has been drawn once.
			return "(" + location.x() + "," + location.y() + ")";
		}
	}

	private static final class SampleTransformation implements
			Transformation<Number, Sample> {

		@Override
		public Sample apply(Number param) {
			return new Sample(param);
		}
	};

	// Collection of values.
	private TransformingCollection<Number, Sample> samples;

	// Pen for line.
	private QPen linePen;

	/**
	 * Constructor.
	 * 
	 * <p>
	 * Given parent widget, <b>non-null</b>
	 * </p>
	 */
	public LineGraphWidget(QWidget parent) {
		// The superclass constructor has already run the buildUI() override below, before this
		// class's own setup.
		super(parent);

		// Set the size of the samples, of which initialized with zeros.
		setSampleCount(DEFAULT_SAMPLE_COUNT);
		for (int i = 0; i < DEFAULT_SAMPLE_COUNT; i++) {
			// Each call also runs inspect() and refresh(), so construction draws once per
			// pre-filled zero.
			addSampleValue(0);
		}

		// Build UI.
		buildUI();
	}

	@Override
	public void buildUI() {

		// Default setup.
		super.buildUI();

		// Default pen for line is red.
		linePen = new QPen(QColor.red);
	}

	@Override
	protected void inspect(QGraphicsScene scene) {

		// Find maximum value of the current set of samples.
		for (Sample sample : samples) {
			// The maximum is only raised here. It comes down only through the halving in
			// refresh().
			setMaximumValue(Math.max(sample.getValue(), getMaximumValue()));
		}
	}

	@Override
	protected void drawGraph(QGraphicsScene scene) {
		// At least two samples are needed to form an interval. With fewer, nothing is drawn.
		if (samples.size() > 1) {

			// Computes the interval between points.
			double interval = scene.width() / (samples.size() - 1);
			QPainterPath path = null;
			// Sample i sits at x = i * interval. With a 490 px scene and 50 samples the step is
			// 10, and the last sample lands on x = 490.
			int i = 0;

			// y is inverted so larger values sit higher: 25 of a maximum of 100 in a 200 px scene
			// gives y = 150. Math.min keeps the last x from passing the right edge.
			for (Sample sample : samples) {

				// Clip the x coordinate to the scene width.
				sample.moveTo(new QPointF(Math.min((interval * i), scene.width()),	scene.height()
						- ((getMaximumValue() == 0 ? 0 : sample.getValue() / getMaximumValue()) * scene
								.height())));
				i++;

				// Add points sequentially.
				if (path == null) {
					// The first sample starts the path, and every later one is joined to the
					// previous point.
					path = new QPainterPath(sample.getLocation());
				} else {
					path.lineTo(sample.getLocation());
				}
			}

			// Draw the path.
			scene.addPath(path, this.linePen);
		}
	}

	/**
	 * Adds a sample value.
	 * 
	 * @param sample
	 *            a value indicating sample
	 */
	public void addSampleValue(Number sample) {

		// Add and updates accordingly...
		samples.add(sample);

		// Inspect the scene.
		inspect();

		// Refresh the scene.
		refresh();
	}

	/**
	 * Sets list of samples to display.
	 * 
	 * @param samples
	 *            non-null collection
	 */
	public void setSampleValues(Collection<Number> samples) {
		// Values are appended after the samples already held, not put in their place.
		this.samples.addAll(samples);

		// Inspect
		inspect();
		refresh();
	}

	/**
	 * Sets the sample size of this widget. Note that the default sample size is
	 * {@link LineGraphWidget#DEFAULT_SAMPLE_COUNT}.
	 * 
	 * @param sampleCount
	 *            the sample size of this widget.
	 */
	public void setSampleCount(int sampleCount) {
		if (this.samples != null) {
			// The existing Sample objects go into the new queue, so changing the count keeps the
			// drawn history.
			ArrayList<Sample> samples = new ArrayList<Sample>(this.samples.getTransformedItems());
			this.samples = new TransformingCollection<Number, Sample>(
					new SampleTransformation(), new SaturationQueue(
							sampleCount, samples));
		} else {
			// Reached only on the first call, made from the constructor, when no samples exist
			// yet.
			this.samples = new TransformingCollection<Number, Sample>(
					new SampleTransformation(), new SaturationQueue(
							sampleCount));
		}
	}

	/**
	 * Sets the pen to draw lines.
	 * 
	 * @param linePen
	 *            a value indicating POJO for drawing lines, <b>non-null</b>
	 */
	public void setLinePen(QPen linePen) {
		this.linePen = linePen;
	}
}
