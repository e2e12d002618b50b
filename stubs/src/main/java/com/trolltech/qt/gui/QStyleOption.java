// Stand-in for Qt Jambi 4 (headless, see README): QStyleOption.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QRect;

public class QStyleOption {
	private QRect rect = new QRect();
	private QStyle.State state = new QStyle.State(QStyle.StateFlag.State_None);
	private QFontMetrics fontMetrics = QApplication.fontMetrics();
	private QPalette palette = new QPalette();

	public QStyleOption() {
	}

	/**
	 * The copy shares the other option's rect, state, font metrics and palette objects, where Qt
	 * copies them, so a flag set on one state object shows in both.
	 */
	public QStyleOption(QStyleOption other) {
		rect = other.rect;
		state = other.state;
		fontMetrics = other.fontMetrics;
		palette = other.palette;
	}

	/** Takes rect, font metrics, palette and the enabled/active state from the widget. */
	public void initFrom(QWidget widget) {
		rect = widget.rect();
		fontMetrics = widget.fontMetrics();
		palette = widget.palette();
		state = new QStyle.State(QStyle.StateFlag.State_None);
		if (widget.isEnabled())
			state.set(QStyle.StateFlag.State_Enabled);
		if (widget.window() == QApplication.activeWindow())
			state.set(QStyle.StateFlag.State_Active);
	}

	public QRect rect() {
		return rect;
	}

	public void setRect(QRect rect) {
		this.rect = rect;
	}

	public QStyle.State state() {
		return state;
	}

	public void setState(QStyle.StateFlag... flags) {
		state = new QStyle.State(flags);
	}

	public QFontMetrics fontMetrics() {
		return fontMetrics;
	}

	public QPalette palette() {
		return palette;
	}
}
