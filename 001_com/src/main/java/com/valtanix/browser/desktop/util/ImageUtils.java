package com.valtanix.browser.desktop.util;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;

import java.io.File;

/**
 * A set of generic components and utilities useful when working with or preparing images for consumption in the UI.
 *
 */
public class ImageUtils {

    public static final int MAX_THUMBNAIL_DIMENSION = 100;

    private ImageUtils() { }

    public static QImage filterHSV(QImage image, float hFactor, float sFactor, float vFactor) {

        QImage newImage = new QImage(image.width(), image.height(), image.format());
        for (int x = 0; x < image.width(); x++) {
            for (int y = 0; y < image.height(); y++) {
                QColor imgColor = QColor.fromRgba(image.pixel(x, y)).convertTo(QColor.Spec.Hsv);
                imgColor.setHsv(
                    constrain(Math.round(imgColor.hue() * hFactor), 0, 359),
                    constrain(Math.round(imgColor.saturation() * sFactor), 0, 255),
                    constrain(Math.round(imgColor.value() * vFactor), 0, 255),
                    imgColor.alpha());
                newImage.setPixel(x, y, imgColor.rgba());
            }
        }
        return newImage;
    }

    private static int constrain(int v, int min, int max) {
        return Math.min(max, Math.max(min, v));
    }

    /**
     * Return the cached thumbnail of the image if it exists, otherwise build/cache
     * a thumbnail of the image. The input image is disposed when a new thumbnail is built.
     */
    public static File buildThumbnail(QImage image, String fileBasename, String defaultExtension) {
        File cacheDir = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getCacheDir();
        File thumbnail = new File(cacheDir, String.format("%s!%s-thumb.png", fileBasename, defaultExtension));
        if(thumbnail.exists()) {
            return thumbnail;
        } else {
            QImage saveImage;
            if(image.width() <= MAX_THUMBNAIL_DIMENSION && image.height() <= MAX_THUMBNAIL_DIMENSION) {
                saveImage = image.copy();
            } else {
                saveImage = image.scaled(MAX_THUMBNAIL_DIMENSION, MAX_THUMBNAIL_DIMENSION,
                    Qt.AspectRatioMode.KeepAspectRatio,
                    Qt.TransformationMode.SmoothTransformation);
            }
            image.dispose();
            saveImage.save(thumbnail.getAbsolutePath(), "PNG");
            return thumbnail;
        }
    }
}
