/*
 * Checkable action bound to a VideoToggleFilter's boolean condition. It starts checked from the
 * stored value with the matching tooltip, and each trigger stores the new checked state and
 * switches text and tooltip between the hide and show wording.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.filter.VideoToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class VideoToggleFilterAction extends QAction {
	private final VideoToggleFilter filter;

	public VideoToggleFilterAction(QWidget parent,VideoToggleFilter filter) {
		super(parent);
		this.filter = filter;
		this.setIcon(new QIcon(new QPixmap("classpath:icons/icon_filetypevideo_videocamera_16x16.png")));
		this.setCheckable(true);
		// The stored Boolean is unboxed here, so a null value throws.
		this.setChecked(filter.getVideoToggleFilterCondition().getValue());
		// setChecked emits toggled, not triggered, so the initial state never reaches execute.
		this.triggered.connect(this, "execute(Boolean)");
		if(this.isChecked()) {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "hideVideoContentToolTip"));
		}
		else {
			// The text is left unset until execute first runs.
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "showVideoContentToolTip"));
		}
	}
	
	@SuppressWarnings("unused")
	void execute(Boolean booleanValue) {
		// true picks the hide keys and false the show keys, the same split the constructor uses
		// for the tooltip.
		filter.getVideoToggleFilterCondition().setValue(booleanValue);
		this.setText(DisplayMessageService.getString(Bundle.SEARCH, booleanValue ? "hideVideoContentText" : "showVideoContentText"));
		this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, booleanValue ? "hideVideoContentToolTip" : "showVideoContentToolTip"));
	}

}
