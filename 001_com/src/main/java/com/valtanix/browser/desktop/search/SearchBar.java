/*
 * Builds a horizontal search toolbar. It holds exclusive toggle buttons for the search type, an
 * editable combo box filled from search history, a search button, and buttons that open the group
 * list, a new tab for favorites, and the download panel. A search starts from the search button,
 * from choosing another combo entry, or from Return when the typed text matches the selected
 * entry. performSearch records the text with the tidbits service, then emits searchInPagePerformed
 * and searchPerformed with the type of the checked button. The constructor wires the signals
 * through connectSignals, which also registers the event-bus subscriber that reloads the history;
 * disposed undoes both.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupListAction;
import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.tidbits.SearchHistoryImpl;
import com.valtanix.workengine.event.events.SearchResultsResetEvent;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWindowsStyle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class SearchBar extends DisplayComponent implements SignalManager {

	private static final Logger log = Logger.getLogger(SearchBar.class);

	// Emitted when the text in the search box is edited.
	public final QSignalEmitter.Signal1<String> searchTextChanged = new QSignalEmitter.Signal1<String>();

	/**
	 * Listeners receive the type read from the checked button at the moment of emission, together
	 * with the combo's current text.
	 */
	@SuppressWarnings("unchecked")
	// Emitted when a new search should be performed.
	public final QSignalEmitter.Signal2<SearchType, String> searchPerformed = new QSignalEmitter.Signal2<SearchType, String>();

	// Emitted when the user has made a new search in the page searcher.
	public final QSignalEmitter.Signal1<String> searchInPagePerformed = new QSignalEmitter.Signal1<String>();

	private final QComboBox comboBox;
	private final QToolButton searchButton;

	/**
	 * Exclusive, so checking one type button unchecks the others; findGroupButton starts checked,
	 * so one type is always selected from the outset.
	 */
	private final QButtonGroup searchTypeButtonGroup;
	private final QPushButton findGroupButton;
	private final QPushButton nzbIndexSearchButton;
	private final QPushButton mimoSearchButton;
	private final QPushButton searchInResultsButton;

	private static final QIcon findGroupButtonIcon = new QIcon(
			"classpath:icons/modern/groups_list16.png");
	private static final QIcon nzbIndexSearchButtonIcon = new QIcon(
			"classpath:icons/modern/nzb_search16.png");
	private static final QIcon mimoSearchButtonIcon = new QIcon(
			"classpath:icons/modern/mimo_logo16.png");
	private static final QIcon searchInResultsButtonIcon = new QIcon(
			"classpath:icons/modern/search_results16.png");

	private final QFrame searchTypeFrame;

	public static final String STYLESHEET = StyleSheetService
			.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);

	public SearchType currentSearchArea;

	private QPushButton newsgroupButton;
	private QPushButton downloadsButton;
	private QPushButton favoritesButton;
	private QLabel searchTypeLabel;

	public void setFocusOnSearchBox() {
		comboBox.setFocus();
	}

	public SearchBar() {
		super();
		setObjectName("searchBar");
		setStyleSheet(STYLESHEET);

		// Only on the Mac OS X platform is the native style replaced with QWindowsStyle for this
		// bar.
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
			setStyle(new QWindowsStyle());
		}

		currentSearchArea = SearchType.NEWSGROUP;

		// This frame holds the label and the four type buttons, and buildUI adds it as the first
		// item of the main layout.
		searchTypeFrame = new QFrame(this);
		QHBoxLayout searchTypeLayout = new QHBoxLayout();
		searchTypeLayout.setContentsMargins(0, 0, 0, 0);
		searchTypeLayout.setMargin(0);
		searchTypeLayout.setWidgetSpacing(0);
		searchTypeFrame.setLayout(searchTypeLayout);

		searchTypeButtonGroup = new QButtonGroup(this);
		searchTypeButtonGroup.setExclusive(true);
		searchTypeFrame.setObjectName("searchBarSearchTypeFrame");
		
		searchTypeLabel = new QLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "searchType"));
		searchTypeLabel.setObjectName("searchTypeLabel");
		searchTypeLayout.addWidget(searchTypeLabel);

		findGroupButton = new QPushButton(this);
		findGroupButton.setObjectName("searchBarFindGroupButton");
		findGroupButton.setToolTip(SearchType.NEWSGROUP.getLabel());
		findGroupButton.setIcon(findGroupButtonIcon);
		findGroupButton.setCheckable(true);
		findGroupButton.setChecked(true);
		searchTypeButtonGroup.addButton(findGroupButton);
		searchTypeLayout.addWidget(findGroupButton);

		nzbIndexSearchButton = new QPushButton(this);
		nzbIndexSearchButton.setObjectName("searchBarNzbIndexSearchButton");
		nzbIndexSearchButton.setToolTip(SearchType.NZBINDEX_SEARCH_PROVIDER
				.getLabel());
		nzbIndexSearchButton.setIcon(nzbIndexSearchButtonIcon);
		nzbIndexSearchButton.setCheckable(true);
		searchTypeButtonGroup.addButton(nzbIndexSearchButton);
		searchTypeLayout.addWidget(nzbIndexSearchButton);

		mimoSearchButton = new QPushButton(this);
		mimoSearchButton.setObjectName("searchBarGfSearchButton");
		mimoSearchButton
				.setToolTip(SearchType.MIMO_SEARCH_PROVIDER.getLabel());
		mimoSearchButton.setIcon(mimoSearchButtonIcon);
		mimoSearchButton.setCheckable(true);
		searchTypeButtonGroup.addButton(mimoSearchButton);
		searchTypeLayout.addWidget(mimoSearchButton);

		searchInResultsButton = new QPushButton(this);
		searchInResultsButton.setObjectName("searchBarSearchInResultsButton");
		searchInResultsButton.setToolTip(SearchType.RESULTS.getLabel());
		searchInResultsButton.setIcon(searchInResultsButtonIcon);
		searchInResultsButton.setCheckable(true);
		searchTypeButtonGroup.addButton(searchInResultsButton);
		searchTypeLayout.addWidget(searchInResultsButton);

		// A 4000-pixel width hint, together with the MinimumExpanding policy set in buildUI, makes
		// the combo take all spare horizontal space; the height of -1 is left unspecified.
		comboBox = new QComboBox(this) {

			@Override
			public QSize sizeHint() {
				return new QSize(4000, -1);
			}
		};
		comboBox.setObjectName("searchBarEntryComboBox");

		searchButton = new QToolButton(this);
		searchButton.setObjectName("searchButton");

		newsgroupButton = new QPushButton(this);
		newsgroupButton.setObjectName("showGroupListButton");
		newsgroupButton.setToolTip(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL, "viewGroupList"));
		newsgroupButton
				.setIcon(new QIcon("classpath:icons/modern/groups_list16.png"));
		// These three button slots are connected here rather than in connectSignals, but
		// disconnectSignals disconnects them all the same.
		newsgroupButton.clicked.connect(this, "showGroupListClicked()");

		downloadsButton = new QPushButton(this);
		downloadsButton.setObjectName("showDownloadsButton");
		downloadsButton.setToolTip(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL, "downloadsButtonTooltip"));
		downloadsButton.setIcon(new QIcon("classpath:icons/modern/dl_list16.png"));
		downloadsButton.clicked.connect(this, "openDownloadsFolderAction()");
		
		favoritesButton = new QPushButton(this);
		favoritesButton.setObjectName("openFavoritesButton");
		favoritesButton.setToolTip(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL, "favoritesButtonTooltip"));
		favoritesButton.setIcon(new QIcon("classpath:icons/modern/favorites25.png"));
		favoritesButton.clicked.connect(this, "openFavoritesFolderAction()");
		

		// The widgets must exist before buildUI places them, and signals are connected last.
		buildUI();
		connectSignals();
	}
	
	public void openDownloadsFolderAction() {
		new OpenDownloadPanelAction(
				BrowserMainWindow.getMainWindowOf(this)).execute();
	}
	
	public void openFavoritesFolderAction() {
		// Favorites opens a new tab through the browser's action processor, unlike the other
		// buttons, which call execute directly.
		AddNewTabAction addNewTabAction = new AddNewTabAction(BrowserMainWindow.getActiveMainWindow());
        Browser.getInstance().getActionProcessor().processAction(addNewTabAction);
	}

	/**
	 * Builds the ui.
	 */
	public void buildUI() {
		// Widgets are placed left to right: type frame, combo box, search button, group list,
		// favorites, downloads.
		QHBoxLayout layout = new QHBoxLayout();
		layout.setWidgetSpacing(0);
		layout.setMargin(0);
		setLayout(layout);

		layout.addWidget(searchTypeFrame);

		comboBox.setEditable(true);
		comboBox.setDuplicatesEnabled(false);

		comboBox.setFocus();

		QSizePolicy comboSizePolicy = new QSizePolicy();
		comboSizePolicy.setHorizontalPolicy(QSizePolicy.Policy.MinimumExpanding);
		comboSizePolicy.setVerticalPolicy(QSizePolicy.Policy.Minimum);
		comboBox.setSizePolicy(comboSizePolicy);

		// The history is loaded once here, and again whenever searchResultsReset runs.
		loadComboBoxResults();
		layout.addWidget(comboBox);

		searchButton.setAutoRaise(true);
		searchButton.setIcon(new QIcon("classpath:icons/modern/refresh16.png"));
		searchButton.setFocusPolicy(Qt.FocusPolicy.StrongFocus);
		searchButton.setToolTip(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL, "search"));
		layout.addWidget(searchButton);
		
		layout.addWidget(newsgroupButton);
		layout.addWidget(favoritesButton);
		layout.addWidget(downloadsButton);
	}

	/**
	 * The reload is posted to the GUI thread through ThreadUtils, so the combo box is only changed
	 * there, whichever thread publishes the event.
	 */
	@EventSubscriber(eventClass = SearchResultsResetEvent.class)
	public void searchResultsReset(SearchResultsResetEvent event) {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

			public void run() {
				loadComboBoxResults();
			}
		});

	}

	private void loadComboBoxResults() {
		// Signals are blocked so that clearing and refilling the box cannot emit
		// currentStringChanged and start a search; the previous blocked state is restored rather
		// than forced off.
		boolean wasBlocked = comboBox.blockSignals(true);
		comboBox.clear();
		for (SearchHistoryImpl searchHistoryRecord : CoreServicesProviderImpl
				.get().getTidBitsService().retrieveSearchHistory()) {
			comboBox.addItem(searchHistoryRecord.getSearchString());
		}

		// Index -1 leaves no history entry selected after the refill.
		comboBox.setCurrentIndex(-1);
		comboBox.blockSignals(wasBlocked);
	}

	protected void showGroupListClicked() {
		new OpenNewsgroupListAction(BrowserMainWindow.getActiveMainWindow())
				.execute();
	}

	/**
	 * Enable/Disable SearchResults button based on whether there are results.
	 * 
	 * @param value
	 */
	public void setResultsSearchable(boolean value) {
		// Acts only when the enabled state actually changes. Disabling a checked results button
		// unchecks it and clicks findGroupButton, so the type falls back to NEWSGROUP instead of
		// leaving an unusable type selected.
		if (value && !searchInResultsButton.isEnabled()) {
			searchInResultsButton.setEnabled(true);
		} else if (!value && searchInResultsButton.isEnabled()) {
			searchInResultsButton.setEnabled(false);
			if (searchInResultsButton.isChecked()) {
				searchInResultsButton.setChecked(false);
				findGroupButton.click();
			}
		}
	}

	/**
	 * Connects the ui listeners with the ui slots.
	 */
	public void connectSignals() {
		// Edits in the box are forwarded straight to this bar's searchTextChanged signal.
		comboBox.editTextChanged.connect(searchTextChanged);
		comboBox.currentStringChanged.connect(this,
				"comboBoxCurrentStringChanged(String)");
		comboBox.lineEdit().returnPressed.connect(this,
				"comboBoxLineEditReturnPressed()");

		searchButton.clicked.connect(this, "searchButtonClicked()");

		// Registers the @EventSubscriber methods of this object, such as searchResultsReset, with
		// the event bus.
		AnnotationProcessor.process(this);
	}

	public void disconnectSignals() {
		// If the native widgets are already gone, QNoNativeResourcesException ends the method and
		// the remaining disconnects are skipped.
		try {
			comboBox.editTextChanged.disconnect(searchTextChanged);
			comboBox.currentStringChanged.disconnect(this,
					"comboBoxCurrentStringChanged(String)");
			comboBox.lineEdit().returnPressed.disconnect(this,
					"comboBoxLineEditReturnPressed()");

			searchButton.clicked.disconnect(this, "searchButtonClicked()");

			newsgroupButton.clicked.disconnect(this, "showGroupListClicked()");
			downloadsButton.clicked.disconnect(this, "openDownloadsFolderAction()");
			favoritesButton.clicked.disconnect(this, "openFavoritesFolderAction()");
		} catch (QNoNativeResourcesException ex) {
			// handle a dispose
		}
	}

	@Override
	protected void disposed() {
		// Unregistered first, so that no reset event reaches the widgets while they are being torn
		// down.
		AnnotationProcessor.unprocess(this);
		disconnectSignals();
		super.disposed();
	}

	public void setDefaultSearch(SearchType defaultSearch) {
		// Uses click() so the exclusive group updates its checked button. RESULTS falls back to
		// group search while the results button is disabled, and any type not listed, including
		// NEWSGROUP, selects group search.
		switch (defaultSearch) {
		case RESULTS:
			if (searchInResultsButton.isEnabled()) {
				searchInResultsButton.click();
			} else {
				findGroupButton.click();
			}
			break;
		case MIMO_SEARCH_PROVIDER:
			mimoSearchButton.click();
			break;
		case NZBINDEX_SEARCH_PROVIDER:
			nzbIndexSearchButton.click();
			break;
		default:
			findGroupButton.click();
		}
	}

	/**
	 * Performs a search on click.
	 */
	private void searchButtonClicked() {
		performSearch();
	}

	private void comboBoxCurrentStringChanged(String text) {
		performSearch();
	}

	/**
	 * Blank text clears the selection to -1. A search then runs only when a selected entry's text
	 * equals the typed text; for example, typing text while no entry is selected leaves the index
	 * at -1 and skips the search.
	 */
	private void comboBoxLineEditReturnPressed() {
		// Clear the selection when the text is blank
		if (StringUtils.isBlank(comboBox.currentText())) {
			comboBox.setCurrentIndex(-1);
		}

		// Prevent this from firing when it's blank and user hits enter
		if (comboBox.currentIndex() >= 0
				&& comboBox.itemText(comboBox.currentIndex()).equals(
						comboBox.currentText())) {
			performSearch();
		}
	}

	/**
	 * History is recorded before either signal fires, and both signals carry the same current
	 * text.
	 */
	private void performSearch() {
		CoreServicesProviderImpl.get().getTidBitsService()
				.searchPerformedWithString(comboBox.currentText());
		searchInPagePerformed.emit(comboBox.currentText());
		searchPerformed.emit(getSelectedSearchTypeForButtons(),
				comboBox.currentText());
	}

	/**
	 * Buttons are checked in a fixed order: NZB index, then mimo, then results; NEWSGROUP is
	 * returned when none of those three is checked.
	 */
	private SearchType getSelectedSearchTypeForButtons() {
		if (nzbIndexSearchButton.isChecked()) {
			return SearchType.NZBINDEX_SEARCH_PROVIDER;
		} else if (mimoSearchButton.isChecked()) {
			return SearchType.MIMO_SEARCH_PROVIDER;
		} else if (searchInResultsButton.isChecked()) {
			return SearchType.RESULTS;
		}

		return SearchType.NEWSGROUP;
	}

	public void setSearchText(String text) {
		comboBox.setEditText(text);
	}
	
    /**
     * Returns the typed text only while the results type is selected; every other type gives null.
     */
    public String getSearchText() {
    	switch(getSelectedSearchTypeForButtons()) {
    	case RESULTS:
            return comboBox.currentText();
    	default:
    		return null;
    	}
    }
}
