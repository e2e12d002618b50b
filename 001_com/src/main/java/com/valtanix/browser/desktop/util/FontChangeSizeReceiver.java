/*
 * Lets a component take a signed point-size change for its fonts.
 */
package com.valtanix.browser.desktop.util;

public interface FontChangeSizeReceiver {
    public void changeFontSize(int pointSizeChange);
}
