/*
 * Declares what the main application offers to the rest of the desktop code: the configuration
 * window, alert manager, action processor, current locale and download model. It also declares a
 * preferred font-size offset with an Integer change signal, and a reset of the log files.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.configuration.ConfigurationWindow;
import com.valtanix.browser.desktop.download.FileDownloadTableModel;
import com.valtanix.browser.desktop.uiaction.ActionProcessor;
import com.trolltech.qt.QSignalEmitter;

import java.util.Locale;

/**
 * MainApplication interface specifies the methods and signals supported by the main application.
 */
public interface MainApplication {
    ConfigurationWindow getConfigWindow();

    void setConfigWindow(ConfigurationWindow configurationWindow);

    boolean isConfigToolsVisible();

    AlertManager getAlertManager();

    ActionProcessor getActionProcessor();

    void resetLogFiles();

    Locale getCurrentLocale();

    int getPreferredFontDelta();

    void setPreferredFontDelta(final int preferredFontDelta);

    QSignalEmitter.Signal1<Integer> getTextDisplaySizeChangedSignal();

    FileDownloadTableModel getDownloadModel();
}
