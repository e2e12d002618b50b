/*
 * Converts Qt's sort order to the application's own SortOrder. Any other constant yields null, and
 * a null argument throws NullPointerException from the switch.
 */
package com.valtanix.browser.desktop;

import com.valtanix.common.sort.SortOrder;
import com.trolltech.qt.core.Qt;

public class QtSortOrderAdapter {

    public static SortOrder getSortOrder(Qt.SortOrder qtOrder) {
        switch (qtOrder) {
            case AscendingOrder:
                return SortOrder.ASCENDING;
            case DescendingOrder:
                return SortOrder.DESCENDING;
            default:
                return null;
        }
    }

}
