/*
 * Lays out child items left to right in rows, wrapping to a new row when the next item would pass
 * the right edge of the given rectangle. Items are kept in insertion order in a list, which Qt
 * reads and edits through count, itemAt and takeAt. setGeometry and heightForWidth run the same
 * placement pass in doLayout. The first positions each item at its size hint, and the second only
 * measures the resulting height, so height-for-width answers follow the same wrapping rule. A
 * negative spacing value defers to the parent's style or layout spacing.
 */
package com.valtanix.browser.desktop.util;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QLayoutItem;
import com.trolltech.qt.gui.QLayoutItemInterface;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Java Implementation of Flow Layout.
 * 
 */
public class QtTranslatedExampleFlowLayout extends QLayout
{
	
	/**
	 * Items in the order they were added, which is also the order they are placed along the rows.
	 */
	List<QLayoutItemInterface> itemList = new ArrayList<QLayoutItemInterface>();
    /**
     * Horizontal gap between items; a negative value means the gap is taken from the parent
     * through smartSpacing.
     */
    int m_hSpace;
    int m_vSpace;
 
    /**
     * Passing the parent to super attaches this layout to that widget, and the same margin is
     * applied to all four sides.
     */
    public QtTranslatedExampleFlowLayout(QWidget parent, int margin, int hSpacing, int vSpacing)
    {
        super(parent);
        m_hSpace = hSpacing;
        m_vSpace = vSpacing;
        this.setContentsMargins(margin, margin, margin, margin);
    }
 
    /**
     * Builds a layout with no parent, so smartSpacing returns -1 until the layout is placed in a
     * widget or another layout.
     */
    public QtTranslatedExampleFlowLayout(int margin, int hSpacing, int vSpacing)
    {
        m_hSpace = hSpacing;
        m_vSpace = vSpacing;
        this.setContentsMargins(margin, margin, margin, margin);
    }

    
    public void disposed()
    {
    	itemList.clear();
    }

    public void addItem(QLayoutItem item)
    {
        itemList.add(item);
    }

    /**
     * Returns the configured gap when it is zero or more. Otherwise it returns the metric from
     * smartSpacing, which may itself be -1 and is then resolved per item in doLayout.
     */
    public int horizontalSpacing()
    {
        if (m_hSpace >= 0) {
        	return m_hSpace;
        } else {
        	return smartSpacing(QStyle.PixelMetric.PM_LayoutHorizontalSpacing);
        }
    }

    public int verticalSpacing()
    {
    	if (m_vSpace >= 0) {
    		return m_vSpace;
        } else {
        	return smartSpacing(QStyle.PixelMetric.PM_LayoutVerticalSpacing);
        }
    }

    public int count()
    {
        return itemList.size();
    }

    /**
     * Out-of-range indexes yield null rather than throwing, so callers can probe indexes until
     * they get null.
     */
    public QLayoutItemInterface itemAt(int index)
    {
        if (index >= 0 && index < itemList.size()) {
            return itemList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Removes and returns the item, shifting later items down one index; an out-of-range index
     * returns null and leaves the list untouched.
     */
    public QLayoutItemInterface takeAt(int index)
    {
    	if (index >= 0 && index < itemList.size()) {
    		return itemList.remove(index);
    	} else {
    		return null;
    	}
    }

    public boolean hasHeightForWidth()
    {
        return true;
    }

    /**
     * Runs a measuring pass on a zero-height rectangle of the given width, so no item is moved.
     * Example: width 100, three items 40 wide and 20 tall, spacing 10 and 5. The first two items
     * fit, leaving x at 100. The third reaches 140, past right() 99, so it wraps, and the height
     * is 20 + 5 + 20 = 45.
     */
    public int heightForWidth(int width)
    {
        int height = doLayout(new QRect(0, 0, width, 0), true);
        return height;
    }

    /**
     * Stores the rectangle in the base layout first, then places every item within it.
     */
    public void setGeometry(QRect rect)
    {
        super.setGeometry(rect);
        doLayout(rect, false);
    }

    public QSize sizeHint()
    {
        return minimumSize();
    }

    public QSize minimumSize()
    {
        for (QLayoutItemInterface item : itemList)
        {
        }
        // Derived only from margin(), which returns 0, so this reports a 0 by 0 size whatever the
        // items are.
        return new QSize(2*margin(), 2*margin());
    }

    public int margin()
    {
        return 0; // Only margins of zero are supported
    }

    /**
     * Walks the items in order, keeping a cursor (x, y) and the tallest height on the current row.
     * With testOnly false, each item is positioned at its size hint. In either mode it returns the
     * total height used from the top of rect.
     */
    public int doLayout(QRect rect, boolean testOnly)
    {
    	int left = 0;
    	int top = 0;
    	int right = 0;
    	int bottom = 0;
    	
        QRect effectiveRect = rect.adjusted(left, top, -right, -bottom);
        int x = effectiveRect.x();
        int y = effectiveRect.y();
        int lineHeight = 0;
 
        for (QLayoutItemInterface item : itemList)
        {
            QWidget wid = item.widget();
 
            int spaceX = horizontalSpacing();
            // When spacing still resolves to -1, the style of the item's own widget supplies the
            // push-button-to-push-button spacing.
            if (spaceX == -1)
                spaceX = wid.style().layoutSpacing(QSizePolicy.ControlType.PushButton, QSizePolicy.ControlType.PushButton, Qt.Orientation.Horizontal);
            int spaceY = verticalSpacing();
            if (spaceY == -1)
                spaceY = wid.style().layoutSpacing(QSizePolicy.ControlType.PushButton, QSizePolicy.ControlType.PushButton, Qt.Orientation.Vertical);
 
            int nextX = x + item.sizeHint().width() + spaceX;
            // The lineHeight > 0 test keeps the first item of a row on that row even when it alone
            // is wider than the rectangle, so an oversized item never leaves an empty row above
            // it.
            if (nextX - spaceX > effectiveRect.right() && lineHeight > 0) {
                x = effectiveRect.x();
                y = y + lineHeight + spaceY;
                nextX = x + item.sizeHint().width() + spaceX;
                lineHeight = 0;
            }
 
            if (!testOnly) // Only set geometry on real runs
                item.setGeometry(new QRect(new QPoint(x, y), item.sizeHint()));
 
            x = nextX;
            lineHeight = Math.max(lineHeight, item.sizeHint().height());
        }
        // Height runs from rect's top to the bottom of the last row; bottom is zero here, so it
        // adds nothing.
        return y + lineHeight - rect.y() + bottom;
    }

    /**
     * Resolves spacing from the parent: a widget parent gives its style's pixel metric, a layout
     * parent gives its widgetSpacing, and no parent gives -1.
     */
    public int smartSpacing(QStyle.PixelMetric pm)
    {
        QObject parent = this.parent();
        if (parent == null) {
            return -1;
        } else if (parent.isWidgetType()) {
            QWidget pw = (QWidget) parent;
            return pw.style().pixelMetric(pm);
        } else {
            return ((QLayout) parent).widgetSpacing();
        }
    }
    
    /**
     * Same as the QLayoutItem overload; both append to the end of the list.
     */
    @Override
    public void addItem(QLayoutItemInterface item) {
    	itemList.add(item);
    }
}
