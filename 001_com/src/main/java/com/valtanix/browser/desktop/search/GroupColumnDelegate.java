/*
 * Draws a table cell's newsgroup names as a comma-separated list, underlines the name under the
 * mouse in blue, and opens a newsgroup when its name is clicked. The owning widget must be a
 * SearchWidget, because every method casts parent to it. That widget is expected to forward mouse
 * events to mouseEnteredCell, mouseMoved, mouseLeftColumn and mouseClicked. These update mouseRow
 * and mousePosition and emit dataChanged for the tracked row in column 6, so the view repaints
 * that cell through paint. Both paint and mouseClicked lay the names out from the same starting x
 * and advance by the same text widths, so click areas line up with the drawn text.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.content.search.SearchResult;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QWidget;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class GroupColumnDelegate extends QStyledItemDelegate {

    private static final Logger log = Logger.getLogger(GroupColumnDelegate.class);

    /**
     * Kept so that each method can reach the SearchWidget's results table and model.
     */
    private final QWidget parent;

    /**
     * Pixel inset added to the column's left edge in both paint and mouseClicked; changing it in
     * one place keeps the drawing and the hit test in step.
     */
    private final int LEFT_MARGIN = 5;

    /**
     * Row currently under the mouse, or -1 when none; only this row gets the hover highlight.
     */
    private int mouseRow = -1;
    /**
     * Last position passed to mouseMoved, compared on x only against the column's viewport
     * position; it is null until the first move.
     */
    private QPoint mousePosition;

    public GroupColumnDelegate(QWidget parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        // The selection background is filled first so that the text drawn afterwards stays on top
        // of it.
        if (option.state().isSet(QStyle.StateFlag.State_Selected)) {
            painter.fillRect(option.rect(), option.palette().highlight());
        }
        painter.setFont(option.font());
        painter.setPen(painter.pen());
        QFontMetrics fontMetrics = option.fontMetrics();

        SearchWidget searchWidget = (SearchWidget) parent;
        QTableWidget searchResultsTable = searchWidget.getSearchResultsTable();
        // The x starts at the column's viewport position plus the margin, and the y centres one
        // text line in the row: with a rect top of 100, height 24 and font height 14, the top
        // becomes 100 + (24 - 14) / 2 = 105.
        QRect bounds = new QRect(LEFT_MARGIN + searchResultsTable.columnViewportPosition(6),
                option.rect().top() + ((option.rect().height() - fontMetrics.height()) / 2), option.rect().width(),
                option.rect().height());

        // Data role 33 carries the SearchResult; when it is null only the selection background is
        // painted.
        SearchResult searchResult = (SearchResult) index.data(33);

        if (searchResult != null) {
            Iterator<String> it = searchResult.getNewsgroups().iterator();
            while (it.hasNext()) {
                String newsgroupName = it.next();
                // Only the x range of this name is tested, and the mouseRow check stands in for
                // the vertical test; both ends of the name's span count as inside.
                boolean mouseIsOverNewsgroup = mouseRow == index.row()
                        && mousePosition != null
                        && bounds.left() <= mousePosition.x()
                        && mousePosition.x() <= bounds.left()
                                + (fontMetrics.width(newsgroupName));

                // The previous pen is saved so that only the hovered name is drawn in blue.
                QPen oldPen = null;
                if (mouseIsOverNewsgroup) {
                    QFont qFont = new QFont(option.font());
                    qFont.setUnderline(true);
                    painter.setFont(qFont);
                    oldPen = painter.pen();
                    QPen existingPen = new QPen(oldPen);
                    existingPen.setColor(QColor.blue);
                    painter.setPen(existingPen);
                }
                painter.drawText(bounds, Qt.AlignmentFlag.AlignLeft.value(), newsgroupName);
                // The left edge moves past the name so the next piece of text follows it;
                // mouseClicked advances by the same width.
                bounds.setLeft(bounds.left() + fontMetrics.width(newsgroupName));
                if (mouseIsOverNewsgroup) {
                    painter.setFont(option.font());
                    painter.setPen(oldPen);
                }

                // A separator goes only between names, never after the last one.
                if (it.hasNext()) {
                    painter.drawText(bounds, Qt.AlignmentFlag.AlignLeft.value(), ", ");
                    bounds.setLeft(bounds.left() + fontMetrics.width(", "));
                }
            }
        }
    }

    /**
     * When the mouse enters a different row, the old row is repainted to drop its underline and
     * the new row is repainted to show one; re-entering the same row does nothing.
     */
    public void mouseEnteredCell(int row) {
        if (row != mouseRow) {
            SearchWidget searchWidget = (SearchWidget) parent;
            QAbstractItemModel model = searchWidget.getModel();
            if (mouseRow != -1) {
                QModelIndex index = model.index(mouseRow, 6);
                model.dataChanged.emit(index, index);
            }
            mouseRow = row;
            QModelIndex index = model.index(mouseRow, 6);
            model.dataChanged.emit(index, index);
        }
    }

    /**
     * Repaints the last hovered cell and resets mouseRow, so paint stops underlining any name.
     */
    public void mouseLeftColumn() {
        if (mouseRow != -1) {
            SearchWidget searchWidget = (SearchWidget) parent;
            QAbstractItemModel model = searchWidget.getModel();
            QModelIndex index = model.index(mouseRow, 6);
            model.dataChanged.emit(index, index);
            mouseRow = -1;
        }
    }

    /**
     * Stores the position and repaints the hovered cell so the underline follows the pointer from
     * name to name; nothing is repainted while no row is tracked.
     */
    public void mouseMoved(QPoint pos) {
        mousePosition = pos;
        if (mouseRow != -1) {
            SearchWidget searchWidget = (SearchWidget) parent;
            QAbstractItemModel model = searchWidget.getModel();
            QModelIndex index = model.index(mouseRow, 6);
            model.dataChanged.emit(index, index);
        }
    }

    /**
     * Walks the same layout as paint and opens every name whose x range contains the stored
     * mousePosition. For example, with a start of 105 and a name 60 wide, the range is 105 to 165,
     * and the next name starts at 165 plus the width of ", ".
     */
    public void mouseClicked(QModelIndex index, QPoint pos) {
        SearchResult searchResult = (SearchResult) index.data(33);
        Iterator<String> it = searchResult.getNewsgroups().iterator();
        SearchWidget searchWidget = (SearchWidget) parent;
        QTableWidget searchResultsTable = searchWidget.getSearchResultsTable();
        QFontMetrics fontMetrics = searchResultsTable.fontMetrics();
        int start = LEFT_MARGIN + searchResultsTable.columnViewportPosition(6);
        while (it.hasNext()) {
            String newsgroupName = it.next();
            int end = start + fontMetrics.width(newsgroupName);
            if (mousePosition != null && start <= mousePosition.x() && mousePosition.x() <= end) {
                new OpenNewsgroupAction(BrowserMainWindow.getActiveMainWindow(), newsgroupName).execute();
            }
            // Skips the separator width, matching what paint draws between names.
            start = end + fontMetrics.width(", ");
        }
    }

}
