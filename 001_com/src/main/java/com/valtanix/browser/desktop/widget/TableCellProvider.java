/*
 * Abstract base that builds frames for table cells and caches one frame per data object, keyed
 * through the data's equals and hashCode. Subclasses supply createTableCell and
 * createEditorForTableCell. createFrame returns the cached frame, or builds and caches a new one
 * when none is cached or the cached frame's native widget is gone. Once connectSignals has been
 * called, the model's layoutChanged signal empties the cache, and disposal disconnects it.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractTableModel;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class TableCellProvider<DataT extends Object, CellT extends QFrame> extends QObject implements FrameProvider<DataT>, SignalManager {	
	private static final Logger log = Logger.getLogger(TableCellProvider.class);
	
	protected final QAbstractTableModel model;

    /**
     * Data objects that are equal share one cell, and HashMap also accepts a null key.
     */
    private final Map<DataT, CellT> cellCache;

    
    public TableCellProvider(QAbstractTableModel model) {
    	super();
        this.model = model;
        this.cellCache = new HashMap<DataT, CellT>();
    }
    
	/* (non-Javadoc)
	 * @see com.valtanix.browser.desktop.widget.SignalManager#connectSignals()
	 */
	@Override
	public void connectSignals() {
		// The slot is named by string, so renaming clearCellCache breaks this connection at
		// runtime.
		model.layoutChanged.connect(this, "clearCellCache()");
	}

	/* (non-Javadoc)
	 * @see com.valtanix.browser.desktop.widget.SignalManager#disconnectSignals()
	 */
	@Override
	public void disconnectSignals() {
		model.layoutChanged.disconnect(this, "clearCellCache()");
	}

	@Override
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}

	/* (non-Javadoc)
	 * @see com.valtanix.browser.desktop.widget.FrameProvider#createFrame(java.lang.Object, com.trolltech.qt.gui.QStyleOptionViewItem, com.trolltech.qt.core.QModelIndex)
	 */
	@Override
	public final CellT createFrame(DataT data, QStyleOptionViewItem option,
			QModelIndex index) {
		CellT cell = cellCache.get(data);
		
		try {

			// A null native pointer means the Qt object behind the cached Java wrapper has been
			// deleted, so the wrapper is replaced.
			if (cell == null || cell.nativePointer() == null) {
				cell = createTableCell(data, option, index);
				cellCache.put(data, cell);
			}

		} catch (RuntimeException e) {
			// The error is logged and then rethrown, so the caller still sees the failure.
			log.error("Exception in native code", e);
			throw e;
		}
		
		return cell;
	}

	/* (non-Javadoc)
	 * @see com.valtanix.browser.desktop.widget.FrameProvider#getCachedFrame(java.lang.Object, com.trolltech.qt.gui.QStyleOptionViewItem, com.trolltech.qt.core.QModelIndex)
	 */
	@Override
	public final CellT getCachedFrame(DataT data,
			QStyleOptionViewItem option, QModelIndex index) {
		// Only reads the cache; it returns null when nothing is cached and never builds a cell.
		return cellCache.get(data);
	}

	public abstract CellT createTableCell(DataT data,
			QStyleOptionViewItem option, QModelIndex index);
	
	public final QFrame createEditor(QWidget parent, DataT data,
			QStyleOptionViewItem option, QModelIndex index) 
	{		
		QFrame editor = null;

		try {

			// Editors are never cached, so each call creates a new one.
			editor = createEditorForTableCell(parent, data, option, index);

		} catch (RuntimeException e) {
			log.error("Exception in native code", e);
			throw e;
		}
		
		return editor;
	}
	
	public abstract CellT createEditorForTableCell(QWidget parent,
			DataT data, QStyleOptionViewItem option, QModelIndex index);

	public CellT getRelatedCell(DataT data) {
		return cellCache.get(data);
	}
	
	public void clearCellCache() {
        cellCache.clear();
    }

}
