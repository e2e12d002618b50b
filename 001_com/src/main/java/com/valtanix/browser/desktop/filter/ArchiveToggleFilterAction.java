/*
 * A checkable action that switches the archive content condition of an ArchiveToggleFilter. Its
 * check state starts from the condition's value. Each trigger writes the new state back and
 * switches the text and tooltip between the hide and show message keys.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.filter.ArchiveToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class ArchiveToggleFilterAction extends QAction {
	private final ArchiveToggleFilter filter;

	public ArchiveToggleFilterAction(QWidget parent, ArchiveToggleFilter filter) {
		super(parent);
		this.filter = filter;
		this.setIcon(new QIcon(new QPixmap("classpath:icons/icon_archive_folderzipped_16x16.png")));
		this.setCheckable(true);
		// The state is set before triggered is connected, and the constructor sets a tooltip but
		// no text.
		this.setChecked(this.filter.getArchiveToggleFilterCondition().getValue());
		this.triggered.connect(this, "execute(Boolean)");
		// A checked action offers to hide archive content, and an unchecked one offers to show it.
		if (isChecked()) {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "hideArchiveContentToolTip"));
		} else {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "showArchiveContentToolTip"));
		}
		this.setObjectName("archiveToggleFilterAction");
	}

	void execute(Boolean checked) {
		// checked is the state after the toggle, so true stores true and shows the hide text and
		// tooltip.
		this.filter.getArchiveToggleFilterCondition().setValue(checked);
		setText(DisplayMessageService.getString(Bundle.SEARCH, checked ? "hideArchiveContentText" : "showArchiveContentText"));
		setToolTip(DisplayMessageService.getString(Bundle.SEARCH, checked ?  "hideArchiveContentToolTip" : "showArchiveContentToolTip"));
	}
}
