package com.valtanix.browser.desktop.uiaction.base;

import java.net.URL;

public interface Action extends Cloneable {

    void execute();

	void setFollowupAction(Action followupAction);

	Action getFollowupAction();
	
	/**
	 * Create a clone instance of the action.
	 *
	 * @return - cloned actions
	 * @throws CloneNotSupportedException
	 */
	Action clone() throws CloneNotSupportedException;

	String getLabel();	

	String getDescription();

	URL getIconImage();

	String getKeyboardShortcut();

}
