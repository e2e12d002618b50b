package com.valtanix.browser.desktop.uiaction.base;

/**
 * Tells the application that some action should replace an existing component
 * (e.g. reload same search with different search criteria).
 */
public interface UpdateExistingDisplayComponentAction extends Action {
}
