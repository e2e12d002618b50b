/*
 * Table cell item that sorts by a stored long instead of by text when both items are of this type;
 * against any other item it uses the default text comparison.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.gui.QTableWidgetItem;

public class NumericalSortTableWidgetItem extends QTableWidgetItem {

    private long longValue;

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public boolean operator_less(QTableWidgetItem other) {
        if (!(other instanceof NumericalSortTableWidgetItem)) {
            return super.operator_less(other);
        } else {
            NumericalSortTableWidgetItem item = (NumericalSortTableWidgetItem) other;
            // Strictly less: 3 versus 7 is true, 5 versus 5 is false. An item whose value was
            // never set compares as 0.
            if (item.getLongValue() > getLongValue()) {
                return true;
            } else {
                return false;
            }
        }
    }

}
