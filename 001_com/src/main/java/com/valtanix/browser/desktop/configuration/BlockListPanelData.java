/*
 * Declares an empty class with no fields or methods.
 */
package com.valtanix.browser.desktop.configuration;

public class BlockListPanelData {

}
