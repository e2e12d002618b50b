package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.filter.MessageToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class MessageToggleFilterAction extends QAction {


	/** 
	 * 
	 * Creates a new instance
	 * 
	 * @param parent the [QWidget] which will receive the action.
	 * @param filter the [MessageToggleFilter] to be wrapped by this action.
	 * 
	 */
	public MessageToggleFilterAction(final QWidget parent, final MessageToggleFilter filter) {
		super(parent);
		
		/* Set the filter */
		this.filter = filter;
		
		/* Set the message default properties */
		this.setIcon(new QIcon(new QPixmap("classpath:icons/modern/mail16.png")));
		this.setCheckable(true);
		// Starts from the filter condition, so the action reflects a filter that was already set.
		this.setChecked(filter.getMessageToggleFilterCondition().getValue());
		// Connected after setChecked. Triggering passes the new checked state to execute, which
		// stores it and updates the text and tooltip.
		this.triggered.connect(this,"execute(Boolean)");

		/* Sets the appropriate tooltip */
		if(this.isChecked()) {
			// The constructor sets only the tooltip; the text is first set by execute.
			this.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "hideMessagesToolTip"));
		} else {
			this.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "showMessagesToolTip"));
		}
		
		this.setObjectName("messageToggleFilterAction");

	}

	/**
	 * Executes the toggle action.
     */
	@SuppressWarnings("unused")
    void execute(final Boolean value) {
		
		/* Save the new value */
		filter.getMessageToggleFilterCondition().setValue(value);

        /* Sets the appropriate text and tooltip */
		this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, value ? "hideMessagesText" : "showMessagesText"));
		// True selects the "hide" strings and false the "show" ones, matching the stored
		// condition.
		this.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, value ? "hideMessagesToolTip" : "showMessagesToolTip"));

	}

	/** The filter to be toggled **/
	private final MessageToggleFilter filter;

}
