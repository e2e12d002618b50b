package com.valtanix.browser.desktop.graphing;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QWidget;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A {@link QGraphicsScene}-based graph rendering widget.
 * 
 * <p>
 * This is an abstract class which provides mechanism for rendering any graph on
 * a {@link QGraphicsScene}, by providing facilities to synchronize information
 * about the scene inspection and updating procedures.
 * </p>
 * 
 * <p>
 * Essentially what has to be implemented by a derivative class are two fold:
 * <em>(1)</em> scene inspection logic which is to be executed before drawing
 * anything on the scene (e.g., measurements of any properties and attributes
 * etc), and <em>(2)</em> drawing logic. The inspection logic is meant to be
 * called as soon as a new information has arrived. Afterwards, a call to
 * {@link #refresh()} should be made to initiate the drawing in the end.
 * Concrete implementors are required to adhere to this strict orders of the
 * logic, {@link #inspect(QGraphicsScene)} then {@link #drawGraph(QGraphicsScene)}
 * .
 * </p>
 */
public abstract class AbstractGraphWidget extends QFrame {

	/**
	 * Emitted on every resize with a rectangle at the origin and the new widget size. Listeners
	 * receive it after the scene rectangle is set and before the scene is inspected and redrawn.
	 */
	public final QSignalEmitter.Signal1<QRectF> resized = new QSignalEmitter.Signal1<QRectF>();
	
	/**
	 * Maximum number of reading counts until {@link #maximumValue} is halved.
	 */
	private static final int MAX_READ_COUNT = 100;
	
	// The view and the scene.
	private final QGraphicsView view;
	private final QGraphicsScene scene;
	
	// Serializes accesses to the scene.
	private final ReentrantLock sceneLock;

	// The background brush
	private QBrush backgroundBrush;

	// Graph data
	private double maximumValue;
	private int readCount;

	/**
	 * Constructor.
	 * 
	 * <p>
	 * Given parent widget, <b>non-null</b>
	 * </p>
	 */
	public AbstractGraphWidget(QWidget parent) {
		super(parent);

		// Create the scene and the view.
		scene = new QGraphicsScene(parent);
		// One lock guards both inspect() and refresh(), so an inspection never interleaves with a
		// clear-and-redraw of the same scene.
		sceneLock = new ReentrantLock();
		
		view = new QGraphicsView(scene, this);
		view.setRenderHints(QPainter.RenderHint.Antialiasing);
		
		// Initialize the other components.
		maximumValue = 0;
		if (maximumValue <= 0) {
			maximumValue = Math.max(0, maximumValue);
		}
		
		// refresh() increments before testing, so the first halving happens on the 100th refresh.
		readCount = 0;
		
		// Build UI.
		buildUI();
	}

	/**
	 * Builds the user interface.
	 */
	protected void buildUI() {

		// Default value for background brush.
		backgroundBrush = new QBrush(QColor.white);
		
		// Disable the scrollbars for both the horizontal and the vertical.
		view.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		// The scene rectangle follows the widget size (see resizeEvent), so the view never has
		// anything to scroll to.
		view.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);		
	}
	
	@Override
	protected void resizeEvent(QResizeEvent event) {
		// The rectangle is anchored at the origin. A 400 x 300 resize gives a scene of (0, 0, 400,
		// 300), so scene.width() and scene.height() in drawing code match the visible area.
		QRectF rect = new QRectF(0, 0, event.size().width(),
				event.size().height());
		// Set scene rectangle and update the view nicely according to the delta.
		scene.setSceneRect(rect);
		view.adjustSize();

		// Propagate the event.
		super.resizeEvent(event);
		
		// Notify
		this.resized.emit(rect);
		
		// Inspect and refresh the scene.
		inspect();
		// Inspection must come first so drawGraph measures against the new scene size.
		refresh();
	}

	/**
	 * Refreshes the graph. This is called right after a new reading has been
	 * passed to this widget and it is meant to be called upon every change in
	 * the data if refresing is supposed to be instant otherwise, execute it
	 * asynchronously.
	 * <p>
	 * Overriding implementations should be aware of that the scene that they're
	 * supposed to work on is shared by multiple threads and thus, access must
	 * be serialized.
	 * </p>
	 */
	public void refresh() {
		
		// Increase the read count.
		readCount++;

		// Acquire.
		this.sceneLock.lock();
		try {
			// Drawing is skipped once the native scene object no longer exists.
			if (scene.nativePointer() != null) {
				// Every item is removed, so drawGraph must redraw the whole graph each time.
				scene.clear();
				// The brush is reapplied on every refresh, so a brush set through the setters
				// shows from the next refresh.
				scene.setBackgroundBrush(backgroundBrush);
				drawGraph();
			}
		} finally {
			// Releasing in finally keeps an exception thrown by drawGraph from leaving the scene
			// locked.
			this.sceneLock.unlock();
		}

		// Halve the maximum value so far if the refresh count has been reached.
		if (readCount >= MAX_READ_COUNT) {
			// This lets a maximum built up with Math.max fall back after old peaks. For example,
			// 80 becomes 40 once the 100th refresh has drawn with 80, and a later inspection that
			// sees a larger value raises it again. This runs outside the scene lock.
			maximumValue /= 2;
			readCount = 0;
		}
	}

	/**
	 * Prior to any drawing or update performed on this widget, this method is
	 * meant to synchronize the access to the underlying scene, before
	 * {@link #drawGraph()} and after a new reading has arrived. Overriding
	 * implementations should make sure to follow this order of execution in
	 * order to ensure correctness.
	 */
	protected final void inspect() {
		this.sceneLock.lock();
		try {
			if (scene.nativePointer() != null) {
				// Subclass inspection always runs under the scene lock.
				inspect(scene);
			}
		} finally {
			this.sceneLock.unlock();
		}
	}

	/**
	 * Inspection logic. This abstract method is called from
	 * {@link #inspect()}, and the actual inspection logic is to be
	 * implemented by a concrete widget.
	 * 
	 * @param scene
	 *            the scene object associated with this widget, <b>non-null</b>
	 */
	protected abstract void inspect(QGraphicsScene scene);

	/**
	 * Draws the graph on the underlying scene by delegating to
	 * {@link #drawGraph(QGraphicsScene)}.
	 */
	protected final void drawGraph() {
		// No lock is taken here. refresh() calls this while already holding the scene lock.
		drawGraph(scene);
	}

	/**
	 * Drawing or the update on the scene. This abstract method is called from
	 * {@link #drawGraph()} , and the actual drawing or updating logic is to be
	 * implemented by a concrete widget.
	 * 
	 * @param scene
	 *            the scene object associated with this widget, <b>non-null</b>
	 */
	protected abstract void drawGraph(QGraphicsScene scene);

	/**
	 * Returns the read count. This resets every time after
	 * {@link AbstractGraphWidget#MAX_READ_COUNT} is reached.
	 * 
	 * @return the read count
	 */
	public int getReadCount() {
		// After any refresh the count lies between 0 and 99.
		return readCount;
	}

	/**
	 * Returns the maximum value so far read. This is inpsected at every time
	 * information is down-streamed into this widget.
	 * 
	 * @return a value indicating the maximum value so far read
	 */
	public double getMaximumValue() {
		return maximumValue;
	}

	/**
	 * Sets a value indicating the maximum value so far read. Overriding
	 * implementations are/might be intended to inspect newly added values
	 * against this value.
	 * 
	 * @param maximumValue
	 *            maximum value to set
	 */
	public void setMaximumValue(double maximumValue) {
		// Not clamped. Subclasses divide by this value when scaling.
		this.maximumValue = maximumValue;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param backgroundColor
	 *            the backgroundColor to set, <b>non-null</b>
	 */
	public void setBackgroundColor(QColor backgroundColor) {
		backgroundBrush = new QBrush(backgroundColor);
	}

	/**
	 * Sets the background brush.
	 * 
	 * @param backgroundBrush
	 *            the background brush to set, <b>non-null</b>
	 */
	public void setBackgroundBrush(QBrush backgroundBrush) {
		this.backgroundBrush = backgroundBrush;
	}
}
