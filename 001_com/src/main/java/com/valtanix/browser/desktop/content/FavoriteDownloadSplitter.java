/*
 * A splitter whose handle, when double-clicked, toggles the first pane between collapsed and open.
 * The handle emits favoriteSplitterDoubleClicked, which is wired to doubleClick. doubleClick does
 * not resize the pane itself but publishes a FavoriteResizeEvent on the event bus. changeWidth is
 * subscribed to that event through the annotation processor and moves the splitter on the GUI
 * thread. lastWidth keeps the width from before a collapse so it can be restored.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.workengine.event.EventMaster;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QSplitterHandle;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Implementation of the favoritePanel and ThreadViewPanel Splitter handles double clicks
 * to open and close the favoritePanel
 *
 */

public class FavoriteDownloadSplitter extends QSplitter {

	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);
	
	private static final Logger log = Logger.getLogger(FavoriteDownloadSplitter.class);
	
	public final QSignalEmitter.Signal0 favoriteSplitterDoubleClicked = new QSignalEmitter.Signal0();
	
	/**
	 * Stays -1 until the first collapse, so a first restore fails the SANE_MIN_WIDTH check and
	 * opens to DEFAULT_WIDTH.
	 */
	public int lastWidth = -1;
	
	private static final int SANE_MIN_WIDTH = 15;
	
	/** The default width of the browser favorite tree. */
	private static final int DEFAULT_WIDTH = 250;
	
	public void connectSignals() {
		this.favoriteSplitterDoubleClicked.connect(this, "doubleClick()");
		AnnotationProcessor.process(this);
	}
	
	public void disconnectSignals() {
		this.favoriteSplitterDoubleClicked.disconnect(this, "doubleClick()");
		AnnotationProcessor.unprocess(this);
	}
	
	@Override
	protected QSplitterHandle createHandle() {
		return new QSplitterHandle(this.orientation(), this) {
			@Override
			protected void mouseDoubleClickEvent(QMouseEvent event) {
				FavoriteDownloadSplitter.this.favoriteSplitterDoubleClicked.emit();
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public void doubleClick() {
		List<Integer> sizes = this.sizes();
		int width = sizes.get(0).intValue();

		// A sliver of 1 to 14 opens to DEFAULT_WIDTH. A width of 0 restores lastWidth if it is at
		// least 15, else DEFAULT_WIDTH. Any other width, say 200, is saved in lastWidth and
		// collapsed to 0.
		if (width > 0 && width < SANE_MIN_WIDTH) {
			EventMaster.get().publish(new FavoriteResizeEvent(DEFAULT_WIDTH));
		}
		else if (width == 0) {
			if (this.lastWidth >= SANE_MIN_WIDTH) {
				EventMaster.get().publish(new FavoriteResizeEvent(this.lastWidth));
			}
			else {
				EventMaster.get().publish(new FavoriteResizeEvent(DEFAULT_WIDTH));
			}
		}
		else {
			this.lastWidth = width;
			EventMaster.get().publish(new FavoriteResizeEvent(0));
		}

		// Puts the sizes back as read, because the actual move happens later in changeWidth.
		this.setSizes(sizes);
	}
	
	/**
	 * Construct a new FavoriteDownloadSplitter instance.
	 */
	public FavoriteDownloadSplitter() {
		this.connectSignals();
	}

	/**
	 * Construct a new FavoriteDownloadSplitter instance.
	 * 
	 * @param parent	The parent widget.
	 */
	public FavoriteDownloadSplitter(QWidget parent) {
		super(parent);
		this.connectSignals();
		
		this.setObjectName("favoriteDownloadSplitter");
		this.setStyleSheet(FavoriteDownloadSplitter.STYLESHEET);
		this.setHandleWidth(5);
	}

	/**
	 * Construct a new FavoriteDownloadSplitter instance.
	 * 
	 * @param orientation	The orientation of the splitter.
	 */
	public FavoriteDownloadSplitter(Qt.Orientation orientation) {
		super(orientation);
		this.connectSignals();
	}

	/**
	 * Construct a new FavoriteDownloadSplitter instance.
	 * 
	 * @param orientation	The orientation of the splitter.
	 * @param parent	The parent widget.
	 */
	public FavoriteDownloadSplitter(Qt.Orientation orientation, QWidget parent) {
		super(orientation, parent);
		this.connectSignals();
	}

	@Override
	protected void disposed() {
		// Undoes connectSignals so a disposed splitter no longer gets bus events or its own
		// signal.
		this.disconnectSignals();
		super.disposed();
	}
	
	@EventSubscriber(eventClass = FavoriteResizeEvent.class)
	public void changeWidth(final FavoriteResizeEvent event) {

		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				// Places handle 1, between the first two panes, at the event's width, so a width
				// of 0 collapses the first pane.
				moveSplitter(event.getWidth(), 1);
			}
		});
	}
}
