/*
 * A push button subclass that adds nothing to QPushButton.
 */
package com.valtanix.browser.desktop.content;

import com.trolltech.qt.gui.QPushButton;

public class SidecarButton extends QPushButton {
}
