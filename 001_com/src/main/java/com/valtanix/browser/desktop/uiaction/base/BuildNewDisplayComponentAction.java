package com.valtanix.browser.desktop.uiaction.base;

/**
 * Opens a new tab/panel of a different type of application-specific action (e.g. open up XYZ search in a new tab)
 *
 */
public interface BuildNewDisplayComponentAction extends Action {
}
