// Stand-in for Qt Jambi 4 (headless, see README): QImage.
package com.trolltech.qt.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/** Pixels are held in an ARGB java.awt image, read and written with javax.imageio; a missing file gives a null image. */
public class QImage extends QPaintDevice {
	/**
	 * Qt's Format has more values, such as RGB16 and RGB888, than this enum.
	 */
	public enum Format implements QtEnumerator {
		Format_Invalid(0), Format_Mono(1), Format_MonoLSB(2), Format_Indexed8(3), Format_RGB32(4), Format_ARGB32(5),
		Format_ARGB32_Premultiplied(6);

		private final int value;

		Format(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private BufferedImage image;
	private Format format = Format.Format_Invalid;

	public QImage(String fileName) {
		load(fileName);
	}

	public QImage(int width, int height, Format format) {
		if (width > 0 && height > 0 && format != Format.Format_Invalid) {
			// Any valid format is kept as 32-bit ARGB pixels here, while Qt keeps Mono or Indexed8
			// images at fewer bits per pixel.
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			this.format = format;
		}
	}

	private QImage(BufferedImage image, Format format) {
		this.image = image;
		this.format = format;
	}

	public boolean load(String fileName) {
		BufferedImage read = QPixmap.read(fileName);
		if (read == null)
			return false;
		image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
		image.createGraphics().drawImage(read, 0, 0, null);
		format = read.getColorModel().hasAlpha() ? Format.Format_ARGB32 : Format.Format_RGB32;
		return true;
	}

	public boolean isNull() {
		return image == null;
	}

	@Override
	public int width() {
		return image == null ? 0 : image.getWidth();
	}

	@Override
	public int height() {
		return image == null ? 0 : image.getHeight();
	}

	public Format format() {
		return format;
	}

	public int pixel(int x, int y) {
		return image.getRGB(x, y);
	}

	public void setPixel(int x, int y, int argb) {
		image.setRGB(x, y, argb);
	}

	public QImage copy() {
		return scaledTo(width(), height());
	}

	/**
	 * The transformation mode is ignored and smoothing is always bilinear, while in Qt
	 * FastTransformation scales without smoothing.
	 */
	public QImage scaled(int w, int h, Qt.AspectRatioMode aspectMode, Qt.TransformationMode mode) {
		QSize s = QPixmap.scaledSize(width(), height(), w, h, aspectMode.value());
		return scaledTo(s.width(), s.height());
	}

	private QImage scaledTo(int w, int h) {
		if (image == null || w <= 0 || h <= 0)
			return new QImage(null, Format.Format_Invalid);
		BufferedImage to = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = to.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return new QImage(to, format);
	}

	/** Writes the image in the named format ("PNG", "JPG", ...); false if it could not be written. */
	public boolean save(String fileName, String fileFormat) {
		if (image == null)
			return false;
		BufferedImage out = image;
		if (format != Format.Format_ARGB32 && format != Format.Format_ARGB32_Premultiplied) {
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			out.createGraphics().drawImage(image, 0, 0, null);
		}
		try {
			return ImageIO.write(out, fileFormat, new File(fileName));
		} catch (IOException e) {
			return false;
		}
	}
}
