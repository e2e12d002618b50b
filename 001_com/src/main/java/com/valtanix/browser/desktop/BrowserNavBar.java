/*
 * Hosts the search bar in a horizontal layout and turns its signals into work. Newsgroup and
 * partner-provider searches are dispatched as actions through the application's action processor.
 * In-page searches are passed as keyword filters to the current filter panel.
 * showOrHideFilterBasedOnPanelComponent keeps shownFilterPanelWidget and the search bar's
 * results-searchable flag in step with the owning tab panel, and that panel also supplies the
 * filter for partner searches. Signals connected in the constructor are disconnected when the bar
 * is disposed. Private handlers re-emit three boolean toggle signals or delegate back and forward
 * navigation to the tab panel's history.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.search.valtanix.ValtaNixSearchProvider;
import com.valtanix.browser.content.search.nzbindex.NzbIndexSearchProvider;
import com.valtanix.browser.content.search.provider.AbstractSearchProvider;
import com.valtanix.browser.desktop.content.FilterPanelWidget;
import com.valtanix.browser.desktop.newsgroup.PerformNewsgroupSearchAction;
import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.search.SearchBar;
import com.valtanix.browser.desktop.search.SearchType;
import com.valtanix.browser.desktop.search.SearchUsingPartnerAction;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.server.Server;
import com.valtanix.common.filter.DefaultSearchFilter;
import com.valtanix.common.filter.SearchFilter;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QWindowsStyle;

import java.util.Locale;

import org.apache.log4j.Logger;

/*
Main Navigation bar holding the search bar.
*/
public class BrowserNavBar extends QFrame implements SignalManager {

    private static final Logger log = Logger.getLogger(BrowserNavBar.class);
    private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);
    /**
     * These three toggle signals are emitted only by the private button handlers below.
     */
    public final QSignalEmitter.Signal1<Boolean> filtersToggledSignal = new QSignalEmitter.Signal1<Boolean>();
    public final QSignalEmitter.Signal1<Boolean> orientationToggledSignal = new QSignalEmitter.Signal1<Boolean>();
    public final QSignalEmitter.Signal1<Boolean> threadToggledSignal = new QSignalEmitter.Signal1<Boolean>();
    /**
     * Re-emits the search bar's text changes; it is fed by a direct signal-to-signal connection in
     * connectSignals.
     */
    public final QSignalEmitter.Signal1<String> searchTextChanged = new QSignalEmitter.Signal1<String>();

    private QHBoxLayout navBarLayout;
    private final BrowserTabPanel browserTabPanel;
    private final SearchBar searchBar;
    /**
     * Holds the current body component's filter panel, or null when the tab is not filterable. It
     * supplies the filter for partner searches and receives in-page keyword searches.
     */
    private FilterPanelWidget shownFilterPanelWidget;

    public SearchBar getSearchBar() {
        return searchBar;
    }

    public BrowserNavBar(BrowserTabPanel browserTabPanel) {
        super(browserTabPanel);
        this.browserTabPanel = browserTabPanel;
        this.setStyleSheet(BrowserNavBar.STYLESHEET);

        // On macOS the bar is given the Windows style instead of the native one.
        if (PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
            this.setStyle(new QWindowsStyle());
        }

        this.setObjectName("browserNavBar");
        this.searchBar = new SearchBar();
        buildUI();
        connectSignals();

    }


    public void buildUI() {
        this.navBarLayout = new QHBoxLayout();
        this.setLayout(navBarLayout);

        // The setContentsMargins call that follows overrides this setting, so the layout ends up
        // with zero margins.
        navBarLayout.setMargin(3);
        navBarLayout.setContentsMargins(0, 0, 0, 0);

        navBarLayout.addWidget(searchBar);
        // The trailing stretch keeps the search bar pinned to the left edge.
        navBarLayout.addStretch();


    }

    public void toggleThreadButtonState(Boolean isDepressed) {
        // Only logs a warning; no button state is changed.
        log.warn("something called BrowserNavBar toggleThreadButtonState " + isDepressed);
    }

    public void connectSignals() {

        searchBar.searchTextChanged.connect(searchTextChanged);
        searchBar.searchPerformed.connect(this, "searchBarSearchButtonClicked(SearchType, String)");
        searchBar.searchInPagePerformed.connect(this, "searchInPagePerformed(String)");

    }

    /**
     * Uses the same signal targets and slot signatures as connectSignals, because a mismatched
     * signature would leave that connection in place.
     */
    public void disconnectSignals() {
        searchBar.searchTextChanged.disconnect(searchTextChanged);
        searchBar.searchPerformed.disconnect(this, "searchBarSearchButtonClicked(SearchType, String)");
        searchBar.searchInPagePerformed.disconnect(this, "searchInPagePerformed(String)");
    }

    @Override
    protected void disposed() {

        if (shownFilterPanelWidget != null) {
            shownFilterPanelWidget = null;
        }
        // Disconnects from the search bar before the Qt object is torn down by super.disposed.
        this.disconnectSignals();
        super.disposed();
    }

    public void showOrHideFilterBasedOnPanelComponent() {
        if (browserTabPanel.isFilterable()) {
            log.debug("showOrHideNavButtonsBasedOnPanelComponent isFilterable " + browserTabPanel.getBodyComponent().getFilterPanelWidget());

            // Results become searchable only when filtering does not start a new search; otherwise
            // the flag is left as it was.
            if (!browserTabPanel.isFilterAsNewSearch()) {
                this.searchBar.setResultsSearchable(true);
            }
            // The previous panel is removed and scheduled for deletion before the new one is
            // recorded. The new panel is only stored here, not added to navBarLayout.
            if (shownFilterPanelWidget != null) {
                navBarLayout.removeWidget(shownFilterPanelWidget);
                shownFilterPanelWidget.disposeLater();
                shownFilterPanelWidget = null;
            }
            shownFilterPanelWidget = this.browserTabPanel.getBodyComponent().getFilterPanelWidget();

        } else {
            log.debug("showOrHideNavButtonsBasedOnPanelComponent NOT Filterable");
            // A tab that is not filterable turns off results searching and drops any panel held
            // from the previous tab.
            this.searchBar.setResultsSearchable(false);
            if (shownFilterPanelWidget != null) {
                navBarLayout.removeWidget(shownFilterPanelWidget);
                shownFilterPanelWidget.disposeLater();
                shownFilterPanelWidget = null;
            }

        }
    }


    private void filtersToggleButtonClicked(Boolean filtersToggleButtonClicked) {
        filtersToggledSignal.emit(filtersToggleButtonClicked);
    }

    private void orientationButtonClicked(Boolean orientationButtonClicked) {
        orientationToggledSignal.emit(orientationButtonClicked);
    }

    private void backClicked() {
        if (log.isDebugEnabled()) log.debug("browser go back!");
        this.browserTabPanel.goBackInBrowserHistory();
    }

    private void forwardClicked() {

        if (log.isDebugEnabled()) log.debug("browser go forward!");
        this.browserTabPanel.goForwardInBrowserHistory();
    }

    private void threadButtonClicked(Boolean checked) {
        threadToggledSignal.emit(checked);
    }


    public void setDefaultSearchType(SearchType type) {
        searchBar.setDefaultSearch(type);
    }

    public void setSearchText(String searchText) {
        searchBar.setSearchText(searchText);
    }

    /**
     * The persisted locale is read on every search, but only the partner providers use it.
     */
    private void searchBarSearchButtonClicked(SearchType type, String searchText) {
        Locale lastLocale = CoreServicesProviderImpl.get().getUserConfigurationService().getPersistedLocale();
        // Newsgroup searches go to PerformNewsgroupSearchAction, the two provider types build a
        // partner search, and any other type does nothing.
        if (type == SearchType.NEWSGROUP) {
            PerformNewsgroupSearchAction action = new PerformNewsgroupSearchAction(searchText);
            Browser.getInstance().getActionProcessor().processAction(action);
        } else if (type == SearchType.NZBINDEX_SEARCH_PROVIDER || type == SearchType.MIMO_SEARCH_PROVIDER) {
            // Both providers are built from the primary user configuration and the primary
            // server's credentials.
            Server server = CoreServicesProviderImpl.get().getServerService().getPrimary();
            UserConfiguration config = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();

            AbstractSearchProvider partner = null;
            if (type == SearchType.NZBINDEX_SEARCH_PROVIDER) {
                partner = new NzbIndexSearchProvider(config, server.getUserCredentials(), lastLocale);
            } else {
                partner = new ValtaNixSearchProvider(config, server.getUserCredentials(), lastLocale);
            }
            SearchFilter filter;
            // Falls back to a DefaultSearchFilter when no filter panel is shown; otherwise the
            // panel's current filter is used.
            if (this.shownFilterPanelWidget == null) {
                filter = new DefaultSearchFilter();
            } else {
                filter = shownFilterPanelWidget.getSearchFilter();
            }
            SearchUsingPartnerAction action = new SearchUsingPartnerAction(partner, type, searchText, filter);
            Browser.getInstance().getActionProcessor().processAction(action);
        }
    }

    private void searchInPagePerformed(String searchText) {
        log.debug("BrowserNavBar searchInPage");
        // Without a filter panel the in-page search is only logged and has no effect.
        if (this.shownFilterPanelWidget != null) {
            log.debug("--calling keywordFilter on the filterpanelwidget");
            this.shownFilterPanelWidget.keywordFilter(searchText);
        } else {
            log.debug("--except that the filterpanelwidget was null");
        }
    }


}
