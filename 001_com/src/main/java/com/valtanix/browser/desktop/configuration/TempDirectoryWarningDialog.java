/*
 * Declares a dialog type that adds nothing to QDialog.
 */
package com.valtanix.browser.desktop.configuration;

import com.trolltech.qt.gui.QDialog;

public class TempDirectoryWarningDialog extends QDialog {
}
