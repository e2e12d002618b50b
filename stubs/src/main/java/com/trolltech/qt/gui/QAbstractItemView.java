// Stand-in for Qt Jambi 4 (headless, see README): QAbstractItemView.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/** Keeps its model, selection model, delegates and view settings; rows are laid out top to bottom, nothing is drawn. */
public abstract class QAbstractItemView extends QAbstractScrollArea {

	public enum EditTrigger implements QtEnumerator {
		NoEditTriggers(0), CurrentChanged(1), DoubleClicked(2), SelectedClicked(4), EditKeyPressed(8), AnyKeyPressed(16), AllEditTriggers(31);
		private final int value;
		EditTrigger(int value) { this.value = value; }
		public int value() { return value; }
	}

	public static class EditTriggers extends QFlags<EditTrigger> {
		public EditTriggers(EditTrigger... args) { super(args); }
	}

	public enum SelectionBehavior implements QtEnumerator {
		SelectItems(0), SelectRows(1), SelectColumns(2);
		private final int value;
		SelectionBehavior(int value) { this.value = value; }
		public int value() { return value; }
	}

	public enum SelectionMode implements QtEnumerator {
		NoSelection(0), SingleSelection(1), MultiSelection(2), ExtendedSelection(3), ContiguousSelection(4);
		private final int value;
		SelectionMode(int value) { this.value = value; }
		public int value() { return value; }
	}

	public final Signal1<QModelIndex> activated = new Signal1<QModelIndex>();
	public final Signal1<QModelIndex> clicked = new Signal1<QModelIndex>();
	public final Signal1<QModelIndex> doubleClicked = new Signal1<QModelIndex>();

	private QAbstractItemModel model;
	private QItemSelectionModel selectionModel;
	private QAbstractItemDelegate itemDelegate;
	private final Map<Integer, QAbstractItemDelegate> columnDelegates = new HashMap<Integer, QAbstractItemDelegate>();
	private boolean alternatingRowColors;
	private boolean autoScroll = true;
	private EditTriggers editTriggers = new EditTriggers(EditTrigger.DoubleClicked, EditTrigger.EditKeyPressed);
	private SelectionBehavior selectionBehavior = SelectionBehavior.SelectItems;
	private SelectionMode selectionMode = SelectionMode.SingleSelection;
	private Qt.TextElideMode textElideMode = Qt.TextElideMode.ElideRight;

	public QAbstractItemView(QWidget parent) {
		super(parent);
	}

	public QAbstractItemView() {
		this(null);
	}

	public QAbstractItemModel model() { return model; }

	/** As in Qt, a new selection model is made for the new model. */
	public void setModel(QAbstractItemModel model) {
		this.model = model;
		this.selectionModel = model == null ? null : new QItemSelectionModel(model, this);
	}

	public QItemSelectionModel selectionModel() { return selectionModel; }

	/** As in Qt, a selection model for another model is refused. */
	public void setSelectionModel(QItemSelectionModel selectionModel) {
		if (selectionModel != null && selectionModel.model() != model)
			return;
		this.selectionModel = selectionModel;
	}

	public QModelIndex currentIndex() {
		return selectionModel == null ? null : selectionModel.currentIndex();
	}

	public void setCurrentIndex(QModelIndex index) {
		// Here the selection mode is ignored and the index is always cleared and selected, whereas
		// Qt with NoSelection only moves the current index; SelectColumns also adds no Columns
		// flag here, unlike Qt.
		if (selectionModel != null)
			selectionModel.setCurrentIndex(index, selectionBehavior == SelectionBehavior.SelectRows
					? new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect, QItemSelectionModel.SelectionFlag.Rows)
					: new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
	}

	/** The index under a viewport point: rows stacked by rowHeightAt, columns side by side by the header's section sizes. */
	public QModelIndex indexAt(QPoint point) {
		if (model == null || point.y() < 0 || point.x() < 0)
			return null;
		List<QModelIndex> rows = visibleRows();
		// Counting starts at the top row with no scroll offset, whereas Qt's indexAt takes the
		// scrolled position into account.
		int y = 0;
		for (int i = 0; i < rows.size(); i++) {
			y += rowHeightAt(i);
			if (point.y() < y) {
				QModelIndex row = rows.get(i);
				QHeaderView header = columnHeader();
				int column = 0;
				if (header != null) {
					int x = 0;
					for (column = 0; column < header.count() && point.x() >= (x += header.sectionSize(column)); column++) {
					}
					if (column >= header.count())
						return null;
				}
				return model.index(row.row(), column, row.parent());
			}
		}
		return null;
	}

	/** Rows in display order (column 0); a tree adds the children of expanded rows. */
	protected List<QModelIndex> visibleRows() {
		List<QModelIndex> rows = new ArrayList<QModelIndex>();
		addRows(rows, null);
		return rows;
	}

	void addRows(List<QModelIndex> rows, QModelIndex parent) {
		for (int r = 0; r < model.rowCount(parent); r++)
			rows.add(model.index(r, 0, parent));
	}

	/**
	 * Every row is a fixed 20 pixels high in this stub, whereas Qt views size rows from the
	 * delegate's size hints or their header.
	 */
	protected int rowHeightAt(int visualRow) { return 20; }

	protected QHeaderView columnHeader() { return null; }

	public QAbstractItemDelegate itemDelegate() { return itemDelegate; }

	public void setItemDelegate(QAbstractItemDelegate delegate) { this.itemDelegate = delegate; }

	public QAbstractItemDelegate itemDelegateForColumn(int column) { return columnDelegates.get(column); }

	public void setItemDelegateForColumn(int column, QAbstractItemDelegate delegate) { columnDelegates.put(column, delegate); }

	public boolean alternatingRowColors() { return alternatingRowColors; }

	public void setAlternatingRowColors(boolean enable) { this.alternatingRowColors = enable; }

	public boolean hasAutoScroll() { return autoScroll; }

	public void setAutoScroll(boolean enable) { this.autoScroll = enable; }

	public EditTriggers editTriggers() { return editTriggers; }

	public void setEditTriggers(EditTrigger... triggers) { this.editTriggers = new EditTriggers(triggers); }

	public void setEditTriggers(EditTriggers triggers) { this.editTriggers = triggers; }

	public SelectionBehavior selectionBehavior() { return selectionBehavior; }

	public void setSelectionBehavior(SelectionBehavior behavior) { this.selectionBehavior = behavior; }

	public SelectionMode selectionMode() { return selectionMode; }

	public void setSelectionMode(SelectionMode mode) { this.selectionMode = mode; }

	public Qt.TextElideMode textElideMode() { return textElideMode; }

	public void setTextElideMode(Qt.TextElideMode mode) { this.textElideMode = mode; }
}
