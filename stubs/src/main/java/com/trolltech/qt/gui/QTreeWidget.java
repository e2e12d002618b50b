// Stand-in for Qt Jambi 4 (headless, see README): QTreeWidget.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QModelIndex;

/** A tree view over its own model of QTreeWidgetItems (first column). */
public class QTreeWidget extends QTreeView {

	public final Signal2<QTreeWidgetItem, Integer> itemActivated = new Signal2<QTreeWidgetItem, Integer>();

	private final List<QTreeWidgetItem> topLevelItems = new ArrayList<QTreeWidgetItem>();
	private final ItemModel itemModel = new ItemModel();

	public QTreeWidget(QWidget parent) {
		super(parent);
		setModel(itemModel);
		activated.connect(this, "emitItemActivated(QModelIndex)");
	}

	public QTreeWidget() {
		this(null);
	}

	@SuppressWarnings("unused")
	private void emitItemActivated(QModelIndex index) {
		itemActivated.emit((QTreeWidgetItem) itemModel.indexToValue(index), index.column());
	}

	public void addTopLevelItem(QTreeWidgetItem item) {
		topLevelItems.add(item);
		// Only this item is tied to the tree, so children added to it earlier keep no tree and
		// their later changes reach no view; in Qt the whole subtree joins the tree.
		item.tree = this;
		itemsChanged();
	}

	public QTreeWidgetItem topLevelItem(int index) {
		return index < 0 || index >= topLevelItems.size() ? null : topLevelItems.get(index);
	}

	public int topLevelItemCount() { return topLevelItems.size(); }

	/** Removes all items; selection and current item go with them. */
	public void clear() {
		itemModel.reset(topLevelItems);
	}

	public List<QTreeWidgetItem> selectedItems() {
		List<QTreeWidgetItem> items = new ArrayList<QTreeWidgetItem>();
		for (QModelIndex index : selectionModel().selectedIndexes()) {
			QTreeWidgetItem item = (QTreeWidgetItem) itemModel.indexToValue(index);
			if (!items.contains(item))
				items.add(item);
		}
		return items;
	}

	void itemsChanged() {
		itemModel.layoutChanged.emit();
	}

	private class ItemModel extends QTreeModel {

		void reset(List<QTreeWidgetItem> items) {
			beginResetModel();
			items.clear();
			endResetModel();
		}

		@Override
		public Object child(Object parent, int index) {
			return parent == null ? topLevelItem(index) : ((QTreeWidgetItem) parent).child(index);
		}

		@Override
		public int childCount(Object parent) {
			return parent == null ? topLevelItems.size() : ((QTreeWidgetItem) parent).childCount();
		}

		@Override
		public String text(Object value) {
			return value == null ? null : ((QTreeWidgetItem) value).text(0);
		}

		@Override
		public Object data(Object value, int role) {
			return value == null ? null : ((QTreeWidgetItem) value).data(0, role);
		}
	}
}
