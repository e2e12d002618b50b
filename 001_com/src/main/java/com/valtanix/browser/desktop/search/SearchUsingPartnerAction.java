/*
 * Runs a search in the current tab of the active main window. The constructor stores the provider,
 * type, text and the caller's filter, and writes the search text into that filter's keyword
 * condition. execute renames the current tab to the search text, puts a new SearchWidget built
 * from that filter and provider in the tab body, and sets the tab's default search type.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.content.search.provider.SearchProvider;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.BuildNewDisplayComponentAction;
import com.valtanix.common.filter.SearchFilter;
import com.trolltech.qt.gui.QTabWidget;

import org.apache.log4j.Logger;

public class SearchUsingPartnerAction extends BaseAction implements BuildNewDisplayComponentAction {

    private static final Logger log = Logger.getLogger(SearchUsingPartnerAction.class);

    private final SearchFilter searchFilter;
    private SearchType searchType;
    private SearchProvider searchProvider;

    private String searchText;

    /**
     * The filter is shared with the caller and changed here, so anyone else holding it sees the
     * new keywords even before execute runs.
     */
    public SearchUsingPartnerAction(SearchProvider searchProvider, SearchType searchType, String searchText, SearchFilter searchFilter) {
        // use the filter passed in by the caller, do not create a new one
        this.searchFilter = searchFilter;
        this.searchProvider = searchProvider;
        this.searchText = searchText;
        this.searchType = searchType;
        // update the filter with keywords
        searchFilter.getKeyWordFilterCondition().setKeywordsFromSearchText(searchText);
    }

    public void execute() {
        // get the active tab panel
        BrowserMainWindow browserWindow = BrowserMainWindow.getActiveMainWindow();
        QTabWidget tabbedPane = browserWindow.getMainTabComponent().getTabWidget();
        // The current widget is cast to BrowserTabPanel, so the current tab must be one.
        final BrowserTabPanel tabPanel = (BrowserTabPanel) tabbedPane.widget(tabbedPane.currentIndex());
        // update the tab title
        tabbedPane.setTabText(tabbedPane.currentIndex(), searchText);

        // add the search body panel to the tabbed pane panel
        final SearchWidget searchWidget = new SearchWidget(searchFilter, searchProvider, Browser.getInstance().getTextDisplaySizeChangedSignal());
        tabPanel.replaceBodyComponent(searchWidget, this);
        tabPanel.setDefaultSearch(searchType);
    }

}
