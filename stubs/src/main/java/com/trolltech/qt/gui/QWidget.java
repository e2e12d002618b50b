// Stand-in for Qt Jambi 4 (headless, see README): QWidget. Holds its state; nothing is drawn.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

public class QWidget extends QObject {
	/** Every widget made, for QApplication.allWidgets()/topLevelWidgets(); weak so widgets can be collected. */
	static final Map<QWidget, Boolean> ALL = Collections.synchronizedMap(new WeakHashMap<QWidget, Boolean>());

	public final Signal1<QPoint> customContextMenuRequested = new Signal1<QPoint>();

	private int windowFlags;
	private boolean enabled = true, visible, hidden = true, explicitShowHide, pendingResize;
	private boolean maximized, minimized, acceptDrops, mouseTracking, autoFillBackground;
	private String windowTitle = "", toolTip = "", styleSheet = "";
	private int x, y, width, height;
	private int minW, minH, maxW = 16777215, maxH = 16777215;
	private QSize baseSize = new QSize(0, 0);
	private final int[] contentsMargins = new int[4];
	private QLayout layout;
	private QFont font;
	private QPalette palette;
	private QStyle style;
	private QIcon windowIcon = new QIcon();
	private QLocale locale;
	private QSizePolicy sizePolicy = new QSizePolicy(QSizePolicy.Policy.Preferred, QSizePolicy.Policy.Preferred);
	private Qt.FocusPolicy focusPolicy = Qt.FocusPolicy.NoFocus;
	private Qt.ContextMenuPolicy contextMenuPolicy = Qt.ContextMenuPolicy.DefaultContextMenu;
	private Qt.WindowModality windowModality = Qt.WindowModality.NonModal;
	private double windowOpacity = 1.0;
	private final Set<Qt.WidgetAttribute> attributes = new HashSet<Qt.WidgetAttribute>();
	private final List<QAction> actions = new ArrayList<QAction>();

	public QWidget() {
		this((QWidget) null);
	}

	public QWidget(QWidget parent) {
		this(parent, new Qt.WindowType[0]);
	}

	public QWidget(QWidget parent, Qt.WindowFlags f) {
		super(parent);
		init(f == null ? 0 : f.value());
	}

	public QWidget(QWidget parent, Qt.WindowType... f) {
		super(parent);
		int v = 0;
		for (Qt.WindowType t : f)
			v |= t.value();
		init(v);
	}

	private void init(int flags) {
		windowFlags = flags;
		if (isWindow()) {
			width = 640;
			height = 480;
		} else {
			width = 100;
			height = 30;
		}
		ALL.put(this, Boolean.TRUE);
	}

	// ---- window and hierarchy ----

	@Override
	public boolean isWidgetType() {
		return true;
	}

	public boolean isWindow() {
		return parentWidget() == null || (windowFlags & 1) != 0;
	}

	public QWidget parentWidget() {
		QObject p = parent();
		return p instanceof QWidget ? (QWidget) p : null;
	}

	public QWidget window() {
		QWidget w = this;
		while (!w.isWindow())
			w = w.parentWidget();
		return w;
	}

	public void setParent(QWidget parent) {
		boolean wasVisible = visible;
		super.setParent(parent);
		if (wasVisible) { // as in Qt, a reparented widget is hidden until shown again
			visible = false;
			hidden = true;
		}
	}

	public void setWindowTitle(String title) {
		windowTitle = title == null ? "" : title;
	}

	public String windowTitle() {
		return windowTitle;
	}

	public void setWindowIcon(QIcon icon) {
		windowIcon = icon;
	}

	public void setWindowModality(Qt.WindowModality modality) {
		windowModality = modality;
	}

	public void setWindowOpacity(double level) {
		windowOpacity = Math.max(0.0, Math.min(1.0, level));
	}

	public double windowOpacity() {
		return windowOpacity;
	}

	public void activateWindow() {
		QApplication.activeWindow = window();
	}

	// ---- visibility ----

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Only the flags change and the size stays as it was, while Qt makes the window fill the
	 * available screen area.
	 */
	public void showMaximized() {
		maximized = true;
		minimized = false;
		show();
	}

	public void showNormal() {
		maximized = false;
		minimized = false;
		show();
	}

	public boolean isMaximized() {
		return maximized;
	}

	public boolean isMinimized() {
		return minimized;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setVisible(boolean visible) {
		explicitShowHide = true;
		if (visible) {
			hidden = false;
			if (!this.visible && (isWindow() || parentWidget().isVisible()))
				showInternal();
		} else {
			hidden = true;
			if (this.visible) {
				this.visible = false;
				hideChildren();
				QCoreApplication.sendEvent(this, new QHideEvent());
			}
		}
	}

	boolean hiddenExplicitly() {
		return explicitShowHide && hidden;
	}

	/** Makes the widget visible: pending resize, its non-hidden children, then the show event. */
	void showInternal() {
		hidden = false;
		if (pendingResize) {
			pendingResize = false;
			QCoreApplication.sendEvent(this, new QResizeEvent(size(), new QSize(-1, -1)));
		}
		visible = true;
		if (isWindow()) {
			// Unlike Qt, showing a window prints its title to standard output.
			System.out.println("window shown: " + windowTitle);
			QApplication.activeWindow = this;
		}
		for (QObject o : new ArrayList<QObject>(children())) {
			if (o instanceof QWidget) {
				QWidget w = (QWidget) o;
				if (!w.isWindow() && !w.visible && !(w.explicitShowHide && w.hidden))
					w.showInternal();
			}
		}
		QCoreApplication.sendEvent(this, new QShowEvent());
		// as in Qt, a shown widget then gets a paint event from the event loop (nothing is drawn)
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				if (visible && nativePointer() != null)
					QCoreApplication.sendEvent(QWidget.this, new QPaintEvent(rect()));
			}
		});
	}

	private void hideChildren() {
		for (QObject o : new ArrayList<QObject>(children())) {
			if (o instanceof QWidget) {
				QWidget w = (QWidget) o;
				if (!w.isWindow() && w.visible) {
					w.visible = false;
					w.hideChildren();
					QCoreApplication.sendEvent(w, new QHideEvent());
				}
			}
		}
	}

	/** Sends a close event; if accepted, hides the widget and, as in Qt, quits after the last window closes. */
	public boolean close() {
		QCloseEvent e = new QCloseEvent();
		QCoreApplication.sendEvent(this, e);
		if (!e.isAccepted())
			return false;
		QWidget p = parentWidget();
		boolean quitOnClose = quitOnClose() && (p == null || !p.isVisible());
		if (!hidden)
			hide();
		if (attributes.contains(Qt.WidgetAttribute.WA_DeleteOnClose))
			disposeLater();
		if (quitOnClose && QApplication.quitOnLastWindowClosed) {
			for (QWidget w : QApplication.topLevelWidgets())
				if (w.visible && w.parentWidget() == null && w.quitOnClose())
					return true;
			QCoreApplication.quit();
		}
		return true;
	}

	/**
	 * The WA_QuitOnClose attribute is never read here, so turning it off does not stop close from
	 * quitting; in Qt that attribute decides it.
	 */
	private boolean quitOnClose() {
		int type = isWindow() ? (windowFlags & 0xff) | 1 : 0;
		return type == 0 || type == 1 || type == 3; // Widget, Window, Dialog
	}

	// ---- geometry ----

	public QRect geometry() {
		return new QRect(x, y, width, height);
	}

	public QRect rect() {
		return new QRect(0, 0, width, height);
	}

	public QSize size() {
		return new QSize(width, height);
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public QPoint pos() {
		return new QPoint(x, y);
	}

	public void move(QPoint p) {
		move(p.x(), p.y());
	}

	public void move(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void resize(QSize s) {
		resize(s.width(), s.height());
	}

	public void resize(int w, int h) {
		w = Math.max(minW, Math.min(maxW, w));
		h = Math.max(minH, Math.min(maxH, h));
		if (w == width && h == height)
			return;
		QSize old = size();
		width = w;
		height = h;
		if (visible)
			QCoreApplication.sendEvent(this, new QResizeEvent(size(), old));
		else
			pendingResize = true;
	}

	public void setGeometry(QRect r) {
		setGeometry(r.x(), r.y(), r.width(), r.height());
	}

	public void setGeometry(int x, int y, int w, int h) {
		move(x, y);
		resize(w, h);
	}

	public QPoint mapToGlobal(QPoint p) {
		int gx = p.x(), gy = p.y();
		for (QWidget w = this; w != null; w = w.parentWidget()) {
			gx += w.x;
			gy += w.y;
		}
		return new QPoint(gx, gy);
	}

	public QPoint mapFromGlobal(QPoint p) {
		QPoint origin = mapToGlobal(new QPoint(0, 0));
		return new QPoint(p.x() - origin.x(), p.y() - origin.y());
	}

	public QPoint mapTo(QWidget parent, QPoint p) {
		int px = p.x(), py = p.y();
		for (QWidget w = this; w != null && w != parent; w = w.parentWidget()) {
			px += w.x;
			py += w.y;
		}
		return new QPoint(px, py);
	}

	public QSize sizeHint() {
		return layout != null ? layout.sizeHint() : new QSize(-1, -1);
	}

	public QSize minimumSizeHint() {
		// Always (-1, -1) here, even with a layout set, whereas Qt returns the layout's minimum
		// size.
		return new QSize(-1, -1);
	}

	public void adjustSize() {
		QSize s = sizeHint();
		if (s.width() >= 0 && s.height() >= 0)
			resize(s);
	}

	public void setMinimumWidth(int w) {
		minW = w;
		resize(width, height);
	}

	public void setMinimumHeight(int h) {
		minH = h;
		resize(width, height);
	}

	public void setMaximumWidth(int w) {
		maxW = w;
		resize(width, height);
	}

	public void setMaximumHeight(int h) {
		maxH = h;
		resize(width, height);
	}

	public void setFixedWidth(int w) {
		minW = maxW = w;
		resize(w, height);
	}

	public void setFixedSize(QSize s) {
		minW = maxW = s.width();
		minH = maxH = s.height();
		resize(s);
	}

	public void setBaseSize(QSize s) {
		baseSize = s;
	}

	public void setContentsMargins(int left, int top, int right, int bottom) {
		contentsMargins[0] = left;
		contentsMargins[1] = top;
		contentsMargins[2] = right;
		contentsMargins[3] = bottom;
	}

	public void setSizePolicy(QSizePolicy policy) {
		sizePolicy = policy;
	}

	public void setSizePolicy(QSizePolicy.Policy horizontal, QSizePolicy.Policy vertical) {
		sizePolicy = new QSizePolicy(horizontal, vertical);
	}

	// ---- layout ----

	public QLayout layout() {
		return layout;
	}

	/** As in Qt, a widget keeps its first layout; the layout's widgets become children of this widget. */
	public void setLayout(QLayout l) {
		if (l == null || layout != null)
			return;
		layout = l;
		l.setParent(this);
		l.widgetParentSet(this);
	}

	/** A layout made with this widget as parent: no items yet, so only the layout is kept. */
	void layoutCreated(QLayout l) {
		if (layout == null)
			layout = l;
	}

	// ---- state ----

	public boolean isEnabled() {
		return enabled && (isWindow() || parentWidget().isEnabled());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDisabled(boolean disabled) {
		setEnabled(!disabled);
	}

	public void setToolTip(String tip) {
		toolTip = tip;
	}

	public void setStyleSheet(String sheet) {
		styleSheet = sheet;
	}

	public void setAttribute(Qt.WidgetAttribute attribute) {
		setAttribute(attribute, true);
	}

	public void setAttribute(Qt.WidgetAttribute attribute, boolean on) {
		if (on)
			attributes.add(attribute);
		else
			attributes.remove(attribute);
	}

	public void setAcceptDrops(boolean on) {
		acceptDrops = on;
	}

	public void setMouseTracking(boolean on) {
		mouseTracking = on;
	}

	public void setAutoFillBackground(boolean on) {
		autoFillBackground = on;
	}

	public void setFocusPolicy(Qt.FocusPolicy policy) {
		focusPolicy = policy;
	}

	public Qt.ContextMenuPolicy contextMenuPolicy() {
		return contextMenuPolicy;
	}

	public void setContextMenuPolicy(Qt.ContextMenuPolicy policy) {
		contextMenuPolicy = policy;
	}

	/** Gives this widget the keyboard focus: focus-out to the old focus widget, focus-in to this one. */
	public void setFocus() {
		// Unlike Qt, which ignores this call for a disabled widget, any widget takes the focus
		// here.
		QWidget old = QApplication.focus;
		if (old == this)
			return;
		QApplication.focus = this;
		if (old != null)
			QCoreApplication.sendEvent(old, new QFocusEvent(QEvent.Type.FocusOut));
		QCoreApplication.sendEvent(this, new QFocusEvent(QEvent.Type.FocusIn));
	}

	public boolean hasFocus() {
		return QApplication.focus == this;
	}

	/** The application's focus widget when it is this widget or one of its descendants. */
	public QWidget focusWidget() {
		for (QWidget w = QApplication.focus; w != null; w = w.parentWidget())
			if (w == this)
				return QApplication.focus;
		return null;
	}

	public QFont font() {
		// A font set on a parent widget is not inherited here, unlike Qt; without its own font a
		// widget reports the application font.
		return font != null ? new QFont(font) : QApplication.font();
	}

	public void setFont(QFont f) {
		font = new QFont(f);
	}

	public QFontMetrics fontMetrics() {
		return new QFontMetrics(font());
	}

	public QPalette palette() {
		// Without its own palette a widget gets a fresh default QPalette here, not the palette
		// inherited from its parent or the application as in Qt.
		return palette != null ? palette : new QPalette();
	}

	public void setPalette(QPalette p) {
		palette = p;
	}

	public QStyle style() {
		return style != null ? style : QApplication.style();
	}

	public void setStyle(QStyle s) {
		style = s;
	}

	public void setLocale(QLocale l) {
		locale = l;
	}

	public void addAction(QAction action) {
		actions.remove(action);
		actions.add(action);
	}

	public void addActions(List<QAction> list) {
		for (QAction a : list)
			addAction(a);
	}

	public void removeAction(QAction action) {
		actions.remove(action);
	}

	public List<QAction> actions() {
		return new ArrayList<QAction>(actions);
	}

	// ---- painting (nothing is drawn) ----

	public void update() {
	}

	public void repaint() {
	}

	public void render(QPainter painter, QPoint targetOffset, QRegion sourceRegion) {
	}

	// ---- events ----

	@Override
	public boolean event(QEvent e) {
		return dispatch(e);
	}

	/** Calls the handler that the event's type names, as QWidget::event does. */
	boolean dispatch(QEvent e) {
		// Types not listed, such as move, wheel or context-menu events, go to QObject.event rather
		// than to a widget handler, whereas Qt's QWidget::event routes them to moveEvent,
		// wheelEvent and contextMenuEvent.
		switch (e.type()) {
		case MouseButtonPress: mousePressEvent((QMouseEvent) e); break;
		case MouseButtonRelease: mouseReleaseEvent((QMouseEvent) e); break;
		case MouseButtonDblClick: mouseDoubleClickEvent((QMouseEvent) e); break;
		case MouseMove: mouseMoveEvent((QMouseEvent) e); break;
		case KeyPress: keyPressEvent((QKeyEvent) e); break;
		case KeyRelease: keyReleaseEvent((QKeyEvent) e); break;
		case FocusIn: focusInEvent((QFocusEvent) e); break;
		case FocusOut: focusOutEvent((QFocusEvent) e); break;
		case Enter: enterEvent(e); break;
		case Leave: leaveEvent(e); break;
		case Paint: paintEvent((QPaintEvent) e); break;
		case Resize: resizeEvent((QResizeEvent) e); break;
		case Show: showEvent((QShowEvent) e); break;
		case Hide: hideEvent((QHideEvent) e); break;
		case Close: closeEvent((QCloseEvent) e); break;
		case DragEnter: dragEnterEvent((QDragEnterEvent) e); break;
		case Drop: dropEvent((QDropEvent) e); break;
		default: return super.event(e);
		}
		return true;
	}

	protected void mousePressEvent(QMouseEvent e) {
		e.ignore();
	}

	protected void mouseReleaseEvent(QMouseEvent e) {
		e.ignore();
	}

	protected void mouseDoubleClickEvent(QMouseEvent e) {
		e.ignore();
	}

	protected void mouseMoveEvent(QMouseEvent e) {
		e.ignore();
	}

	protected void keyPressEvent(QKeyEvent e) {
		e.ignore();
	}

	protected void keyReleaseEvent(QKeyEvent e) {
		e.ignore();
	}

	protected void focusInEvent(QFocusEvent e) {
	}

	protected void focusOutEvent(QFocusEvent e) {
	}

	protected void enterEvent(QEvent e) {
	}

	protected void leaveEvent(QEvent e) {
	}

	protected void paintEvent(QPaintEvent e) {
	}

	protected void resizeEvent(QResizeEvent e) {
	}

	protected void showEvent(QShowEvent e) {
	}

	protected void hideEvent(QHideEvent e) {
	}

	protected void closeEvent(QCloseEvent e) {
		e.accept();
	}

	protected void dragEnterEvent(QDragEnterEvent e) {
	}

	protected void dropEvent(QDropEvent e) {
	}
}
