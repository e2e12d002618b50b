package com.valtanix.browser.desktop.content;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;

/**
 * Draws unfetched items in bold by copying the option's font before changing it.
 */
public class GroupDelegate extends QStyledItemDelegate {
	public GroupDelegate(QObject parent) {
		super(parent);
	}

	@Override
	public void paint(QPainter painter, QStyleOptionViewItem option,
			QModelIndex index) {
		QStyleOptionViewItem opt = new QStyleOptionViewItem(option);
		QFont font = new QFont(opt.font());
		// Role 33 tells whether the item has been fetched; unfetched items are bold
		font.setBold(!(Boolean) index.data(33));
		opt.setFont(font);
		painter.setFont(font);
		
		super.paint(painter, opt, index);
	}
}
