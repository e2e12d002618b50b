/*
 * Paints unread rows in bold. When bolding is enabled, the painter's font is copied, made bold if
 * the read role holds false, and installed before the styled delegate draws the cell; with doBold
 * false, cells are painted unchanged.
 */
package com.valtanix.browser.desktop.content;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;

/**
 * Item delegate that can paint unread rows in bold.
 */
public class ContentThreadPanelWidgetDelegate extends QStyledItemDelegate {

    private final boolean doBold;

    public ContentThreadPanelWidgetDelegate(QObject parent, boolean doBold) {
        super(parent);
        this.doBold = doBold;
    }

    @Override
    public void paint(QPainter p, QStyleOptionViewItem option, QModelIndex index) {
        if (doBold) {
            QFont f = new QFont(p.font());
            // The read role must hold a non-null Boolean here, because unboxing a null throws.
            f.setBold(!(Boolean) index.data(33)); // read role
            p.setFont(f);
        }
        super.paint(p, option, index);
    }
}
