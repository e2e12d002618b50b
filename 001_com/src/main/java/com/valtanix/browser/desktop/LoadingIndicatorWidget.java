/*
 * Displays a boxed loading indicator, a spinning image beside a Loading label, that keeps itself
 * centered over its parent. Showing it starts the animation and, with auto-move on, recenters it;
 * hiding it stops the animation. Later paints and resizes recenter it again, but only after a show
 * has stored the parent rectangle. A progress bar fed by ProgressEvents from a ProgressTracker is
 * added only when a tracker is present at build time, and its listener is unregistered on
 * disposal.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.progress.ProgressEvent;
import com.valtanix.common.progress.ProgressTracker;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHideEvent;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMovie;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class LoadingIndicatorWidget extends DisplayComponent {

	private static final Logger log = Logger.getLogger(LoadingIndicatorWidget.class);
	
	private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.GLOBAL);
	private QLabel loadingLabel;
	private QRect parentRect;
	private QMovie movie;
	private QFrame labelFrame;
	/**
	 * Fixed at construction; when false, the widget never moves itself and stays wherever its
	 * parent or caller puts it.
	 */
	private final boolean shouldAutoMove;

	private QProgressBar progressBar;
	private ProgressTracker progressTracker;
	/**
	 * The bar update is posted to the GUI thread instead of running on the thread that delivers
	 * the event; other event types are ignored.
	 */
	private final EventListener progressEventListener = new EventListener() {
		@Override
		public void receiveEvent(final Event event) {
			if (event instanceof ProgressEvent) {
				ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
					@Override
					public void run() {
						progressBar.setValue(progressTracker.getProgressPercentage());
					}
				});
			}
		}
	};
	
	public LoadingIndicatorWidget() {
		this(null);
	}
	
	/**
	 * Construct the LoadingIndicatorWidget and center it around a given parent widget.
	 * @param parent parent component the widget is in and around which to center the widget 
	 */
	public LoadingIndicatorWidget(final QWidget parent) {
		this(parent, true);
	}
	
	/**
	 * With auto-move on, the parent must be non-null by the time the widget is shown, because
	 * showEvent reads parentWidget().rect().
	 */
	public LoadingIndicatorWidget(final QWidget parent, final boolean shouldAutoMove) {
		setParent(parent);
		setObjectName("loadingIndicatorWidget");
		this.shouldAutoMove = shouldAutoMove;
		buildUI();
	}

	@Override
	protected void init() {
		super.init();
	}
	
	@Override
	protected void disposed() {
		if (this.progressTracker != null) {
			this.progressTracker.getEventSource().unregisterListener(this.progressEventListener);
		}
		super.disposed();
	}
	
	private void buildUI() {
		if (log.isDebugEnabled()) log.debug("Building interface");
		setStyleSheet(STYLESHEET);
		setLayout(new QVBoxLayout());
		// SetFixedSize makes the widget take exactly its layout's size hint, so it fits its
		// contents instead of filling the parent.
		layout().setSizeConstraint(QLayout.SizeConstraint.SetFixedSize);
		layout().setContentsMargins(15, 5, 15, 5);
		
		labelFrame = new QFrame(this);
		labelFrame.setLayout(new QHBoxLayout());
		labelFrame.layout().setSizeConstraint(QLayout.SizeConstraint.SetFixedSize);
		labelFrame.layout().setContentsMargins(0, 0, 0, 0);
		
		final QLabel imageLabel =  new QLabel();
		this.movie = new QMovie("classpath:icons/icon_loading_pinwheel_spin_16.gif");
		imageLabel.setMovie(this.movie);
		labelFrame.layout().addWidget(imageLabel);
		loadingLabel = new QLabel(DisplayMessageService.getString(Bundle.GLOBAL, "Loading"));
		labelFrame.layout().addWidget(loadingLabel);
		// Box with a plain shadow draws a one-line border; the white background stylesheet set
		// next replaces the GLOBAL stylesheet set at the top of this method.
		setFrameStyle(QFrame.Shape.Box.value() | QFrame.Shadow.Plain.value());
		setStyleSheet("QWidget { background-color:white; }");
		layout().addWidget(labelFrame);
		
		if (this.progressTracker != null) {
			this.progressBar.setMaximum(100);
			this.progressBar.setValue(this.progressTracker.getProgressPercentage());
			this.progressTracker.getEventSource().registerListener(progressEventListener);
			layout().addWidget(this.progressBar);
		}
	}
	
	@Override
	protected void paintEvent(QPaintEvent paintEvent) {
		// parentRect stays null until the first show, so paints before that leave the position
		// alone; the rectangle is read afresh each time because the parent may have been resized.
		if (null != parentRect && this.shouldAutoMove) {
			parentRect = parentWidget().rect();
			// Centering subtracts the widget's center from the parent's: a 400x300 parent has
			// center (199,149) and a 100x40 widget has (49,19), so the widget moves to (150,130).
			move(parentRect.center().subtract(rect().center()));
		}
		super.paintEvent(paintEvent);
	}
	
	@Override
	protected void showEvent(QShowEvent showEvent) {
		if (this.shouldAutoMove) {
			parentRect = parentWidget().rect();
			move(parentRect.center().subtract(rect().center()));
		}
		// The animation runs only while the widget is visible: it starts here and stops in
		// hideEvent.
		movie.start();
		loadingLabel.show();
		super.showEvent(showEvent);
	}
	
	@Override
	protected void hideEvent(QHideEvent hideEvent) {
		movie.stop();
		loadingLabel.hide();
		super.hideEvent(hideEvent);
	}
	
	public void showIn(long displayDelayInMilliSeconds) {
	}
	
	@Override
	protected void resizeEvent(QResizeEvent resizeEvent) {
		if (null != parentRect && this.shouldAutoMove) {
			parentRect = parentWidget().rect();
			move(parentRect.center().subtract(rect().center()));
		}
		this.labelFrame.update();
		super.resizeEvent(resizeEvent);
	}
	
	@Override
	public QSize sizeHint() {
		return super.sizeHint();
	}
}
