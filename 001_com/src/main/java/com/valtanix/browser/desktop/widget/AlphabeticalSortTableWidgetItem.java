/*
 * Table cell item that sorts case-insensitively after removing every character other than ASCII
 * letters and digits, so "a-b" and "AB" compare equal and neither sorts first.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.gui.QTableWidgetItem;

public class AlphabeticalSortTableWidgetItem extends QTableWidgetItem {

    public boolean operator_less(QTableWidgetItem other) {
        String original = this.text();
        String other_text = other.text();
        original = original.replaceAll("[^a-zA-Z0-9]", "");
        other_text = other_text.replaceAll("[^a-zA-Z0-9]", "");
        if (original.compareToIgnoreCase(other_text) >= 0) {
            return false;
        } else {
            return true;
        }
    }

}
