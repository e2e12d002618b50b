/*
 * A widget action that creates a new AgeFilterPanelWidget for each container that asks for one.
 * All of these panels share this action's AgeFilter, and the action passes itself to each panel so
 * Return can emit its triggered signal.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.common.filter.AgeFilter;
import com.valtanix.common.filter.NumericFilter.LimitType;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;

public class AgeFilterWidgetAction extends QWidgetAction {
	private final AgeFilter filter;
	private final LimitType allowOnlyThisType;
	
	public AgeFilterWidgetAction(QObject parent, AgeFilter filter) {
		// A null type puts the panel in combo box mode with both MIN and MAX.
		this(parent, filter, null);
	}

	public AgeFilterWidgetAction(QObject parent, AgeFilter filter, LimitType allowOnlyThisType) {
		super(parent);
		this.filter = filter;
		this.allowOnlyThisType = allowOnlyThisType;
	}
	
	@Override
	protected QWidget createWidget(QWidget parent) {
		return new AgeFilterPanelWidget(parent, filter, this, this.allowOnlyThisType);
	}

}
