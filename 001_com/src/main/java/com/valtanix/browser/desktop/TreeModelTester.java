/*
 * A standalone program that shows a ContentDisplayModel in a plain tree view for manual checking.
 * The model gets a stub newsgroup provider that always returns a newly built newsgroup from the
 * same literal values, starts no jobs and accepts no listeners.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.content.ContentDisplayModel;
import com.valtanix.browser.desktop.newsgroup.NewsgroupProvider;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QTreeView;

import java.util.Date;

public class TreeModelTester {

    public static void main(String[] args) {
        // Qt must be initialized before any widget or model is created.
        QApplication.initialize(args);
        QApplication.setQuitOnLastWindowClosed(true);

        ContentDisplayModel model = new ContentDisplayModel(null, new NewsgroupProvider() {
            @Override
            public Newsgroup getNewsgroup() {
                return new Newsgroup("alt.test", 100L, 0L, 100L, new Date());
            }

            @Override
            public ActiveJob populateLatestContent() {
                return null;
            }

            @Override
            public ActiveJob populateContent(OverviewRange range) {
                return null;
            }

            @Override
            public boolean addOverviewActiveJobListener(ContentDisplayModel l) {
                return false;
            }

            @Override
            public boolean removeOverviewActiveJobListener(ContentDisplayModel l) {
                return false;
            }

        });
        QTreeView view = new QTreeView();
        view.setModel(model);
        view.show();
        // Blocks in the event loop until the last window is closed, which ends the application
        // because quit-on-last-window is set.
        QApplication.exec();

    }
}
