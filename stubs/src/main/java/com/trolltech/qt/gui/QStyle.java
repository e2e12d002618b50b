// Stand-in for Qt Jambi 4 (headless, see README): QStyle. Draws nothing; metrics are fixed values.
package com.trolltech.qt.gui;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;

public abstract class QStyle extends QObject {
	public enum ControlElement implements QtEnumerator {
		CE_PushButton(0), CE_PushButtonBevel(1), CE_PushButtonLabel(2), CE_ProgressBar(10), CE_ProgressBarGroove(11),
		CE_ProgressBarContents(12), CE_ProgressBarLabel(13);

		private final int value;

		ControlElement(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum PixelMetric implements QtEnumerator {
		PM_DefaultLayoutSpacing(63), PM_LayoutLeftMargin(80), PM_LayoutTopMargin(81), PM_LayoutRightMargin(82),
		PM_LayoutBottomMargin(83), PM_LayoutHorizontalSpacing(84), PM_LayoutVerticalSpacing(85);

		private final int value;

		PixelMetric(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum PrimitiveElement implements QtEnumerator {
		PE_Frame(0), PE_FrameDefaultButton(1), PE_FrameDockWidget(2), PE_FrameFocusRect(3);

		private final int value;

		PrimitiveElement(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public enum StateFlag implements QtEnumerator {
		State_None(0x0), State_Enabled(0x1), State_Raised(0x2), State_Sunken(0x4), State_Off(0x8),
		State_NoChange(0x10), State_On(0x20), State_DownArrow(0x40), State_Horizontal(0x80), State_HasFocus(0x100),
		State_Top(0x200), State_Bottom(0x400), State_FocusAtBorder(0x800), State_AutoRaise(0x1000),
		State_MouseOver(0x2000), State_UpArrow(0x4000), State_Selected(0x8000), State_Active(0x10000);

		private final int value;

		StateFlag(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public static final class State extends QFlags<StateFlag> {
		public State(StateFlag... args) {
			super(args);
		}

		public State(int value) {
			super();
			setValue(value);
		}
	}

	public QStyle() {
	}

	public void drawControl(ControlElement element, QStyleOption option, QPainter painter) {
		drawControl(element, option, painter, null);
	}

	public void drawControl(ControlElement element, QStyleOption option, QPainter painter, QWidget widget) {
	}

	public void drawPrimitive(PrimitiveElement element, QStyleOption option, QPainter painter, QWidget widget) {
	}

	/**
	 * Qt draws the pixmap aligned inside the rectangle here, but this stub draws nothing.
	 */
	public void drawItemPixmap(QPainter painter, QRect rect, int alignment, QPixmap pixmap) {
	}

	/** Layout margins 11, spacings 6 (the Windows style's values). */
	public int pixelMetric(PixelMetric metric) {
		switch (metric) {
		case PM_LayoutLeftMargin: case PM_LayoutTopMargin: case PM_LayoutRightMargin: case PM_LayoutBottomMargin:
			return 11;
		default:
			return 6;
		}
	}

	/**
	 * All three arguments are ignored and the spacing is always 6, whereas Qt lets a style vary it
	 * by the control types and the orientation.
	 */
	public int layoutSpacing(QSizePolicy.ControlType control1, QSizePolicy.ControlType control2,
			Qt.Orientation orientation) {
		return 6;
	}

	public void polish(QWidget widget) {
	}
}
