package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.util.StringFormatter;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

/**
 * Delegate that displays byte counts as formatted sizes.
 */
public class SizeDelegate extends ContentThreadPanelWidgetDelegate {

    public SizeDelegate(QObject parent) {
    	super(parent, true);
    }
    
	/**
	 * Returns null for non-Long values and for -1.
	 */
	@Override
	public String displayText(Object value, QLocale locale) {
		// Only Long values are formatted; Integer or any other type shows no text.
		if(!(value instanceof Long))
			return null;
		
		Long quantity = (Long) value;
		
		// -1 is shown as no text rather than a size.
		if(quantity == -1)
			return null;
		
		return StringFormatter.getSizeForBytes(quantity);
	}
	
	/**
	 * Sizes are not editable.
	 */
	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option,
			QModelIndex index) {
		// Returning null means no editor is ever opened for this column.
		return null;
	}

	
}
