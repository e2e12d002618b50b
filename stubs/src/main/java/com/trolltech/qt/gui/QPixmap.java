// Stand-in for Qt Jambi 4 (headless, see README): QPixmap.
package com.trolltech.qt.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * Only the size is kept. A "classpath:" path is read through the class loader, any other path as a
 * file; a missing or unreadable image gives a null pixmap.
 */
public class QPixmap extends QPaintDevice {
	private int width, height;

	public QPixmap(String fileName) {
		this(fileName, null);
	}

	public QPixmap(String fileName, String format) {
		BufferedImage image = read(fileName);
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public QPixmap(QSize size) {
		width = Math.max(0, size.width());
		height = Math.max(0, size.height());
	}

	public QPixmap(QPixmap other) {
		width = other.width;
		height = other.height;
	}

	private QPixmap(int width, int height) {
		this.width = Math.max(0, width);
		this.height = Math.max(0, height);
	}

	/** The image at path ("classpath:" resources through the class loader); null when missing or unreadable. */
	static BufferedImage read(String path) {
		if (path == null)
			return null;
		try {
			if (path.startsWith("classpath:")) {
				String name = path.substring("classpath:".length());
				while (name.startsWith("/"))
					name = name.substring(1);
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				InputStream in = (loader != null ? loader : QPixmap.class.getClassLoader()).getResourceAsStream(name);
				if (in == null)
					return null;
				try {
					return ImageIO.read(in);
				} finally {
					in.close();
				}
			}
			File file = new File(path);
			return file.isFile() ? ImageIO.read(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** The size w x h takes when scaled into tw x th (mode: 0 ignore, 1 keep, 2 keep by expanding the aspect ratio). */
	static QSize scaledSize(int w, int h, int tw, int th, int mode) {
		if (mode == 0 || w == 0 || h == 0)
			return new QSize(tw, th);
		boolean useHeight = (mode == 1) == ((long) tw * h > (long) th * w);
		return useHeight ? new QSize((int) ((long) th * w / h), th) : new QSize(tw, (int) ((long) tw * h / w));
	}

	public static QPixmap grabWidget(QWidget widget) {
		return new QPixmap(widget.width(), widget.height());
	}

	public boolean isNull() {
		return width == 0 || height == 0;
	}

	@Override
	public int width() {
		return width;
	}

	@Override
	public int height() {
		return height;
	}

	public QSize size() {
		return new QSize(width, height);
	}

	public QPixmap scaled(int w, int h) {
		return scaled(w, h, Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.FastTransformation);
	}

	public QPixmap scaled(int w, int h, Qt.AspectRatioMode aspectMode, Qt.TransformationMode mode) {
		if (isNull())
			return new QPixmap(0, 0);
		QSize s = scaledSize(width, height, w, h, aspectMode.value());
		return new QPixmap(s.width(), s.height());
	}

	public QPixmap scaledToHeight(int h) {
		return isNull() ? new QPixmap(0, 0) : new QPixmap((int) ((long) width * h / height), h);
	}

	/** The pixmap's bounding box under the transform. */
	public QPixmap transformed(QTransform transform, Qt.TransformationMode mode) {
		if (isNull())
			return new QPixmap(0, 0);
		QSize s = transform.mappedSize(width, height);
		return new QPixmap(s.width(), s.height());
	}

	public void fill(QColor color) {
	}

	public void setAlphaChannel(QPixmap alphaChannel) {
	}
}
