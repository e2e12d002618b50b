/*
 * Modal dialog that lets the user pick one cached newsgroup and wipe it. The combo box is filled
 * once with cached newsgroup names. OK removes the chosen name, disables both buttons and hands
 * clearNewsgroup to the scheduled executor. clearNewsgroup queues closeTabs on the GUI thread and
 * submits a second background task that deletes the group's cached content, nodes and sampled
 * data. That task then always queues doneClearingCacheForNewsgroup to re-enable the buttons, while
 * the second button only hides and disposes the dialog.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProvider;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ClearNewsgroupDialog extends QDialog implements SignalManager {

    private static final Logger log = Logger.getLogger(ClearNewsgroupDialog.class);

    private QComboBox newsgroupSelector;
    private QPushButton okButton;
    private QPushButton cancelButton;
    /**
     * Shows the prompt, then progress and completion text for the group being cleared.
     */
    private QLabel infoLabel;


    public ClearNewsgroupDialog() {
        setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "clearNewsgroup"));
        setModal(true);

        QFrame contentFrame = new QFrame();
        QHBoxLayout mainGroupHBoxLayout = new QHBoxLayout(this);
        setLayout(mainGroupHBoxLayout);
        layout().addWidget(contentFrame);

        QVBoxLayout contentLayout = new QVBoxLayout();
        contentLayout.addWidget(new QLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "ClearSelectedNewsgroupText")));

        newsgroupSelector = new QComboBox();
        newsgroupSelector.setEditable(false);
        // Filled once here; afterwards a name only leaves the list when that group is cleared.
        for (String item : CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroupNamesInCache()) {
            newsgroupSelector.addItem(item);
        }
        contentLayout.addWidget(newsgroupSelector);

        infoLabel = new QLabel(contentFrame);
        infoLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "selectGroupToClear"));
        contentLayout.addWidget(infoLabel);

        QFrame buttonFrame = new QFrame();
        QHBoxLayout buttonFrameLayout = new QHBoxLayout();
        buttonFrame.setLayout(buttonFrameLayout);

        okButton = new QPushButton();
        cancelButton = new QPushButton();
        buttonFrameLayout.addWidget(okButton);
        okButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "OK"));
        // The second button takes its label from the done message key and closes the dialog.
        cancelButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "done"));
        buttonFrameLayout.addWidget(cancelButton);

        contentLayout.addWidget(buttonFrame);
        contentFrame.setLayout(contentLayout);


        connectSignals();
    }

    public void connectSignals() {
        // Slots are found by these signature strings, so renaming okButtonClicked or
        // cancelButtonClicked or changing their parameter type breaks the connection at runtime.
        okButton.clicked.connect(this, "okButtonClicked(Boolean)");
        cancelButton.clicked.connect(this, "cancelButtonClicked(Boolean)");
    }

    public void disconnectSignals() {
        okButton.clicked.disconnect(this, "okButtonClicked(Boolean)");
        cancelButton.clicked.disconnect(this, "cancelButtonClicked(Boolean)");
    }

    @Override
    protected void disposed() {
        // Connections are dropped before the superclass disposal runs.
        disconnectSignals();
        super.disposed();
    }

    private void okButtonClicked(Boolean checked) {
        try {
            final String selectedNewsgroup = newsgroupSelector.currentText();

            // An empty selection, as when every cached group has been cleared, closes and disposes
            // the dialog instead of clearing anything.
            if (StringUtils.isBlank(selectedNewsgroup)) {
                this.close();
                this.hide();
                this.disposeLater();
                return;
            }

            // The name leaves the list before the work starts, so the same group cannot be
            // submitted again while the dialog stays open.
            newsgroupSelector.removeItem(newsgroupSelector.currentIndex());
            clearingCacheForNewsgroup(selectedNewsgroup);
            // Clearing runs off the GUI thread; the buttons stay disabled until
            // doneClearingCacheForNewsgroup re-enables them.
            CoreServicesProviderImpl.get().getScheduledExecutor().execute(new Runnable() {
                public void run() {
                    clearNewsgroup(selectedNewsgroup);
                }
            });

        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    private void cancelButtonClicked(Boolean checked) {
        try {
            this.hide();
            this.disposeLater();

        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    /**
     * Runs on the GUI thread and closes, in every main window, each tab whose title matches the
     * newsgroup name ignoring case.
     */
    private void closeTabs(String newsgroupName) {
        for (BrowserMainWindow browserMainWindow : BrowserMainWindow.findMainWindows()) {

            // As in the full cache clear, the loop starts at count-2 and walks downward, so the
            // last tab is never closed and removals shift no unvisited index.
            int lastTab = browserMainWindow.getMainTabComponent().getTabWidget().count()-2;
            for(int i=lastTab; i>=0; i--) {

                String text = browserMainWindow.getMainTabComponent().getTabWidget().tabText(i);

                if(text != null && text.equalsIgnoreCase(newsgroupName)) {
                    // Disposal and removal each have their own try, so a failure disposing the
                    // page still lets the tab be removed.
                    try {
                        //destroy widget / objects
                        browserMainWindow.getMainTabComponent().getTabWidget().widget(i).disposeLater();
                    } catch (Exception ex) {
                        log.error("failed to dispose the tab nicely", ex);
                    }

                    try {
                        browserMainWindow.getMainTabComponent().getTabWidget().removeTab(i);
                    } catch (Exception ex) {
                        log.error("failed to close the tab nicely", ex);
                    }
                }

            }


            if(browserMainWindow.getMainTabComponent().getTabWidget().count() == 1) {
                //keep at least one content tab open
                log.debug("create new tab!");
                new AddNewTabAction(browserMainWindow).execute();
            }
            browserMainWindow.getMainTabComponent().getTabWidget().setCurrentIndex(0);

            // Tabs are closable only when three or more remain; with two, closing is turned off.
            if(browserMainWindow.getMainTabComponent().getTabWidget().count() > 2) {
                browserMainWindow.getMainTabComponent().getTabWidget().doSetTabsClosable(true);
            } else {
                browserMainWindow.getMainTabComponent().getTabWidget().doSetTabsClosable(false);
            }

        }
    }

    /**
     * Touches widgets, so it must run on the GUI thread; okButtonClicked calls it before the
     * background work is queued.
     */
    public void clearingCacheForNewsgroup(String newsgroupName) {
        log.debug("clearingCacheForNewsgroup:" + newsgroupName);
        okButton.setDisabled(true);
        cancelButton.setDisabled(true);
        infoLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "clearingCacheText", newsgroupName));
    }

    public void doneClearingCacheForNewsgroup(String newsgroupName) {
        infoLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "cacheClearDone", newsgroupName));
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    /**
     * Called from the executor thread, so tab closing is queued onto the GUI thread and data
     * deletion is submitted as a further executor task; the two are not ordered against each
     * other.
     */
    public void clearNewsgroup(final String newsgroupName) {
        log.info("clearing newsgroup : " + newsgroupName);

        try {
            //tabs must be closed on the GUI thread
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    closeTabs(newsgroupName);
                }
            });
        } catch (Exception ex) {
            log.error("Failed to close tabs...", ex);
        }

        final CoreServicesProvider coreServicesProvider = CoreServicesProviderImpl.get();
        coreServicesProvider.getScheduledExecutor().execute(new Runnable() {
            public void run() {
                // The three deletions run in order; an exception stops the remaining ones and is
                // logged with the newsgroup name.
                try {
                    coreServicesProvider.getContentService().clearCacheForNewsgroup(newsgroupName);
                    coreServicesProvider.getNodeDao().clearNodesForNewsgroup(newsgroupName);
                    coreServicesProvider.getNewsgroupService().getSampledDataService().delete(newsgroupName);
                } catch (Exception e) {
                    log.error("Received an error while clearing the newsgroup from the db with name = " + newsgroupName, e);
                } finally {
                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        public void run() {
                            doneClearingCacheForNewsgroup(newsgroupName);
                        }
                    });
                }
            }
        });
    }
}
