/*
 * Hosts one tab's content by stacking an optional navigation bar, an optional toolbar taken from
 * the body component, and the body component itself. Content is swapped through
 * replaceBodyComponent, which tears down the old body, links the nav bar's orientation toggle to
 * the new body, and records the triggering action in this tab's history list. Back and forward
 * move through that history by index and replay stored actions through the application's action
 * processor. The navBarNavigating flag tells updateBrowserHistory not to record a replayed action
 * as a new entry. Capability queries such as isFilterable are forwarded to the current body, and
 * answer false when there is none.
 */
package com.valtanix.browser.desktop.tabs;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserNavBar;
import com.valtanix.browser.desktop.search.SearchType;
import com.valtanix.browser.desktop.uiaction.base.Action;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BrowserTabPanel extends DisplayComponent implements SignalManager {

	private static final Logger log = Logger.getLogger(BrowserTabPanel.class);
	
	/**
	 * Computed once when the class loads, then applied to the panel and to every toolbar frame it
	 * takes from a body component.
	 */
	private static final String STYLESHEET = 
		StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);
	
	protected DisplayComponent bodyComponent;
	protected QFrame toolbarFrame;
	protected QVBoxLayout bodyLayout;

	protected BrowserNavBar browserNavBar;
	
	protected boolean showNavBar;
	
	/**
	 * Actions that produced this tab's content, oldest first; the entries after
	 * currentTabActionHistoryPosition are the forward history.
	 */
	protected List<Action> tabActionHistory;
	protected int currentTabActionHistoryPosition;
	/**
	 * Set by goBack/goForward just before a replay and cleared by the next updateBrowserHistory
	 * call, so the replayed action is not appended again.
	 */
	protected boolean navBarNavigating;
	
	protected QFrame bodyFrame;
	protected QVBoxLayout bodyFrameComponentLayout;
	
	public final Signal1<String> searchTextChanged = new Signal1<String>();
	public final Signal1<Boolean> orientationToggledSignal = new Signal1<Boolean>();
	
	/**
	 * bodyComponent may be null, as DuplicateCurrentTabAction passes. The toolbar must be captured
	 * before buildUI, which inserts it into the layout, and connectSignals must follow buildUI
	 * because it uses the nav bar that buildUI creates.
	 */
	public BrowserTabPanel(DisplayComponent bodyComponent, boolean showNavBar) {
		setObjectName("browserTabPanel");
		setStyleSheet(STYLESHEET);
		this.tabActionHistory = new ArrayList<Action>();
		this.currentTabActionHistoryPosition = 0;
		
		this.bodyComponent = bodyComponent;
		if ((bodyComponent != null) && (bodyComponent.getToolbarFrame() != null)) {
			toolbarFrame = bodyComponent.getToolbarFrame();
			toolbarFrame.setStyleSheet(STYLESHEET);
		}
		this.showNavBar = showNavBar;
		buildUI();
		connectSignals();
		
		// browserNavBar is only created when showNavBar is true.
		if (browserNavBar != null) {
			browserNavBar.showOrHideFilterBasedOnPanelComponent();
		}
	
	}
	
	/**
	 * Needs a nav bar; with showNavBar false browserNavBar is null.
	 */
	public void toggleThreadButtonState(Boolean checked) {
		browserNavBar.toggleThreadButtonState(checked);
	}

	public void buildUI() {
		bodyLayout = new QVBoxLayout();
		bodyLayout.setMargin(0);
		bodyLayout.setWidgetSpacing(0);
		bodyLayout.setContentsMargins(0, 0, 0, 0);
		setLayout(bodyLayout);
		
		// build the top navigation bar
		if (showNavBar) {
			browserNavBar = new BrowserNavBar(this);		
			bodyLayout.addWidget(browserNavBar);
		}
		
		// add the toolbar, if any
		if (toolbarFrame != null) {
			bodyLayout.insertWidget(1,toolbarFrame);
		}
		
		// The body sits in its own frame so it can be swapped without disturbing the order of the
		// nav bar and toolbar above it.
		bodyFrame = new QFrame();
		bodyFrameComponentLayout = new QVBoxLayout();
		bodyFrameComponentLayout.setMargin(0);
		bodyFrame.setLayout(bodyFrameComponentLayout);
		bodyLayout.addWidget(bodyFrame);

		// add the panel
		if (bodyComponent != null) {
			bodyFrameComponentLayout.addWidget(bodyComponent);
		}
	}

	@Override
	public void connectSignals() {
		if (showNavBar) {
			// Forwards the nav bar's search text signal straight to this panel's signal of the
			// same name.
			browserNavBar.searchTextChanged.connect(searchTextChanged);
			browserNavBar.orientationToggledSignal.connect(this, "orientationToggled(Boolean)");
			browserNavBar.threadToggledSignal.connect(this, "threadToggled(Boolean)");
		}
	}

	@Override
	public void disconnectSignals() {
		if (showNavBar) {
			browserNavBar.orientationToggledSignal.disconnect(this, "orientationToggled(Boolean)");
			browserNavBar.threadToggledSignal.disconnect(this, "threadToggled(Boolean)");
		}
		// Clears every receiver of this panel's own search signal, whether or not a nav bar
		// exists.
		searchTextChanged.disconnect();
	}
	
	@Override
	protected void disposed() {
		log.debug("BrowserTabPanel disposed");
		disconnectSignals();
		tabActionHistory.clear();
		super.disposed();
	}
	
	public void threadToggled(Boolean checked)
	{
		// Forwards the nav bar's thread button state to the current body.
		bodyComponent.toggleThreaded(checked);
	}
	
	public void setDefaultSearch(SearchType searchType) {
		if (browserNavBar != null) {
			browserNavBar.setDefaultSearchType(searchType);
		}
	}
	

	@Override
	public boolean isFilterable() {
		if (bodyComponent != null) {
			return bodyComponent.isFilterable();
		}
		return false;
	}

	@Override
	public boolean isFilterAsNewSearch() {
		if (bodyComponent != null) {
			return bodyComponent.isFilterAsNewSearch();
		}
		return false;
	}
	
	@Override
	public boolean isThreadable() {
		if (bodyComponent != null) {
			return bodyComponent.isThreadable();
		}
		return false;
	}
	
	
	/**
	 * Re-emits through this panel's signal, which replaceBodyComponent connects to the body's
	 * toggleOrientation slot.
	 */
	protected void orientationToggled(Boolean checked)
	{
		orientationToggledSignal.emit(checked);
	}

	public Signal1<Boolean> getOrientationToggledSignal() {
		return orientationToggledSignal;
	}

	/**
	 * WA_DeleteOnClose makes close() delete the widget. The orientation link removed here is the
	 * one replaceBodyComponent made. The toolbar field is cleared; the body field still points at
	 * the old widget afterwards.
	 */
	public void removeBodyComponent() {
		
		log.debug("BrowserTabPanel removingBodyComponent");
		
		if (toolbarFrame != null) {
			
			log.debug("removing tool bar frame");
			bodyLayout.removeWidget(toolbarFrame);
			toolbarFrame.setAttribute(Qt.WidgetAttribute.WA_DeleteOnClose);
			toolbarFrame.disposeLater();
			toolbarFrame.close();
			toolbarFrame = null;
			
		}
		
		if (bodyComponent != null) {
			log.debug("removingBodyComponent");
			bodyFrameComponentLayout.removeWidget(bodyComponent);
			bodyComponent.unregisterListeners();
			bodyComponent.setAttribute(Qt.WidgetAttribute.WA_DeleteOnClose);
			orientationToggledSignal.disconnect(bodyComponent);
			
			bodyComponent.disposeLater();
			bodyComponent.close();
		}
	}
	
	/**
	 * The old body and toolbar are removed first, so only the new body receives orientation
	 * toggles. The field is reassigned before the history update, and the nav bar's filter
	 * visibility is recomputed last because isFilterable now answers for the new body. Requires a
	 * nav bar.
	 */
	public void replaceBodyComponent(DisplayComponent bodyComponent, Action action) {
		
		log.debug("replaceBodyComponent called for " + bodyComponent.getClass().getSimpleName() + " by " + action.getClass().getSimpleName());
		
		removeBodyComponent();
		orientationToggledSignal.connect(bodyComponent, "toggleOrientation(Boolean)");
		
		if (bodyComponent.getToolbarFrame() != null) {
			toolbarFrame = bodyComponent.getToolbarFrame();
			bodyLayout.insertWidget(1, toolbarFrame);
			toolbarFrame.setStyleSheet(STYLESHEET);
		}
		bodyFrameComponentLayout.addWidget(bodyComponent);
		this.bodyComponent = bodyComponent;
		
		updateBrowserHistory(action);
		
		browserNavBar.showOrHideFilterBasedOnPanelComponent();
		
	}
	
	/**
	 * Drops the forward history and appends the action. For example, with history [A,B,C,D] and
	 * position 1, recording E removes indexes 3 and 2, giving [A,B,E] at position 2. On an empty
	 * list the loop does not run and the new entry sits at position 0.
	 */
	public void updateBrowserHistory(Action action) {
		if (navBarNavigating) {
			navBarNavigating = false;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("we're adjusting history...");
			}
			for (int i=tabActionHistory.size() - 1; i > currentTabActionHistoryPosition; i--) {
				tabActionHistory.remove(i);
			}
			tabActionHistory.add(action);
			currentTabActionHistoryPosition = tabActionHistory.size() - 1;
		}
	}
	
	public void goToBrowserHistoryIndex(int index, boolean reloadEvenIfSameQuery) {
		goToBrowserHistoryIndex(index, reloadEvenIfSameQuery, false);
	}
	
	/**
	 * An entry of type UpdateExistingDisplayComponentAction only changes a display that is already
	 * shown, so replaying it may require replaying the earlier action that built that display.
	 * Out-of-range indexes are only logged.
	 */
	public void goToBrowserHistoryIndex(int index, boolean reloadEvenIfSameQuery, boolean followupOnUpdate) {
		
		// Stays true when the target action is processed on its own; it is cleared when the
		// original action is replayed with the target as its followup.
		boolean processedAsUpdateExistingDisplayAction = true;
		
		if ((index >= 0) && (index < tabActionHistory.size())) {
			
			Action action = tabActionHistory.get(index);
			
			try {
			
				Class updateDisplayActionClass = Class.forName("com.valtanix.browser.desktop.uiaction.base.UpdateExistingDisplayComponentAction");
				if (updateDisplayActionClass.isAssignableFrom(action.getClass())) {
					
					// find the original action
					int processingIndex = index;
					Action originalAction = action;
					// Walks back to the nearest entry that is not an update. With history
					// [S,U1,U2] and index 2, the walk visits U1 and stops at S.
					while (updateDisplayActionClass.isAssignableFrom(originalAction.getClass())) {
						processingIndex--;
						originalAction = tabActionHistory.get(processingIndex);
					}
					
					// see if they have quit naving back/forward since the "action" one
					boolean exiting = false;
					int inbetweenIndex = index;
					// Scans from index up to the current position for an entry that is not an
					// update. From position 4 with index 2, where entry 3 is an update and entry 4
					// is a search, entry 4 sets exiting. This means the display has since been
					// replaced and must be rebuilt.
					while ((inbetweenIndex < currentTabActionHistoryPosition) && (!exiting)) {
						inbetweenIndex++;
						if (!updateDisplayActionClass.isAssignableFrom(tabActionHistory.get(inbetweenIndex).getClass())) {
							exiting = true;
						}
					}
					
					if (reloadEvenIfSameQuery || exiting) {
						
						if (followupOnUpdate) {
							originalAction.setFollowupAction(action);
						}
						originalAction.setFollowupAction(action);
						// The original rebuilds the display, and the chained update then reapplies
						// the target state.
						Browser.getInstance().getActionProcessor().processAction(originalAction);
						processedAsUpdateExistingDisplayAction = false;
					}
				}
			} catch (Exception e) {
				// will handle below
				e.printStackTrace();
			}
			
			// Also reached when the reflection lookup throws, because the flag is still true, so
			// the target is processed directly.
			if (processedAsUpdateExistingDisplayAction) {
				// not expecting updates, so everything should work
				Browser.getInstance().getActionProcessor().processAction(action);
			}
			
			// Set after processing whether the action was replayed directly or through its
			// original.
			currentTabActionHistoryPosition = index;
			
		} else {
			// can't go to an index that doesn't exist
			log.debug("can't go to an index that doesn't exist:" + index);
		}
		
	}
	
	public void goForwardInBrowserHistory() {
		
		log.debug("TPBW go forward");
		
		// At the last entry this does nothing, so the flag is never left set without a replay.
		if (currentTabActionHistoryPosition < tabActionHistory.size() - 1) {
			navBarNavigating = true;
			goToBrowserHistoryIndex(currentTabActionHistoryPosition + 1, false);
		}
		
	}
	
	public void goBackInBrowserHistory() {
		
		log.debug("TPBW go back");
		
		if (currentTabActionHistoryPosition > 0) {
			navBarNavigating = true;
			goToBrowserHistoryIndex(currentTabActionHistoryPosition-1, false);
		}
		
	}


	public DisplayComponent getBodyComponent() {
		return bodyComponent;
	}
	

	public void setSearchText(String searchText) {
		browserNavBar.setSearchText(searchText);
	}
	

	/**
	 * Reads the nav bar's search box; needs a nav bar.
	 */
	public String getSearchInResultsText()
	{
		String searchInResultsText = null;
		
		return browserNavBar.getSearchBar().getSearchText();
	}

	/**
	 * Returns the live list, so changes made by callers alter this tab's history.
	 */
	public List<Action> getTabActionHistory() {
		return tabActionHistory;
	}

	/**
	 * Does not adjust the position; callers must keep currentTabActionHistoryPosition within the
	 * new list, as DuplicateCurrentTabAction does.
	 */
	public void setTabActionHistory(List<Action> tabActionHistory) {
		this.tabActionHistory = tabActionHistory;
	}

	public int getCurrentTabActionHistoryPosition() {
		return currentTabActionHistoryPosition;
	}

	public void setCurrentTabActionHistoryPosition(int currentTabActionHistoryPosition) {
		this.currentTabActionHistoryPosition = currentTabActionHistoryPosition;
	}
	

}
