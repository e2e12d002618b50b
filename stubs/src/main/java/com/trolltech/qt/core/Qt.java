// Stand-in for Qt Jambi 4 (headless, see README): Qt (namespace of enums and flags, real Qt 4 values).
package com.trolltech.qt.core;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

public final class Qt {
	private Qt() {
	}

	/**
	 * Only some of Qt's role numbers are named here; others, such as 8 for BackgroundRole, have no
	 * constant.
	 */
	public static final class ItemDataRole {
		public static final int DisplayRole = 0;
		public static final int DecorationRole = 1;
		public static final int EditRole = 2;
		public static final int ToolTipRole = 3;
		public static final int FontRole = 6;
		public static final int TextAlignmentRole = 7;
		public static final int CheckStateRole = 10;
		public static final int SizeHintRole = 13;
		public static final int UserRole = 32;

		private ItemDataRole() {
		}
	}

	/**
	 * Qt's AlignAbsolute (0x10) is not an entry here, so resolve(0x10) throws.
	 */
	public enum AlignmentFlag implements QtEnumerator {
		AlignLeft(0x1), AlignRight(0x2), AlignHCenter(0x4), AlignJustify(0x8), AlignTop(0x20), AlignBottom(0x40),
		AlignVCenter(0x80), AlignCenter(0x84);

		private final int value;

		AlignmentFlag(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static AlignmentFlag resolve(int value) {
			for (AlignmentFlag e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.AlignmentFlag " + value);
		}

		public static Alignment createQFlags(AlignmentFlag... entries) {
			return new Alignment(entries);
		}
	}

	public static final class Alignment extends QFlags<AlignmentFlag> {
		public Alignment(AlignmentFlag... args) {
			super(args);
		}

		public Alignment(int value) {
			super();
			setValue(value);
		}
	}

	public enum AspectRatioMode implements QtEnumerator {
		IgnoreAspectRatio(0), KeepAspectRatio(1), KeepAspectRatioByExpanding(2);

		private final int value;

		AspectRatioMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static AspectRatioMode resolve(int value) {
			for (AspectRatioMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.AspectRatioMode " + value);
		}
	}

	/**
	 * Only two of Qt's brush styles are entries; resolve of any other Qt style, such as 2 for
	 * Dense1Pattern, throws here.
	 */
	public enum BrushStyle implements QtEnumerator {
		NoBrush(0), SolidPattern(1);

		private final int value;

		BrushStyle(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static BrushStyle resolve(int value) {
			for (BrushStyle e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.BrushStyle " + value);
		}
	}

	public enum CheckState implements QtEnumerator {
		Unchecked(0), PartiallyChecked(1), Checked(2);

		private final int value;

		CheckState(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static CheckState resolve(int value) {
			for (CheckState e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.CheckState " + value);
		}
	}

	public enum ContextMenuPolicy implements QtEnumerator {
		NoContextMenu(0), DefaultContextMenu(1), ActionsContextMenu(2), CustomContextMenu(3), PreventContextMenu(4);

		private final int value;

		ContextMenuPolicy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ContextMenuPolicy resolve(int value) {
			for (ContextMenuPolicy e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.ContextMenuPolicy " + value);
		}
	}

	public enum Corner implements QtEnumerator {
		TopLeftCorner(0), TopRightCorner(1), BottomLeftCorner(2), BottomRightCorner(3);

		private final int value;

		Corner(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static Corner resolve(int value) {
			for (Corner e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.Corner " + value);
		}
	}

	public enum FocusPolicy implements QtEnumerator {
		NoFocus(0), TabFocus(1), ClickFocus(2), StrongFocus(11), WheelFocus(15);

		private final int value;

		FocusPolicy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static FocusPolicy resolve(int value) {
			for (FocusPolicy e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.FocusPolicy " + value);
		}
	}

	public enum ItemFlag implements QtEnumerator {
		NoItemFlags(0), ItemIsSelectable(1), ItemIsEditable(2), ItemIsDragEnabled(4), ItemIsDropEnabled(8),
		ItemIsUserCheckable(16), ItemIsEnabled(32), ItemIsTristate(64);

		private final int value;

		ItemFlag(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ItemFlag resolve(int value) {
			for (ItemFlag e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.ItemFlag " + value);
		}

		public static ItemFlags createQFlags(ItemFlag... entries) {
			return new ItemFlags(entries);
		}
	}

	public static final class ItemFlags extends QFlags<ItemFlag> {
		public ItemFlags(ItemFlag... args) {
			super(args);
		}

		public ItemFlags(int value) {
			super();
			setValue(value);
		}
	}

	/**
	 * Only nine of Qt's keys are entries, so resolve of any other key code, such as 0x41 for
	 * Key_A, throws here.
	 */
	public enum Key implements QtEnumerator {
		Key_Escape(0x01000000), Key_Tab(0x01000001), Key_Backspace(0x01000003), Key_Return(0x01000004),
		Key_Enter(0x01000005), Key_Delete(0x01000007), Key_Shift(0x01000020), Key_Control(0x01000021), Key_T(0x54);

		private final int value;

		Key(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static Key resolve(int value) {
			for (Key e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.Key " + value);
		}
	}

	/**
	 * Qt's KeypadModifier (0x20000000) and GroupSwitchModifier (0x40000000) are not entries here,
	 * so resolve throws for them.
	 */
	public enum KeyboardModifier implements QtEnumerator {
		NoModifier(0), ShiftModifier(0x02000000), ControlModifier(0x04000000), AltModifier(0x08000000),
		MetaModifier(0x10000000);

		private final int value;

		KeyboardModifier(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static KeyboardModifier resolve(int value) {
			for (KeyboardModifier e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.KeyboardModifier " + value);
		}

		public static KeyboardModifiers createQFlags(KeyboardModifier... entries) {
			return new KeyboardModifiers(entries);
		}
	}

	public static final class KeyboardModifiers extends QFlags<KeyboardModifier> {
		public KeyboardModifiers(KeyboardModifier... args) {
			super(args);
		}

		public KeyboardModifiers(int value) {
			super();
			setValue(value);
		}
	}

	/**
	 * Qt's XButton1 (8) and XButton2 (16) are not entries, so resolve of either throws here.
	 */
	public enum MouseButton implements QtEnumerator {
		NoButton(0), LeftButton(1), RightButton(2), MidButton(4);

		private final int value;

		MouseButton(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static MouseButton resolve(int value) {
			for (MouseButton e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.MouseButton " + value);
		}

		public static MouseButtons createQFlags(MouseButton... entries) {
			return new MouseButtons(entries);
		}
	}

	public static final class MouseButtons extends QFlags<MouseButton> {
		public MouseButtons(MouseButton... args) {
			super(args);
		}

		public MouseButtons(int value) {
			super();
			setValue(value);
		}
	}

	public enum Orientation implements QtEnumerator {
		Horizontal(1), Vertical(2);

		private final int value;

		Orientation(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static Orientation resolve(int value) {
			for (Orientation e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.Orientation " + value);
		}
	}

	public enum ScrollBarPolicy implements QtEnumerator {
		ScrollBarAsNeeded(0), ScrollBarAlwaysOff(1), ScrollBarAlwaysOn(2);

		private final int value;

		ScrollBarPolicy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ScrollBarPolicy resolve(int value) {
			for (ScrollBarPolicy e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.ScrollBarPolicy " + value);
		}
	}

	public enum SortOrder implements QtEnumerator {
		AscendingOrder(0), DescendingOrder(1);

		private final int value;

		SortOrder(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static SortOrder resolve(int value) {
			for (SortOrder e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.SortOrder " + value);
		}
	}

	public enum TextElideMode implements QtEnumerator {
		ElideLeft(0), ElideRight(1), ElideMiddle(2), ElideNone(3);

		private final int value;

		TextElideMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static TextElideMode resolve(int value) {
			for (TextElideMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.TextElideMode " + value);
		}
	}

	public enum TextInteractionFlag implements QtEnumerator {
		NoTextInteraction(0), TextSelectableByMouse(1), TextSelectableByKeyboard(2), LinksAccessibleByMouse(4),
		LinksAccessibleByKeyboard(8), TextEditable(16);

		private final int value;

		TextInteractionFlag(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static TextInteractionFlag resolve(int value) {
			for (TextInteractionFlag e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.TextInteractionFlag " + value);
		}

		public static TextInteractionFlags createQFlags(TextInteractionFlag... entries) {
			return new TextInteractionFlags(entries);
		}
	}

	public static final class TextInteractionFlags extends QFlags<TextInteractionFlag> {
		public TextInteractionFlags(TextInteractionFlag... args) {
			super(args);
		}

		public TextInteractionFlags(int value) {
			super();
			setValue(value);
		}
	}

	public enum ToolButtonStyle implements QtEnumerator {
		ToolButtonIconOnly(0), ToolButtonTextOnly(1), ToolButtonTextBesideIcon(2), ToolButtonTextUnderIcon(3),
		ToolButtonFollowStyle(4);

		private final int value;

		ToolButtonStyle(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static ToolButtonStyle resolve(int value) {
			for (ToolButtonStyle e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.ToolButtonStyle " + value);
		}
	}

	public enum TransformationMode implements QtEnumerator {
		FastTransformation(0), SmoothTransformation(1);

		private final int value;

		TransformationMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static TransformationMode resolve(int value) {
			for (TransformationMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.TransformationMode " + value);
		}
	}

	/**
	 * Only two of Qt's widget attributes are entries; resolve of any other attribute number throws
	 * here.
	 */
	public enum WidgetAttribute implements QtEnumerator {
		WA_DeleteOnClose(55), WA_MacShowFocusRect(88);

		private final int value;

		WidgetAttribute(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static WidgetAttribute resolve(int value) {
			for (WidgetAttribute e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.WidgetAttribute " + value);
		}
	}

	public enum WindowModality implements QtEnumerator {
		NonModal(0), WindowModal(1), ApplicationModal(2);

		private final int value;

		WindowModality(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static WindowModality resolve(int value) {
			for (WindowModality e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.WindowModality " + value);
		}
	}

	/**
	 * Qt's Sheet (5), Drawer (7), Desktop (0x11) and SubWindow (0x12) are not entries here, so
	 * resolve throws for them.
	 */
	public enum WindowType implements QtEnumerator {
		Widget(0), Window(1), Dialog(3), Popup(9), Tool(11), ToolTip(13), SplashScreen(15);

		private final int value;

		WindowType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static WindowType resolve(int value) {
			for (WindowType e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("Qt.WindowType " + value);
		}

		public static WindowFlags createQFlags(WindowType... entries) {
			return new WindowFlags(entries);
		}
	}

	public static final class WindowFlags extends QFlags<WindowType> {
		public WindowFlags(WindowType... args) {
			super(args);
		}

		public WindowFlags(int value) {
			super();
			setValue(value);
		}
	}
}
