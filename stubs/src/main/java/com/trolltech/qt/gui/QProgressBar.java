// Stand-in for Qt Jambi 4 (headless, see README): QProgressBar.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QProgressBar extends QWidget {
	private int minimum = 0, maximum = 100, value = -1;
	private String format = "%p%";
	private boolean textVisible = true, invertedAppearance;
	private Qt.Alignment alignment = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft);
	private Qt.Orientation orientation = Qt.Orientation.Horizontal;

	public QProgressBar() {
		super(null);
	}

	public int minimum() {
		return minimum;
	}

	public int maximum() {
		return maximum;
	}

	public void setMinimum(int min) {
		setRange(min, Math.max(min, maximum));
	}

	public void setMaximum(int max) {
		setRange(Math.min(minimum, max), max);
	}

	/** As in Qt, a value outside the new range resets the bar. */
	public void setRange(int min, int max) {
		minimum = min;
		maximum = Math.max(min, max);
		if (value < minimum - 1 || value > maximum)
			reset();
	}

	public int value() {
		return value;
	}

	/** A value outside the range is ignored (unless the range is 0..0), as in Qt. */
	public void setValue(int value) {
		if ((value > maximum || value < minimum) && (maximum != 0 || minimum != 0))
			return;
		this.value = value;
	}

	/** Back to "no progress": one below the minimum. */
	public void reset() {
		value = minimum == Integer.MIN_VALUE ? Integer.MIN_VALUE : minimum - 1;
	}

	/** The format with %m (steps), %v (value) and %p (percent) filled in; empty when there is no progress. */
	public String text() {
		if ((maximum == 0 && minimum == 0) || value < minimum || (value == Integer.MIN_VALUE && minimum == Integer.MIN_VALUE))
			return "";
		long totalSteps = (long) maximum - minimum;
		String result = format.replace("%m", String.valueOf(totalSteps)).replace("%v", String.valueOf(value));
		if (totalSteps == 0)
			return result.replace("%p", "100");
		return result.replace("%p", String.valueOf((int) ((value - (double) minimum) * 100.0 / totalSteps)));
	}

	public String format() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean visible) {
		textVisible = visible;
	}

	public boolean invertedAppearance() {
		return invertedAppearance;
	}

	public void setInvertedAppearance(boolean invert) {
		invertedAppearance = invert;
	}

	public Qt.Alignment alignment() {
		return alignment;
	}

	public void setAlignment(Qt.Alignment alignment) {
		this.alignment = alignment;
	}

	public void setAlignment(Qt.AlignmentFlag... alignment) {
		this.alignment = new Qt.Alignment(alignment);
	}

	public Qt.Orientation orientation() {
		return orientation;
	}

	public void setOrientation(Qt.Orientation orientation) {
		this.orientation = orientation;
	}
}
