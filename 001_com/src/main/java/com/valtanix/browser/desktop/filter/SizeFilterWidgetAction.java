/*
 * Widget action whose widget form is a SizeFilterPanelWidget bound to one SizeFilter; Qt calls
 * createWidget when a container needs the widget, and each panel created edits that same filter
 * and emits this action's triggered signal on Return.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.common.filter.SizeFilter;
import com.valtanix.common.filter.SizeFilter.SizeFilterUnit;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;

public class SizeFilterWidgetAction extends QWidgetAction {
	private final SizeFilter filter;
	private final SizeFilterUnit minimumSize;

	/**
	 * Without an explicit minimum unit, bytes are offered as well.
	 */
	public SizeFilterWidgetAction(QObject parent,SizeFilter filter) {
		this(parent,filter,SizeFilterUnit.B);
	}
	
	public SizeFilterWidgetAction(QObject parent,SizeFilter filter,SizeFilterUnit minimumSize) {
		super(parent);
		this.filter = filter;
		this.minimumSize = minimumSize;
	}

	@Override
	protected QWidget createWidget(QWidget parent) {
		return new SizeFilterPanelWidget(parent,this.filter,this,minimumSize);
	}

}
