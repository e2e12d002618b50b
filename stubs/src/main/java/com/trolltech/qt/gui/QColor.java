// Stand-in for Qt Jambi 4 (headless, see README): QColor.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;

/** An RGB colour with alpha; hue/saturation/value are worked out from it as Qt does (hue -1 for grey). */
public class QColor {
	public enum Spec implements QtEnumerator {
		Invalid(0), Rgb(1), Hsv(2), Cmyk(3), Hsl(4);

		private final int value;

		Spec(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public static final QColor black = new QColor(0, 0, 0);
	public static final QColor white = new QColor(255, 255, 255);
	public static final QColor red = new QColor(255, 0, 0);
	public static final QColor green = new QColor(0, 255, 0);
	public static final QColor blue = new QColor(0, 0, 255);

	private int r, g, b, a = 255;
	private Spec spec = Spec.Invalid;

	public QColor() {
	}

	public QColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public QColor(int r, int g, int b, int a) {
		setRgb(r, g, b, a);
	}

	/** "#rgb", "#rrggbb" or one of the names black, white, red, green, blue; anything else is invalid. */
	public QColor(String name) {
		String n = name == null ? "" : name.trim().toLowerCase();
		try {
			if (n.matches("#[0-9a-f]{6}")) {
				int v = Integer.parseInt(n.substring(1), 16);
				setRgb(v >> 16, (v >> 8) & 0xff, v & 0xff, 255);
			} else if (n.matches("#[0-9a-f]{3}")) {
				int v = Integer.parseInt(n.substring(1), 16);
				setRgb(((v >> 8) & 0xf) * 17, ((v >> 4) & 0xf) * 17, (v & 0xf) * 17, 255);
			} else {
				QColor c = (QColor) QColor.class.getField(n).get(null);
				setRgb(c.r, c.g, c.b, 255);
			}
		} catch (ReflectiveOperationException e) {
			// unknown name: the colour stays invalid
		}
	}

	public static QColor fromRgb(int r, int g, int b) {
		return new QColor(r, g, b);
	}

	public static QColor fromRgb(int r, int g, int b, int a) {
		return new QColor(r, g, b, a);
	}

	public static QColor fromRgba(int rgba) {
		return new QColor((rgba >> 16) & 0xff, (rgba >> 8) & 0xff, rgba & 0xff, (rgba >>> 24) & 0xff);
	}

	private void setRgb(int r, int g, int b, int a) {
		// Out-of-range channels wrap here, so 256 becomes 0 and -1 becomes 255, whereas Qt warns
		// and leaves the colour invalid.
		this.r = r & 0xff;
		this.g = g & 0xff;
		this.b = b & 0xff;
		this.a = a & 0xff;
		spec = Spec.Rgb;
	}

	public boolean isValid() {
		return spec != Spec.Invalid;
	}

	public QColor convertTo(Spec to) {
		QColor c = new QColor(r, g, b, a);
		c.spec = to;
		return c;
	}

	public int alpha() {
		return a;
	}

	public int rgba() {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	public int value() {
		return Math.max(r, Math.max(g, b));
	}

	public int saturation() {
		int max = value(), min = Math.min(r, Math.min(g, b));
		return max == 0 ? 0 : (int) Math.round(255.0 * (max - min) / max);
	}

	public int hue() {
		int max = value(), min = Math.min(r, Math.min(g, b));
		if (max == min)
			return -1;
		double d = max - min, h;
		if (max == r)
			h = (g - b) / d;
		else if (max == g)
			h = 2 + (b - r) / d;
		else
			h = 4 + (r - g) / d;
		h *= 60;
		return (int) Math.round(h < 0 ? h + 360 : h) % 360;
	}

	/** h in 0..359 (or -1 for grey), s, v and a in 0..255. */
	public void setHsv(int h, int s, int v, int a) {
		if (s == 0 || h < 0) {
			setRgb(v, v, v, a);
		} else {
			double hh = (h % 360) / 60.0, ss = s / 255.0, vv = v / 255.0;
			int i = (int) Math.floor(hh);
			double f = hh - i, p = vv * (1 - ss), q = vv * (1 - ss * f), t = vv * (1 - ss * (1 - f));
			double[][] rgb = { { vv, t, p }, { q, vv, p }, { p, vv, t }, { p, q, vv }, { t, p, vv }, { vv, p, q } };
			setRgb((int) Math.round(rgb[i][0] * 255), (int) Math.round(rgb[i][1] * 255),
					(int) Math.round(rgb[i][2] * 255), a);
		}
		spec = Spec.Hsv;
	}

	@Override
	public boolean equals(Object o) {
		// Only the RGBA value and validity are compared here, whereas Qt also requires the same
		// spec, so in Qt an Hsv colour does not equal the same colour held as Rgb.
		return o instanceof QColor && ((QColor) o).rgba() == rgba() && ((QColor) o).isValid() == isValid();
	}

	@Override
	public int hashCode() {
		return rgba();
	}
}
