/*
 * A frame that shows an optional text label and an optional pixmap label side by side, turning
 * mouse releases into the clicked signal and double-clicks into the doubleClicked signal. setup
 * builds the layout with both labels hidden, and setText or setPixmap reveals only the label it
 * fills. The first show applies the browser's preferred font delta once; later adjustments arrive
 * through changeFontSize.
 */
package com.valtanix.browser.desktop.widget.base;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

/**
 * Lightweight clickable label
 * 
 */
public class MouseableLabel extends QFrame implements FontChangeSizeReceiver {
	private static final Logger log = Logger.getLogger(MouseableLabel.class);

	public QSignalEmitter.Signal1<Boolean> clicked;
	public QSignalEmitter.Signal1<Object> doubleClicked;
	protected QLabel textLabel;
	protected QLabel pixmapLabel;
	protected Object data;
	protected QHBoxLayout labelLayout;
	/**
	 * Set on the first showEvent so the preferred font delta is applied only once per widget.
	 */
	private boolean initializedFonts = false;

	public MouseableLabel() {
		super();
		setup();
	}

	public MouseableLabel(QWidget parent) {
		super(parent);
		setup();
	}

	/**
	 * Both constructors call this, so an overriding subclass must call super or the labels, layout
	 * and signals stay null; the trailing stretch keeps the labels packed to the left.
	 */
	protected void setup() {
		labelLayout = new QHBoxLayout();
		setLayout(labelLayout);
		labelLayout.setMargin(0);

		pixmapLabel = new QLabel();
		textLabel = new QLabel();

		labelLayout.addWidget(textLabel);
		textLabel.hide();
		labelLayout.addWidget(pixmapLabel);
		pixmapLabel.hide();
		labelLayout.addStretch();

		clicked = new QSignalEmitter.Signal1<Boolean>();
		doubleClicked = new QSignalEmitter.Signal1<Object>();
	}

	public void setText(String text) {
		textLabel.setText(text);
		textLabel.show();
	}

	public void setPixmap(QPixmap pixmap) {
		pixmapLabel.setPixmap(pixmap);
		pixmapLabel.show();
	}

	public void setAlignment(Qt.AlignmentFlag af) {
		textLabel.setAlignment(af);
	}

	/**
	 * The argument is ignored; clicked is emitted with true in every case.
	 */
	protected void emitClicked(Boolean checked) {
		log.debug("Mouseable Label custom emitClicked.");
		clicked.emit(true);
	}

	/**
	 * A click is reported on release rather than on press.
	 */
	protected void mouseReleaseEvent(QMouseEvent ev) {
		log.debug("Mouseable Label mouseReleaseEvent");
		clicked.emit(true);
	}

	/**
	 * Empty override, so a press is not handed to QFrame's own handler.
	 */
	protected void mousePressEvent(QMouseEvent ev) {
	}

	/**
	 * Emits the data field, which this class never assigns, so listeners receive null unless a
	 * subclass sets it.
	 */
	protected void mouseDoubleClickEvent(QMouseEvent ev) {
		doubleClicked.emit(data);
	}

	@Override
	protected void showEvent(QShowEvent e) {
		// The guard stops later show events from applying the delta again and compounding the size
		// change.
		if (!initializedFonts) {
			changeFontSize(Browser.getInstance().getPreferredFontDelta());
			initializedFonts = true;
		}
		super.showEvent(e);
	}

	/**
	 * The factor is applied to both labels, including the pixmap label.
	 */
	public void changeFontSize(int factor) {
		log.debug("Changing font size change by : " + factor);
		FontAdjuster.changeFont(factor, textLabel, pixmapLabel);
	}
}
