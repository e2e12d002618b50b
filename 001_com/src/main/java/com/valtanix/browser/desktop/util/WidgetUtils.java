/*
 * Static helpers for common Qt widget chores. They read a style sheet file into a string, give
 * frames etched, raised or sunken borders, set layout alignment, pop up context menus at a
 * widget-relative point, wrap actions for the browser's action processor, and center one window
 * over another. Apart from its logger and two alignment constants the class holds no state, so the
 * helpers can be called in any order.
 */
package com.valtanix.browser.desktop.util;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.DelegatingAction;
import com.trolltech.qt.core.QFile;
import com.trolltech.qt.core.QIODevice;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

/**
 * Utility Widget class.
 *
 */
public class WidgetUtils
{
    private static final Logger log = Logger.getLogger(WidgetUtils.class);

    private WidgetUtils()
    {
    }

    /**
     * Horizontal and vertical centering combined into one flag set, used by
     * applyCenterAlignmentTo.
     */
    public static final Qt.Alignment CENTER_ALIGNMENT = new Qt.Alignment(Qt.AlignmentFlag.AlignHCenter, Qt.AlignmentFlag.AlignVCenter);
    public static final Qt.Alignment TOP_LEFT_ALIGNMENT = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignTop);

    /**
     * Returns the file's contents, or null when the file is missing, cannot be opened or reading
     * throws. A missing file is not logged; open and read failures are logged as warnings.
     */
    public static String loadStyleSheet(String path)
    {
        String styleSheet = null;
        try {
            QFile file = new QFile(path);
            if (file.exists()) {
                if (file.open(QIODevice.OpenModeFlag.ReadOnly)) {
                    styleSheet = file.readAll().toString();
                    file.close();
                    log.info("Loaded style sheet: " + path);
                } else {
                    log.warn("Could not load stylesheet:" + path + " - " + file.errorString());
                }
            }
        } catch (Exception e) {
            log.warn("Could not load stylesheet:" + path + " - " + e.getMessage());
        }
        return styleSheet;
    }

    /**
     * A box shape with a sunken shadow, line width 1 and mid-line width 0 gives a single etched
     * outline.
     */
    public static void applyEtchedBorderTo(QFrame frame)
    {
        frame.setFrameShape(QFrame.Shape.Box);
        frame.setFrameShadow(QFrame.Shadow.Sunken);
        frame.setLineWidth(1);
        frame.setMidLineWidth(0);
    }

    /**
     * Raised panel of width 1; unlike the etched border, the mid-line width is left as it was.
     */
    public static void applyOutsetBorderTo(QFrame frame)
    {
        frame.setFrameShape(QFrame.Shape.Panel);
        frame.setFrameShadow(QFrame.Shadow.Raised);
        frame.setLineWidth(1);
    }

    public static void applyInsetBorderTo(QFrame frame)
    {
        frame.setFrameShape(QFrame.Shape.Panel);
        frame.setFrameShadow(QFrame.Shadow.Sunken);
        frame.setLineWidth(1);
    }

    /**
     * The widget must already have a layout; the alignment is set on that layout, not on the
     * widget.
     */
    public static void applyCenterAlignmentTo(QWidget widget)
    {
        widget.layout().setAlignment(CENTER_ALIGNMENT);
    }

    public static void applyTopLeftAlignmentTo(QWidget widget)
    {
        widget.layout().setAlignment(TOP_LEFT_ALIGNMENT);
    }

    /**
     * A wrong context menu policy is only logged and the menu is still shown. An empty menu is
     * never shown.
     */
    public static void popupContextMenu(QMenu menu, QTableView table, QPoint point)
    {
        if (table.contextMenuPolicy() != Qt.ContextMenuPolicy.CustomContextMenu) {
            log.warn(table.objectName() + " has the wrong ContextMenuPolicy.  Expecting "
                    + '\"' + Qt.ContextMenuPolicy.CustomContextMenu + '\"' + " but was "
                    + table.contextMenuPolicy().name());
        }

        // Actions in the menu?
        if (!menu.actions().isEmpty()) {

            QPoint globalPoint = table.mapToGlobal(point);
          
            // Shift the menu below a visible, enabled horizontal header
            if (table.horizontalHeader().isEnabled() && table.horizontalHeader().isVisible()) {
            	// Adds the header's height in pixels to the y coordinate; a hidden or disabled
            	// header adds nothing.
            	globalPoint.setY(globalPoint.y() + table.horizontalHeader().height());
            }
 
            // pop it up!
            menu.popup(globalPoint);
        }
    }

    /**
     * Same as the table variant but with no header adjustment; point is mapped from the widget's
     * own coordinates.
     */
    public static void popupContextMenu(QMenu menu, QWidget widget, QPoint point)
    {
        // Actions in the menu?
        if (!menu.actions().isEmpty()) {
            menu.popup(widget.mapToGlobal(point));
        }
    }

    /**
     * Builds a DelegatingAction from the parent, the Browser singleton's action processor and the
     * given action, so the singleton must be available when this is called.
     */
    public static DelegatingAction createMenuItem(QWidget parent, BaseAction action)
    {
        return new DelegatingAction(parent, Browser.getInstance().getActionProcessor(), action);
    }

    /**
     * Offsets are half the size difference, rounded. Example: a main window 800 by 600 at (100,
     * 50) and a new window 400 by 300 give offsets 200 and 150, placing the new window at (300,
     * 200) at its own size. A larger new window gets negative offsets and extends past the main
     * window's top-left.
     */
    public static void centerWindowAgainstMainWindow(QMainWindow newWindow, QMainWindow mainWindow)
    {
        QPoint mainWindowPoint = mainWindow.pos();

        int x = Math.round(mainWindow.size().width() / 2f - newWindow.size().width() / 2f);
        int y = Math.round(mainWindow.size().height() / 2f - newWindow.size().height() / 2f);

        newWindow.setGeometry(mainWindowPoint.x() + x, mainWindowPoint.y() + y, newWindow.size().width(), newWindow.size().height());
    }
}
