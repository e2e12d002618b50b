/*
 * Asks the user to confirm, then wipes the browser's cached state. execute shows a modal Ok/Cancel
 * box. On Ok it shows the main window's loading indicator, clears inactive tasks and queues one
 * runnable on the Qt event loop. That runnable closes the ordinary content tabs and clears the
 * content cache, stored nodes and sampled newsgroup data. It then empties the binary header and
 * spool directories, resets log files, clears search history and hides the indicator.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProvider;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QMessageBox;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ClearCacheAction extends BaseAction {

    private static final Logger log = Logger.getLogger(ClearCacheAction.class);
    /**
     * Window whose tab widget and loading indicator the action drives; it is set once in the
     * constructor.
     */
    protected BrowserMainWindow mainWindow;


    public ClearCacheAction(BrowserMainWindow mainWindow){
        this.mainWindow = mainWindow;
    }

    public void execute() {
        QMessageBox box = new QMessageBox();
        box.setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.MENU_BAR, "clearCacheActName"));
        box.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.MENU_BAR, "clearCacheActText"));
        box.setStandardButtons(QMessageBox.StandardButton.Ok ,QMessageBox.StandardButton.Cancel);
        box.exec();

        if(box.clickedButton() == box.button(QMessageBox.StandardButton.Ok)){
            log.info("clearing cache OK");
            mainWindow.showLoadingIndicator();
            final CoreServicesProvider coreServicesProvider = CoreServicesProviderImpl.get();
            coreServicesProvider.getTaskService().clearInactiveTasks();
            // The tab and cleanup work runs later on the Qt event loop, so execute returns right
            // after clearInactiveTasks while the indicator stays up until the queued runnable
            // ends.
            QCoreApplication.invokeLater(new Runnable() {
                    public void run() {
                        // Tabs are made non-closable here, and this runnable does not turn that
                        // back on.
                        mainWindow.getMainTabComponent().getTabWidget().setTabsClosable(false);
                        // The last tab is never visited: with five tabs, lastTab is 3 and the loop
                        // checks indexes 3, 2, 1 and 0, leaving index 4 in place.
                        int lastTab = mainWindow.getMainTabComponent().getTabWidget().count()-2;
                        // Walking downward means removing tab i only shifts tabs already visited,
                        // so no index is skipped.
                        for(int i=lastTab; i>=0; i--)
                        {
                            String text = mainWindow.getMainTabComponent().getTabWidget().tabText(i);
                            // Titles are compared case-insensitively against the localized titles
                            // of the new-tab, task, alert, group and search result tabs; those
                            // tabs, and any with a null title, stay open.
                            if(text == null || 
                                    text.equalsIgnoreCase(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "NewTabDefaultTitle")) ||
                                    text.equalsIgnoreCase(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "TaskListTabTitle")) ||
                                    text.equalsIgnoreCase(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "AlertListTabTitle")) ||
                                    text.equalsIgnoreCase(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "GroupListTabTitle")) ||
                                    text.equalsIgnoreCase(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "SearchProviderResultTabTitle"))) {
                                //do nothing
                            } else {
                                if(mainWindow.getMainTabComponent().getTabWidget().count() == 1) {
                                    //keep at least one content tab open
                                    AddNewTabAction addNewTabAction = new AddNewTabAction(mainWindow);
                                    Browser.getInstance().getActionProcessor().processAction(addNewTabAction);
                                }
                                //destroy widget / objects
                                mainWindow.getMainTabComponent().getTabWidget().widget(i).disposeLater();
                                mainWindow.getMainTabComponent().getTabWidget().removeTab(i);
                            }
                        }

                        coreServicesProvider.getContentService().clearCache();

                        coreServicesProvider.getNodeDao().clearAllNodes();
                        coreServicesProvider.getNewsgroupService().getSampledDataService().clear();

                        // A failure in the directory or log cleanup is logged and skipped, so
                        // search history is still cleared and the indicator still hidden.
                        try{

                            //delete temp dir & any caches
                            UserConfiguration userCfg = coreServicesProvider.getUserConfigurationService().getPrimary();
                            File tempDir = userCfg.getBinaryHeaderDir();

                            // Null or missing directories are skipped because cleanDirectory fails
                            // on a directory that does not exist; it empties the directory but
                            // keeps the directory itself.
                            if(tempDir != null && tempDir.exists()){
                                FileUtils.cleanDirectory(tempDir);
                                log.info("Cleared binHeader directory: " + tempDir.getAbsolutePath());
                            }

                            File spoolDir = userCfg.getSpoolDir();

                            if(spoolDir != null && spoolDir.exists()){
                                FileUtils.cleanDirectory(spoolDir);
                                log.info("Cleared spool directory: " + spoolDir.getAbsolutePath());
                            }

                            Browser.getInstance().resetLogFiles();
                        } catch (Exception ex){
                            log.error("", ex);
                        }

                        CoreServicesProviderImpl.get().getTidBitsService().clearSearchHistory();
                        mainWindow.hideLoadingIndicator();

                    }
                });


        } else if (box.clickedButton() == box.button(QMessageBox.StandardButton.Cancel)) {
            log.info("clearing cache Cancel");

        }


    }

}
