package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.alert.AlertPopupWidget;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.gui.QGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Hosts the tab widget and a hidden alert popup. The last tab is always the "+" tab, and new tabs
 * are inserted before it.
 */
public class BrowserMainTabComponent extends DisplayComponent implements MainApplicationTabComponent {

    private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);
    private static final Logger log = Logger.getLogger(BrowserMainTabComponent.class);

    private final boolean createDefaultTab;
    private final BrowserTabWidget tabWidget;

    private final BrowserMainWindow initMainWindow;

    private AlertPopupWidget alertPanelWidget;

    public BrowserMainTabComponent(BrowserMainWindow initMainWindow, boolean createDefaultTab) {
        this.initMainWindow = initMainWindow;
        this.createDefaultTab = createDefaultTab;
        this.tabWidget = new BrowserTabWidget();
        this.buildUI();
    }
    
    public void buildUI() {
        setObjectName("browserMainTabComponent");
        setStyleSheet(STYLESHEET);
        
        tabWidget.setContentsMargins(0, 0, 0, 0);

        QGridLayout gridLayout = new QGridLayout();
        // The large stretch on row and column 0 gives the tab widget nearly all the space, leaving
        // cell (1,1) at minimum size.
        gridLayout.setColumnStretch(0, 1000);
        gridLayout.setRowStretch(0, 1000);
        setLayout(gridLayout);
        layout().setWidgetSpacing(0);
        layout().setMargin(0);
        // The tab widget spans 2x2 and overlaps cell (1,1), so the alert popup sits over its
        // bottom-right corner.
        gridLayout.addWidget(tabWidget, 0, 0, 2, 2);

        // add an alert panel in a popup for displaying alerts when the need arises
        alertPanelWidget = new AlertPopupWidget();
        alertPanelWidget.setObjectName("alertPopupWidget");
        alertPanelWidget.setStyleSheet(STYLESHEET);
        alertPanelWidget.init();
        gridLayout.addWidget(alertPanelWidget, 1, 1);
        alertPanelWidget.hide();
        // create a new last tab which to be triggered appropriately to enable
        // the adding of new tabs
        BrowserTabPanel plusTab = new BrowserTabPanel(null, false);
        // This must stay the last tab: addNewTab inserts at count - 1, and BrowserTabBar treats
        // the last index as the "+" tab. Added to the empty tab widget it becomes current; signals are
        // blocked so onCurrentChanged does not take that for a click on "+" in the active window.
        tabWidget.blockSignals(true);
        tabWidget.addTab(plusTab, "+");
        tabWidget.blockSignals(false);

    }

    @Override
    public void init() {
        if (log.isDebugEnabled()) {
            log.debug("BMTC init called");
        }
        // The default tab is added in init rather than in buildUI, and before super.init runs.
        if (createDefaultTab) {
            // by default add a new tab to the panel
            AddNewTabAction act = new AddNewTabAction(initMainWindow);
            Browser.getInstance().getActionProcessor().processAction(act);
        }
        super.init();
    }

    @Override
    public BrowserTabWidget getTabWidget() {
        return tabWidget;
    }

    public void closeAllTabs() {
        tabWidget.closeAllTabs();
    }

    @Override
    public void switchToTab(String title) {
        List<BrowserTabPanel> tabs = getTabsForName(title);
        // focus on the tab if it exists
        if (null != tabs && tabs.size() > 0) {
            BrowserTabPanel tabToFocus = tabs.get(0);
            tabWidget.setCurrentIndex(tabWidget.indexOf(tabToFocus));
        }
    }

    @Override
    public List<BrowserTabPanel> getTabsForName(String tabName) {
        List<BrowserTabPanel> tabs = new ArrayList<BrowserTabPanel>();

        for (int i = 0; i < tabWidget.count(); i++) {
            if (tabWidget.tabText(i).equalsIgnoreCase(tabName)) {
                if (tabWidget.widget(i) instanceof BrowserTabPanel) {
                    BrowserTabPanel tab = (BrowserTabPanel) tabWidget.widget(i);
                    tabs.add(tab);
                }
            }
        }
        return tabs;
    }

    @Override
    public int addNewTab(DisplayComponent component, String tabName) {
        BrowserTabPanel tabPanel = new BrowserTabPanel(component, true);
        int tabCount = tabWidget.count();
        // Example: with two tabs plus "+", the count is 3, so the new tab goes to index 2 and "+"
        // moves to index 3.
        int newTabIndex = tabWidget.newTabAtPositionWithName(tabPanel, tabCount - 1, tabName);
        return newTabIndex;
    }
}
