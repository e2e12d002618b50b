package com.valtanix.browser.desktop.uiaction.base;

import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for the UI events that happen in the applications. These can be but are not required to
 * be bound to menu items. This is a tailored version of the Swing actions, meant to sacrifice the abitrary
 * nesting and grouping of Swing actions for simpler and more explicit action definitions. </p>
 *
 */
public abstract class BaseAction implements Action {

    private Action followupAction;

    private String label;

    private String description;

    private URL iconImage;

    private String keyboardShortcut;

    @Override
    public Action clone() throws CloneNotSupportedException {
        return (Action)super.clone();
    }

	@Override
	public void setFollowupAction(Action followupAction) {
		this.followupAction = followupAction;
	}

	@Override
	public Action getFollowupAction() {
		return followupAction;
	}

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return StringUtils.defaultIfEmpty(description, getLabel());
    }

    public void setIconImage(URL iconImage) {
        this.iconImage = iconImage;
    }

    public URL getIconImage() {
        return iconImage;
    }

    public void setKeyboardShortcut(String keyboardShortcut) {
        this.keyboardShortcut = keyboardShortcut;
    }

    public String getKeyboardShortcut() {
        return keyboardShortcut;
    }
}
