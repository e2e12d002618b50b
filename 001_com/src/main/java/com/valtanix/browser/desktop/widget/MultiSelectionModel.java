/*
 * Selection model that turns Qt's selection notifications into three row-level signals.
 * rowSelected fires whenever the selection settles on exactly one row, and that row is remembered
 * as the anchor. When the current row changes while several rows are selected, Ctrl emits
 * rowCherryPicked with the new current row, and Shift emits rowsSelected with the remembered
 * anchor. Both carry the full list of selected rows.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelection;
import com.trolltech.qt.gui.QItemSelectionModel;

import java.util.List;

public class MultiSelectionModel extends QItemSelectionModel {
    
    public final QSignalEmitter.Signal1<QModelIndex> rowSelected = new QSignalEmitter.Signal1<QModelIndex>();

    public final QSignalEmitter.Signal2<QModelIndex, List<QModelIndex>> rowCherryPicked = new QSignalEmitter.Signal2<QModelIndex, List<QModelIndex>>();    
    
    public final QSignalEmitter.Signal2<QModelIndex, List<QModelIndex>> rowsSelected = new QSignalEmitter.Signal2<QModelIndex, List<QModelIndex>>();   
    
    /**
     * Written only when exactly one row is selected and read only for Shift selection. It stays
     * null until a single row has been selected, so a Shift range made before that reports a null
     * anchor.
     */
    private QModelIndex initiallySelectedIndex;
    
    public MultiSelectionModel(QAbstractItemModel model, QObject parent) {
        super(model, parent);
        // Wire up the row selection listeners
        selectionChanged.connect(this, "onSelectionChanged(QItemSelection, QItemSelection)");
        currentRowChanged.connect(this, "onCurrentRowChanged(QModelIndex, QModelIndex)");  
        
    }       
    
    @SuppressWarnings("unused")
    private void onSelectionChanged(QItemSelection selected, QItemSelection deselected) {

        // selectedRows() counts whole selected rows, so clicking one row in a multi-column view
        // still counts as 1.
        if (selectedRows().size() == 1) {        
            // Capture initially selected row
            initiallySelectedIndex = selectedRows().get(0);              
            rowSelected.emit(initiallySelectedIndex);
        } 
    }

    @SuppressWarnings("unused")
    private void onCurrentRowChanged(QModelIndex current, QModelIndex previous) {

        if (selectedRows().size() > 1) {
            // Ctrl is checked first, so Ctrl+Shift counts as cherry-picking. With neither modifier
            // held, nothing is emitted.
            if (QApplication.keyboardModifiers().isSet(Qt.KeyboardModifier.ControlModifier)) {
                rowCherryPicked.emit(current, selectedRows());
            } else if (QApplication.keyboardModifiers().isSet(Qt.KeyboardModifier.ShiftModifier)) {
                rowsSelected.emit(initiallySelectedIndex, selectedRows());
            }
        }        
    }

}
