// Stand-in for Qt Jambi 4 (headless, see README): QComboBox. Its items live in its model, as in Qt.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;

public class QComboBox extends QWidget {
	public final Signal1<Integer> currentIndexChanged = new Signal1<Integer>();
	public final Signal1<String> currentStringChanged = new Signal1<String>();
	public final Signal1<String> editTextChanged = new Signal1<String>();

	private final ItemModel model = new ItemModel(this);
	private int current = -1;
	private QLineEdit lineEdit;
	private QCompleter completer;
	private boolean duplicatesEnabled;

	public QComboBox() {
		this(null);
	}

	public QComboBox(QWidget parent) {
		super(parent);
	}

	public void addItem(String text) {
		insertItem(count(), null, text, null);
	}

	public void addItem(QIcon icon, String text) {
		insertItem(count(), icon, text, null);
	}

	public void addItem(String text, Object userData) {
		insertItem(count(), null, text, userData);
	}

	public void insertItem(int index, String text) {
		insertItem(index, null, text, null);
	}

	/** As in Qt: the first item of an empty combo becomes current; an insert before the current item moves it. */
	private void insertItem(int index, QIcon icon, String text, Object userData) {
		index = Math.max(0, Math.min(index, count()));
		model.insert(index, new Object[] { text, icon, userData });
		if (count() == 1 && current < 0)
			setCurrentIndex(0);
		else if (current >= index) {
			current++;
			emitCurrentChanged();
		}
	}

	/** As in Qt: removing the current item makes the item now at that place (or the last one) current. */
	public void removeItem(int index) {
		if (index < 0 || index >= count())
			return;
		model.remove(index);
		if (index == current) {
			current = -1;
			if (count() > 0) {
				setCurrentIndex(Math.min(count() - 1, index));
				return;
			}
		} else if (index < current)
			current--;
		else
			return;
		if (lineEdit != null)
			lineEdit.setText(itemText(current));
		emitCurrentChanged();
	}

	public void clear() {
		model.clear();
		if (lineEdit != null)
			lineEdit.setText("");
		if (current != -1) {
			current = -1;
			emitCurrentChanged();
		}
	}

	public int count() {
		return model.items.size();
	}

	public int currentIndex() {
		return current;
	}

	public void setCurrentIndex(int index) {
		if (index < 0 || index >= count())
			index = -1;
		boolean changed = index != current;
		current = index;
		if (lineEdit != null)
			lineEdit.setText(itemText(index));
		if (changed)
			emitCurrentChanged();
	}

	private void emitCurrentChanged() {
		currentIndexChanged.emit(current);
		currentStringChanged.emit(itemText(current));
	}

	/** The line edit's text for an editable combo, else the current item's text. */
	public String currentText() {
		if (lineEdit != null)
			return lineEdit.text();
		return itemText(current);
	}

	public String itemText(int index) {
		return index >= 0 && index < count() ? (String) model.items.get(index)[0] : "";
	}

	/**
	 * Unlike Qt, which sets the text through the model, this writes it straight into the item
	 * array, so the model signals no change; setItemIcon does the same.
	 */
	public void setItemText(int index, String text) {
		if (index < 0 || index >= count())
			return;
		model.items.get(index)[0] = text;
		if (index == current && lineEdit != null)
			lineEdit.setText(text);
	}

	public void setItemIcon(int index, QIcon icon) {
		if (index >= 0 && index < count())
			model.items.get(index)[1] = icon;
	}

	/** Exact, case-sensitive match, as Qt's default flags. */
	public int findText(String text) {
		for (int i = 0; i < count(); i++)
			if (itemText(i).equals(text))
				return i;
		return -1;
	}

	public void setEditable(boolean editable) {
		if (editable && lineEdit == null) {
			lineEdit = new QLineEdit(this);
			lineEdit.textChanged.connect(editTextChanged);
			lineEdit.setText(itemText(current));
		} else if (!editable && lineEdit != null) {
			lineEdit.dispose();
			lineEdit = null;
		}
	}

	public QLineEdit lineEdit() {
		return lineEdit;
	}

	public void setEditText(String text) {
		if (lineEdit != null)
			lineEdit.setText(text);
	}

	/**
	 * Qt gives the completer to the line edit of an editable combo; here it is only kept, so
	 * typing never completes anything.
	 */
	public void setCompleter(QCompleter completer) {
		this.completer = completer;
	}

	/**
	 * The flag is only stored and nothing reads it; in Qt it decides whether text typed into an
	 * editable combo may add an item that already exists.
	 */
	public void setDuplicatesEnabled(boolean enable) {
		duplicatesEnabled = enable;
	}

	public QAbstractItemModel model() {
		return model;
	}

	/** One column; each item is { text, icon, user data } for the display, decoration and user roles. */
	private static final class ItemModel extends QAbstractItemModel {
		final List<Object[]> items = new ArrayList<Object[]>();

		ItemModel(QObject parent) {
			super(parent);
		}

		void insert(int row, Object[] item) {
			beginInsertRows(null, row, row);
			items.add(row, item);
			endInsertRows();
		}

		void remove(int row) {
			beginRemoveRows(null, row, row);
			items.remove(row);
			endRemoveRows();
		}

		void clear() {
			beginResetModel();
			items.clear();
			endResetModel();
		}

		@Override
		public int rowCount(QModelIndex parent) {
			return parent == null ? items.size() : 0;
		}

		@Override
		public int columnCount(QModelIndex parent) {
			return parent == null ? 1 : 0;
		}

		@Override
		public QModelIndex index(int row, int column, QModelIndex parent) {
			return parent == null && column == 0 && row >= 0 && row < items.size() ? createIndex(row, column) : null;
		}

		@Override
		public QModelIndex parent(QModelIndex child) {
			return null;
		}

		@Override
		public Object data(QModelIndex index, int role) {
			if (index == null || index.row() >= items.size())
				return null;
			Object[] item = items.get(index.row());
			switch (role) {
			case Qt.ItemDataRole.DisplayRole:
			case Qt.ItemDataRole.EditRole:
				return item[0];
			case Qt.ItemDataRole.DecorationRole:
				return item[1];
			case Qt.ItemDataRole.UserRole:
				return item[2];
			default:
				return null;
			}
		}
	}
}
