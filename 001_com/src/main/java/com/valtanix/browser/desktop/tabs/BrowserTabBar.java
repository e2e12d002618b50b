/*
 * Tab bar that lets a tab be dragged to another place in a bar, into another browser window, or
 * out into a new window, and treats its last tab as "+". A press records the tab's index, page,
 * title and a snapshot. A move of more than 10 pixels starts the drag once: it sets a ghost cursor
 * and removes the tab. The release inserts the page where it was dropped. The three handlers share
 * these fields, so a press must come first, and each release clears the dragged page.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPolygon;
import com.trolltech.qt.gui.QTabBar;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.apache.log4j.Logger;

public class BrowserTabBar extends QTabBar {

    protected BrowserTabWidget parent;
    private static final Logger log = Logger.getLogger(BrowserTabWidget.class);
    /**
     * Position of the last press, and mouseMoveEvent measures the drag distance from it.
     */
    protected QPoint pressPosition;

    public BrowserTabBar(BrowserTabWidget parent) {
        this.setObjectName("browserTabBar");
        mouseActive = false;
        moveActive = false;
        cursorLabel = new QLabel();
        this.parent = parent;
        this.setDocumentMode(true);
    }
    boolean mouseActive;
    boolean moveActive;
    protected QLabel cursorLabel;
    protected QPixmap screenImage;
    /**
     * Index, page and title of the pressed tab. dragTabPanel is cleared after every release, so a
     * move without a fresh press on a normal tab does nothing.
     */
    protected int oldIndex;
    protected BrowserTabPanel dragTabPanel;
    protected String dragTabName;
    /**
     * Set when a press lands on the last ("+") tab, and reset by a release that was not a drag.
     */
    private boolean plusTab;

    @Override
    protected void mouseMoveEvent(QMouseEvent mouseEvent) {
        int deltaX = Math.abs(mouseEvent.x() - pressPosition.x());
        int deltaY = Math.abs(mouseEvent.y() - pressPosition.y());

        // moveActive makes the drag start only on the first move past the threshold. Example: a
        // press at (5,5) and a move to (17,6) gives deltaX 12, which starts the drag.
        if (!moveActive && (deltaX > 10 || deltaY > 10)) {
            if (null != dragTabPanel) {
                // Draw a ghost of the moving widget
                screenImage = screenImage.scaledToHeight(200);
                QPixmap transparentPixmap = new QPixmap(screenImage);
                // alpha value 127 == 50% alpha
                transparentPixmap.fill(new QColor(100, 100, 100, 127));
                screenImage.setAlphaChannel(transparentPixmap);
                QPixmap newPixmap = new QPixmap(screenImage.size());
                newPixmap.fill(QColor.fromRgb(127, 127, 127, 127));
                QPainter painter = new QPainter(newPixmap);
                painter.drawPixmap(0, 0, screenImage);
                painter.setOpacity(1.0D);
                QPolygon polygon = new QPolygon();
                polygon.add(0, 0);
                polygon.add(10, 0);
                polygon.add(0, 10);
                painter.setBrush(QColor.white);
                painter.setPen(QColor.black);
                painter.drawPolygon(polygon);
                painter.end();

                QApplication.setOverrideCursor(
                        new QCursor(newPixmap, 0, 0));
                // With more than two tabs the dragged tab is simply removed. With exactly two, the
                // dragged tab and "+", only "+" is left, so if another browser window is open this
                // one is faded to 0.2 opacity, and mouseReleaseEvent later closes every faded
                // window.
                if (parent.count() > 2) {
                    parent.removeTab(oldIndex);
                } else {
                    parent.removeTab(oldIndex);
                    List<QWidget> topWidgets = QApplication.topLevelWidgets();
                    BrowserMainWindow foundBrowserWindow = null;
                    for (QWidget widget : topWidgets) {
                        if (BrowserMainWindow.class.isAssignableFrom(widget.getClass())) {
                            if (widget.window().hashCode() != parent.window().hashCode()) {
                                foundBrowserWindow = (BrowserMainWindow) widget;
                            }
                        }
                        if (null != foundBrowserWindow) {
                            parent.window().setWindowOpacity(.2D);
                        }
                    }
                }
                moveActive = true;
            }
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent mouseEvent) {
        pressPosition = mouseEvent.pos();
        // Find out which tab was pressed
        int tabAtPosition = tabAt(pressPosition);
        // Only tabs before the last index can be dragged, and a press on the last index is
        // recorded as a press on "+".
        if (tabAtPosition >= 0 && tabAtPosition < count() - 1) {
            mouseActive = true;
            moveActive = false;
            oldIndex = tabAtPosition;

            screenImage = QPixmap.grabWidget(parent.widget(oldIndex));
            dragTabPanel = (BrowserTabPanel) parent.widget(tabAt(pressPosition));
            dragTabName = tabText(tabAt(pressPosition));
        } else if (tabAtPosition == count() - 1) {
            mouseActive = true;
            plusTab = true;
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent mouseEvent) {

        QApplication.restoreOverrideCursor();
        QWidget receiverWidget = QApplication.widgetAt(mouseEvent.globalPos());
        // When the drop lands on this same bar or tab widget and only "+" is left in it, the
        // receiver is cleared, so the tab opens in a new window.
        if (null != receiverWidget
                && (receiverWidget.equals(this))
                && this.parent.count() <= 1) {
            receiverWidget = null;
        }
        if (null != receiverWidget
                && (receiverWidget.equals(parent))
                && this.parent.count() <= 1) {
            receiverWidget = null;
        }
        // Check if item was dragged inside tab
        if (moveActive) {
            // Check what was the receiver of the object
            if (null != receiverWidget
                    && (BrowserTabWidget.class.isAssignableFrom(receiverWidget.getClass()))) {
                BrowserTabWidget newTabWidget = (BrowserTabWidget) receiverWidget;
                // Dropped on a tab widget, the page goes in just before "+" and becomes the
                // current tab.
                newTabWidget.setCurrentIndex(
                        newTabWidget.insertTab(
                                newTabWidget.count() - 1,
                                dragTabPanel, dragTabName));
            } else if (null != receiverWidget
                    && (BrowserTabBar.class.isAssignableFrom(receiverWidget.getClass()))) {
                // Supports inserting the tab between two other tabs
                BrowserTabWidget newParent = ((BrowserTabBar) receiverWidget).parent;
                int receiverIndex = ((BrowserTabBar) receiverWidget).tabAt(
                        receiverWidget.mapFromGlobal(mouseEvent.globalPos()));
                // tabAt returns -1 for a point past the last tab, and such indexes fall back to
                // count - 1, the slot before "+". Example: for bar [A, B, +], a drop right of "+"
                // turns -1 into 2, giving [A, B, page, +].
                if (receiverIndex > ((BrowserTabBar) receiverWidget).count() || receiverIndex < 0) {
                    receiverIndex = ((BrowserTabBar) receiverWidget).count() - 1;
                }
                int newIndex = newParent.insertTab(
                        receiverIndex,
                        dragTabPanel, dragTabName);
                newParent.setCurrentIndex(newIndex);
            } else {
                // Dropped outside any tab bar: open the tab in a new window
                BrowserMainWindow newWindow = new BrowserMainWindow(false);

                BrowserTabWidget newTabWidget = newWindow.getMainTabComponent().getTabWidget();
                newTabWidget.addTabAndSetMainWindow(dragTabPanel, dragTabName);
                newWindow.show();
                newWindow.move(mouseEvent.globalPos());
                mouseActive = false;
            }
        } else {
            // Without a drag, the release selects the tab under the cursor if the press was on
            // "+", and otherwise goes back to the pressed tab.
            int receiverIndex = tabAt(mouseEvent.pos());
            if (plusTab && tabAt(mouseEvent.pos()) >= 0) {
                parent.setCurrentIndex(receiverIndex);
            } else {
                parent.setCurrentIndex(oldIndex);
            }
            plusTab = false;
        }
        
        moveActive = false;
        mouseActive = false;

        // close windows that were faded out while their last tab was dragged away
        List<QWidget> topWidgets = QApplication.topLevelWidgets();
        // Closes and disposes every browser window whose opacity is below 1, which are the windows
        // faded when a drag left them with only "+".
        for (QWidget widget : topWidgets) {
            if (widget != null) {
                if (BrowserMainWindow.class.isAssignableFrom(widget.getClass())) {
                    if (widget.windowOpacity() < 1D) {
                        widget.close();
                        widget.disposeLater();
                    }
                }
            }
        }

        dragTabPanel = null;
    }

    /**
     * The empty body keeps the base widget from handling double-clicks.
     */
    @Override
    protected void mouseDoubleClickEvent(QMouseEvent mouseEvent) {
    }
}
