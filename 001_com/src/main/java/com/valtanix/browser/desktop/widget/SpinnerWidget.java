/*
 * Shows a logo image in a borderless graphics view and spins it with a timeline-driven item
 * animation. The constructor sets up the timeline, and buildUI configures the view before
 * initializeScene scales the colour image, sets its keyframes and attaches the scene. spin, start
 * and stop drive the timeline's loop count and curve. disable replaces the scene's contents with
 * an unanimated grayscale image and sets a flag, so the next spin, start or stop rebuilds the
 * colour scene first.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsItemAnimation;
import com.trolltech.qt.gui.QGraphicsPixmapItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

public class SpinnerWidget extends QGraphicsView {
	/**
	 * Fraction of the widget's edge given to the image, for example 64 * .99 = 63.36, which rounds
	 * to a 63 pixel image.
	 */
	private static final float IMG_PERCENTAGE = .99f;
	
	/**
	 * Loaded once for the class; sizes up to 32 scale the small image, and larger sizes scale down
	 * the 256 pixel one.
	 */
	private static final QPixmap REFERENCE_IMAGE_32x32 = new QPixmap("classpath:icons/mimo_logomark_32x32.png");
	private static final QPixmap GRAYSCALE_IMAGE_32x32 = new QPixmap("classpath:icons/mimo_logomark_grayscale_32x32.png");
	private static final QPixmap REFERENCE_IMAGE_256x256 = new QPixmap("classpath:icons/mimo_logomark_256x256.png");
	private static final QPixmap GRAYSCALE_IMAGE_256x256 = new QPixmap("classpath:icons/mimo_logomark_grayscale_256x256.png");
	/**
	 * The animation is driven by this timeline's progress value, which runs from 0 to 1 over one
	 * turn.
	 */
	private final QTimeLine timeline;
	private final QGraphicsItemAnimation animation;
	private final QGraphicsScene scene;
	private final int size;
	private final int imgSize;
	private final int frameCount;
	private final int period;
	
	/**
	 * True from disable() until the next initializeScene, which reads it to decide whether to
	 * shift the view again.
	 */
	private boolean disabled;
	
	public SpinnerWidget(int initialSize) {
		// Defaults give 360 keyframes, one per degree, and an 800 millisecond turn.
		this(initialSize, 360, 800);
	}
	
	public SpinnerWidget(int initialSize, int frameCount, int period) {
		size = initialSize;
		imgSize = Math.round(initialSize * IMG_PERCENTAGE);
		this.frameCount = frameCount;
		this.period = period;
		// QTimeLine takes its duration in milliseconds, so one turn lasts period milliseconds.
		timeline = new QTimeLine(period);
		timeline.setFrameRange(0, frameCount);
		animation = new QGraphicsItemAnimation();
		scene = new QGraphicsScene();
		
		buildUI();
	}
	
	public void buildUI() {
		setStyleSheet("border: none; background: transparent;");
		setRenderHints(QPainter.RenderHint.HighQualityAntialiasing, QPainter.RenderHint.SmoothPixmapTransform);
		setInteractive(false);
		// Shifts the view transform by half the size, for example 32 pixels each way for a 64
		// pixel widget.
		this.setTransform(this.transform().translate(size/2, size/2));
		setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		
		QHBoxLayout layout = new QHBoxLayout();
		layout.setMargin(0);
		layout.setWidgetSpacing(0);
		this.setLayout(layout);
		// Keeps the view no larger than a size-by-size square.
		this.setMaximumWidth(size);
		this.setMaximumHeight(size);
		
		initializeScene();
	}

	private void initializeScene() {
		scene.setSceneRect(new QRectF(new QPointF(0, 0), new QSizeF(size, size)));
		// No spatial index is kept, which suits an item that moves on every update.
		scene.setItemIndexMethod(QGraphicsScene.ItemIndexMethod.NoIndex);
		
		QPixmap pixmap = null;
		
		if (size <= 32) 
			pixmap = REFERENCE_IMAGE_32x32.scaled(imgSize, imgSize, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		else
			pixmap = REFERENCE_IMAGE_256x256.scaled(imgSize, imgSize, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		
		QGraphicsPixmapItem pixmapItem = new QGraphicsPixmapItem();
		pixmapItem.setPixmap(pixmap);
		pixmapItem.setTransformationMode(Qt.TransformationMode.SmoothTransformation);
		
		// Redraws about every 45 milliseconds, roughly 22 times a second.
		timeline.setUpdateInterval(45);
		
		animation.setItem(pixmapItem);
		animation.setTimeLine(timeline);
		
		// One full counter-clockwise turn per period, rotating the image about its centre
		for (int i = 0; i < frameCount; ++i) {
		    // Keyframe step as a fraction of the turn: with 360 frames, i = 90 gives 0.25 and a
		    // rotation of 270 degrees.
		    double rad = (double)i/frameCount;
		    // Integer halving of the image edge, for example 63 / 2 = 31, which puts the image's
		    // centre on the item's origin.
		    animation.setTranslationAt(rad, -imgSize / 2, -imgSize / 2);
		    animation.setRotationAt(rad, 360.0 - (i * (360.0 / frameCount)));
		    // Every keyframe uses the same position: the scene origin mapped through the view
		    // transform as it stands now.
		    animation.setPosAt(rad, new QPointF(mapFromScene(0, 0)));
		}  

		scene.addItem(pixmapItem);
		// Alpha 0 gives a fully transparent scene background.
		scene.setBackgroundBrush(new QBrush(new QColor(0, 0, 0, 0)));
		
		this.setScene(scene);
		
		// Centre the widget
		pixmapItem.setPos(0, 0);
		// This adds to the current view transform, so it is applied only on the first run and a
		// rebuild after disable() keeps the view where it was.
		if (!disabled)
			this.setTransform(this.transform().translate(30, 30));
		// Cleared here, so later calls do not rebuild the scene again.
		disabled = false;
	
	}

	/**
	 * Spins the indicator 20 times.
	 */
	public void spin() {
		this.spin(20);
	}

	public void spin(int ticks) {
		if (disabled)
			initializeScene();
		
		// While running, the extra turns are added to the remaining loop count (an endless spin
		// stays endless) and the turn in progress is not restarted.
		if (timeline.state() == QTimeLine.State.Running) {
			if (timeline.loopCount() != 0)
				timeline.setLoopCount(timeline.loopCount() + ticks);
		} else {
			// start the timeline
			timeline.setCurveShape(QTimeLine.CurveShape.LinearCurve);
			// A tick count of 0 sets endless looping, which is the same as start().
			timeline.setLoopCount(ticks);

			// Once not running, the timeline is either stopped or paused, and each case needs its
			// own call.
			if (timeline.state() == QTimeLine.State.NotRunning)
				timeline.start();
			else if (timeline.state() == QTimeLine.State.Paused)
				timeline.resume();
		}
	}

	/**
	 * Spins the indicator until stopped.
	 */
	public void start() {
		if (disabled)
			initializeScene();

		timeline.setCurveShape(QTimeLine.CurveShape.LinearCurve);
		// A loop count of 0 makes the timeline repeat until it is stopped.
		timeline.setLoopCount(0);
		timeline.start();
	}

	public void stop() {
		if (disabled)
			initializeScene();
		
		// The ease-out curve is set before stopping; start and spin set the curve back to linear
		// before they run.
		timeline.setCurveShape(QTimeLine.CurveShape.EaseOutCurve);
		timeline.stop();
	}

	public void disable() {
		disabled = true;
		
		// Removes and deletes every item, including the animated pixmap item, so initializeScene
		// must build a new one.
		scene.clear();
		
		QPixmap pixmap = null;
		
		if (size <= 32) 
			pixmap = GRAYSCALE_IMAGE_32x32.scaled(imgSize, imgSize, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		else
			pixmap = GRAYSCALE_IMAGE_256x256.scaled(imgSize, imgSize, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);
		
		// The grayscale image sits unrotated at the scene origin.
		scene.addPixmap(pixmap);
	}
}
