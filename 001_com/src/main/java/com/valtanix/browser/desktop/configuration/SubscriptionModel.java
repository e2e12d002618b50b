/*
 * Holds newsgroup names as a one-column standard item model whose header text comes from the
 * configuration bundle. Its text in column 0 is aligned left and centered vertically.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Subscription;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QStandardItem;
import com.trolltech.qt.gui.QStandardItemModel;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionModel extends QStandardItemModel {
	private final ConfigurationWidget config;

	public SubscriptionModel(final QObject parent, ConfigurationWidget config) {
		// The model starts with 0 rows and 1 column, and its parent owns it.
		super(0, 1, parent);

		this.config = config;

		this.setHeaderData(0, Qt.Orientation.Horizontal, DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "name"));
	}

	/**
	 * Builds a single-item row from the subscription's newsgroup name and passes it to the
	 * inherited list-based appendRow; the item cannot be edited.
	 */
	public void appendRow(Subscription subscription) {
		final List<QStandardItem> row = new ArrayList<QStandardItem>();
		
		QStandardItem item = new QStandardItem(subscription.getNewsgroupName());
		item.setEditable(false);
		row.add(item);
		
		this.appendRow(row);
	}

	@Override
	public Object data(QModelIndex index, int role) {
		// 7 is the text alignment role
		if (role == 7) {
			// For role 7, only column 0 returns the vertical-center flag without a horizontal
			// flag, so the text is left-aligned. Other columns fall through to the base class.
			int col = index.column();

			switch (col) {
			case 0:
				// Left align and center vertically
				return Qt.AlignmentFlag.AlignVCenter.value();
			}
		}

		// All other roles use the standard item data, which includes the display text read by
		// NewsgroupsPanel.
		return super.data(index, role);
	}
}
