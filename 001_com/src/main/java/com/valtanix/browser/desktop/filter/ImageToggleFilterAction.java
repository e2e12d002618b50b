package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.filter.ImageToggleFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;

public class ImageToggleFilterAction extends QAction {


	/** 
	 * 
	 * Creates a new instance of the toggle action.
	 * 
	 * @param parent the [QWidget] which will receive the action.
	 * @param action the [ImageToggleFilter] to be wrapped by this action.
	 * 
	 */
	public ImageToggleFilterAction(final QWidget parent, final ImageToggleFilter action) {
		super(parent);
		
		/* Set the filter */
		this.filter = action;
		
		/* Set the image default properties */
		this.setIcon(new QIcon(new QPixmap("classpath:icons/modern/photo16.png")));
		this.setCheckable(true);
		// Starts from the filter condition, so the action reflects a filter that was already set.
		this.setChecked(filter.getImageToggleFilterCondition().getValue());

		// Connected after setChecked. Triggering passes the new checked state to execute, which
		// stores it in the filter and updates the text and tooltip.
		this.triggered.connect(this,"execute(Boolean)");

		/* Set the appropriate tooltip */
		if(this.isChecked()) {
			// The constructor sets only the tooltip; the text is first set by execute.
			this.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "hideImageContentToolTip"));
		} else {
			this.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, "showImageContentToolTip"));

		}
		
	}
	
	/** 
	 * 
	 * Executes the toggle action.
	 * 
	 */
	@SuppressWarnings("unused")
    void execute(Boolean checked) {
		
		/* Save the toggle value */
		filter.getImageToggleFilterCondition().setValue(checked);

        /* Set the appropriate text and tooltip */
        setText(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, checked ? "hideImageContentText" : "showImageContentText"));
        setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, checked ? "hideImageContentToolTip" : "showImageContentToolTip"));

		
	}

	/** The filter to be toggled **/
	private final ImageToggleFilter filter;
    

}
