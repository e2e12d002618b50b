/*
 * A checkable action that switches the document content condition of a DocumentToggleFilter. Its
 * check state starts from the condition's value. Each trigger writes the new state back and
 * switches the text and tooltip between the hide and show message keys.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.filter.DocumentToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class DocumentToggleFilterAction extends QAction {
	private final DocumentToggleFilter filter;

	public DocumentToggleFilterAction(QWidget parent, DocumentToggleFilter filter) {
		super(parent);
		this.filter = filter;
		this.setIcon(new QIcon(new QPixmap("classpath:icons/modern/text16.png")));
		this.setCheckable(true);
		// The state is set before triggered is connected, and the constructor sets a tooltip but
		// no text.
		this.setChecked(this.filter.getDocumentToggleFilterCondition().getValue());
		this.triggered.connect(this, "execute(Boolean)");
		// A checked action offers to hide document content, and an unchecked one offers to show
		// it.
		if (isChecked()) {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "hideDocumentContentToolTip"));
		} else {
			this.setToolTip(DisplayMessageService.getString(Bundle.SEARCH, "showDocumentContentToolTip"));
		}
		this.setObjectName("documentToggleFilterAction");
	}

	void execute(Boolean checked) {
		// checked is the state after the toggle, so true stores true and shows the hide text and
		// tooltip.
		this.filter.getDocumentToggleFilterCondition().setValue(checked);
		setText(DisplayMessageService.getString(Bundle.SEARCH, checked ? "hideDocumentContentText" : "showDocumentContentText"));
		setToolTip(DisplayMessageService.getString(Bundle.SEARCH, checked ?  "hideDocumentContentToolTip" : "showDocumentContentToolTip"));
	}
}
