/*
 * Checkable action that shows and sets the boolean condition of an UnknownToggleFilter. The
 * constructor checks the action from the stored value and picks the matching tooltip; each trigger
 * writes the new checked state back and swaps text and tooltip between the hide and show wording.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.filter.UnknownToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class UnknownToggleFilterAction extends QAction {
	private final UnknownToggleFilter filter;

	public UnknownToggleFilterAction(QWidget parent,UnknownToggleFilter filter) {
		super(parent);
		this.filter = filter;
		this.setIcon(new QIcon(new QPixmap("classpath:icons/icon_filetypeunknown_questionmark_16x16.png")));
		this.setCheckable(true);
		// getValue() is unboxed for setChecked(boolean), so a null stored value throws here.
		this.setChecked(filter.getUnknownToggleFilterCondition().getValue());
		// triggered, unlike toggled, is not emitted by setChecked, so execute runs only on
		// activation and receives the new checked state.
		this.triggered.connect(this, "execute(Boolean)");
		// Only the tooltip is set here; the text stays unset until the first trigger.
		if(this.isChecked()) {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "hideUnknownContentToolTip"));
		}
		else {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "showUnknownContentToolTip"));
		}
		this.setObjectName("unknownToggleFilterAction");
	}
	
	@SuppressWarnings("unused")
	void execute(Boolean booleanValue) {
		// True selects the hide wording for both text and tooltip, false the show wording,
		// matching the constructor's tooltip choice.
		filter.getUnknownToggleFilterCondition().setValue(booleanValue);
		this.setText(DisplayMessageService.getString(Bundle.SEARCH, booleanValue ? "hideUnknownContentText" : "showUnknownContentText"));
		this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, booleanValue ? "hideUnknownContentToolTip" : "showUnknownContentToolTip"));
	}

}
