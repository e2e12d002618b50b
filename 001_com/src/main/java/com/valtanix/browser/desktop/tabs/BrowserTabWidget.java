/*
 * Main window tab strip whose last tab is a placeholder. Selecting the placeholder dispatches
 * AddNewTabAction, new panels are inserted before it, and it is never closable. Closability is
 * recomputed after inserts and removals, so close buttons appear only when count() exceeds 2,
 * meaning at least two real tabs. doSetTabsClosable strips the buttons from the placeholder. A
 * dropdown in the top-right corner is rebuilt each time it opens with one entry per tab, and
 * choosing an entry dispatches NavigateToTabAction.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.SidePanelToggleAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupListAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QTabBar;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class BrowserTabWidget extends QTabWidget {
	
	private static final String STYLESHEET = 
		StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);
	private static final Logger log = Logger.getLogger(BrowserTabWidget.class);
	
	private final QFrame topLButtons;
	
	private final QFrame topRButtons;
	
	private final QToolButton tabMenuButton;
	
	private final QMenu tabListMenu;
	
	public BrowserTabWidget() {
		
		setElideMode(Qt.TextElideMode.ElideRight);
		tabBar().setElideMode(Qt.TextElideMode.ElideLeft);
		
		setObjectName("browserTabWidget");
		setStyleSheet(STYLESHEET);
		tabBar().setObjectName("browserTabBar");
		
		// construct contained widgets
		topLButtons = new QFrame();
		topLButtons.setObjectName("topLButtons");
		
		topRButtons = new QFrame();
		topRButtons.setObjectName("topRButtons");
		
		tabMenuButton = new QToolButton();
		tabMenuButton.setObjectName("tabMenuButton");
		tabListMenu = new QMenu();
		tabListMenu.setObjectName("tabListMenu");
		
		// Runs after all final fields are assigned, since buildUI lays them out.
		buildUI();
		
	}
	
	
	public void buildUI() {
		
		buildTabMenu();
		
		setTabBar(new BrowserTabBar(this));
		
		// Starts non-closable because at first only the placeholder or a single real tab exists.
		setTabsClosable(false);
		tabCloseRequested.connect(this,"onTabCloseRequested(int)");
		
		QHBoxLayout topLButtonsLayout = new QHBoxLayout();
		topLButtonsLayout.setContentsMargins(1, 0, 1, 0);
		topLButtons.setLayout(topLButtonsLayout);
		setCornerWidget(topLButtons,Qt.Corner.TopLeftCorner);
		
		QHBoxLayout topRButtonsLayout = new QHBoxLayout();
		topRButtonsLayout.setSpacing(0);
		topRButtonsLayout.setWidgetSpacing(1);
		topRButtonsLayout.setContentsMargins(1, 0, 1, 0);
		topRButtons.setLayout(topRButtonsLayout);

		tabMenuButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "selectTab"));
		tabMenuButton.setIcon(new QIcon(new QPixmap("classpath:icons/icon_arrow_down_gray_16x16.png")));
		tabMenuButton.setPopupMode(QToolButton.ToolButtonPopupMode.InstantPopup);
		tabMenuButton.setMenu(tabListMenu);
		topRButtonsLayout.addWidget(tabMenuButton);
			
		setCornerWidget(topRButtons,Qt.Corner.TopRightCorner);
		setTabShape(QTabWidget.TabShape.Triangular);
		
		currentChanged.connect(this,"onCurrentChanged(int)");
		// After the current tab is removed, the tab to its left is preferred, away from the
		// placeholder at the end.
		tabBar().setSelectionBehaviorOnRemove(QTabBar.SelectionBehavior.SelectLeftTab);

	
	}
	
	/**
	 * Inserting at count()-1 places the panel just before the placeholder. For example, with one
	 * real tab and the placeholder, count() is 2 and the panel goes to index 1, pushing the
	 * placeholder to 2. Index 0 is selected afterwards regardless of where the panel went.
	 */
	public void addTabAndSetMainWindow(BrowserTabPanel tabPanel, String tabTitle) {
		insertTab(count()-1,tabPanel,tabTitle);
		
		setCurrentIndex(0);
		
		// More than two tabs means at least two real tabs besides the placeholder.
		if (count() > 2) {
			doSetTabsClosable(true);
		}
	}
	
	public void onCurrentChanged(int index) {
		// selecting the last tab opens a new one
		if (((index + 1) == count()) && (BrowserMainWindow.getActiveMainWindow() != null)) {
			AddNewTabAction addNewTabAction = new AddNewTabAction(BrowserMainWindow.getActiveMainWindow());
			Browser.getInstance().getActionProcessor().processAction(addNewTabAction);
		}
	}
	
	
	protected void buildTabMenu() {
		
		// build the tab menu
		tabListMenu.aboutToShow.connect(this, "updateTabListMenu()");
		tabListMenu.triggered.connect(this, "tabListMenuActionClicked(QAction)");
		
	}
	
	
	protected void toggleLeftPanelWidget(Boolean checked) {
									
		BrowserMainWindow currentMainWindow = BrowserMainWindow.getActiveMainWindow();
		
		SidePanelToggleAction mua = new SidePanelToggleAction(currentMainWindow);
		Browser.getInstance().getActionProcessor().processAction(mua);

		
	}
	
	
	public void hideLeftPanelToggleButton() {
		setCornerWidget(null, Qt.Corner.TopLeftCorner);
	}
	
	public void showLeftPanelToggleButton() {
		setCornerWidget(topLButtons, Qt.Corner.TopLeftCorner);
		topLButtons.show();
	}
	
	/**
	 * Each entry stores its tab index as data for tabListMenuActionClicked; these indexes hold
	 * only until the tabs change, which the rebuild on each opening handles.
	 */
	protected void updateTabListMenu() {
		
		tabListMenu.clear();
		
		// create an action for each tab
		for (int i=0; i<count(); i++) {
			QAction action = new QAction(tabListMenu);
			
			action.setText(tabText(i));
			action.setData(i);
			tabListMenu.addAction(action);
			
		}
	
	}
	
	protected void tabListMenuActionClicked(QAction action) {
		
		// change which tab is being displayed in the main windows
		BrowserMainWindow currentMainWindow = BrowserMainWindow.getActiveMainWindow();
		// The cast relies on updateTabListMenu having stored an Integer in each entry.
		int tabIndex = (Integer) action.data();
		
		NavigateToTabAction navigateToTabAction = new NavigateToTabAction(currentMainWindow, tabIndex);
		Browser.getInstance().getActionProcessor().processAction(navigateToTabAction);
		
	}
	
	
	protected void showGroupListClicked() {
		// open the newsgroup list
		new OpenNewsgroupListAction(BrowserMainWindow.getActiveMainWindow()).execute();
	}
	
	protected void newTabClicked() {
										
		BrowserMainWindow currentMainWindow = BrowserMainWindow.getActiveMainWindow();
		
		AddNewTabAction mua = new AddNewTabAction(currentMainWindow);
		Browser.getInstance().getActionProcessor().processAction(mua);

	}
	
	
	public void closeAllTabs() {
		// Starts at count()-2 to skip the placeholder and goes right to left, so each removal
		// leaves the remaining lower indexes unchanged.
		for (int i=tabBar().count()-2; i>=0; i--) {
			
			BrowserTabPanel tabPanel = (BrowserTabPanel) widget(i);
			DisplayComponent bodyComponent = null;
			if (tabPanel != null) {
				bodyComponent = tabPanel.getBodyComponent();
			}
			
			if (bodyComponent != null) {
				tabPanel.bodyLayout.removeWidget(bodyComponent);
				bodyComponent.unregisterListeners();
				bodyComponent.setAttribute(Qt.WidgetAttribute.WA_DeleteOnClose);
				bodyComponent.close();
			}
			
			// Fetched before removeTab, after which index i no longer refers to this panel.
			QWidget widget = widget(i);
			removeTab(i);
			widget.disconnect();
			widget.dispose();
		}

	}
	
	public void onTabCloseRequested(int index) {
		
		// The placeholder tab can never be closed.
		if (index == count() - 1) {
			return;
		}
		
		QWidget widget = widget(index);
		BrowserTabPanel tabPanel = (BrowserTabPanel) widget;
		DisplayComponent bodyComponent = null;
		if (tabPanel != null) {
			bodyComponent = tabPanel.getBodyComponent();
		}
		
		if (bodyComponent != null) {
			tabPanel.bodyLayout.removeWidget(bodyComponent);
			bodyComponent.unregisterListeners();
			bodyComponent.setAttribute(Qt.WidgetAttribute.WA_DeleteOnClose);
			bodyComponent.close();
		}
		
		removeTab(index);
		widget.disconnect();
		widget.dispose();
		
		// Selects the tab to the left of the closed one; closing index 3 selects 2, and closing
		// index 0 selects 0.
		if (index > 0) {
			setCurrentIndex(index-1);
		} else {
			setCurrentIndex(0);
		}
		
		if (count() > 2) {
			doSetTabsClosable(true);
		}
		else {
			doSetTabsClosable(false);
		}
	}
	
	@Override
    protected void disposed() {
		
		// disconnect any signals
		tabCloseRequested.disconnect(this,"onTabCloseRequested(int)");
		currentChanged.disconnect(this,"onCurrentChanged(int)");
		
		super.disposed();
    }
	
	@Override
	protected void tabRemoved(int index) {
		// Called after a removal; with two tabs left, one real tab plus the placeholder, close
		// buttons are turned off.
		if (count() <= 2) {
			doSetTabsClosable(false);
		}
		else {
			doSetTabsClosable(true);
		}
	}
	
	/*
	 * 
	 * Sets closability and removes the close buttons from the last tab
	 * 
	 */
	public void doSetTabsClosable(boolean closeable) {
		setTabsClosable(closeable);
		tabBar().setTabButton(count() - 1, QTabBar.ButtonPosition.LeftSide, null);
		tabBar().setTabButton(count() - 1, QTabBar.ButtonPosition.RightSide, null);
	}
	
	/**
	 * Inserts and selects the panel at the index given and returns that same index; closability
	 * follows the same count() > 2 rule.
	 */
	public int newTabAtPositionWithName(BrowserTabPanel tabPanel, int suggestedIndex, String tabName) {
		
		insertTab(suggestedIndex,tabPanel,tabName);
			
		setCurrentIndex(suggestedIndex);
		
		if (count() > 2) {
			doSetTabsClosable(true);

		}
		else {
			doSetTabsClosable(false);
		}
		
		return suggestedIndex;
	}
	

}
