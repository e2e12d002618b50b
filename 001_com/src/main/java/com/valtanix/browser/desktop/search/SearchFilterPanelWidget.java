/*
 * Wraps a search-type FilterToolBar built from the given SearchFilter in a panel. It re-emits the
 * toolbar's keyword text as keyWordTextChanged and turns any toolbar action into the parameterless
 * refreshed signal. Signals are connected at construction and disconnected in disposed. Because
 * the keywordFilter override does nothing, keyword text leaves this class only through that
 * signal.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.desktop.content.FilterPanelWidget;
import com.valtanix.browser.desktop.filter.FilterToolBar;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.common.filter.SearchFilter;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class SearchFilterPanelWidget extends FilterPanelWidget implements SignalManager {
	
	public final QSignalEmitter.Signal1<String> keyWordTextChanged = new QSignalEmitter.Signal1<String>();
	private SearchFilter searchFilter;
	private final FilterToolBar searchFilterToolBar;
	public final QSignalEmitter.Signal0 refreshed = new QSignalEmitter.Signal0();

	public SearchFilterPanelWidget(QWidget parent, SearchFilter filter) {
		super(parent);
		this.searchFilter = filter;
		setObjectName("searchFilterPanelWidget");
		// The toolbar is built before buildUI adds it to the layout and before connectSignals
		// wires its signals.
		searchFilterToolBar = new FilterToolBar.Builder(this, filter, FilterToolBar.Builder.Type.SEARCH_TYPE).createFilterToolBar();
		buildUI();
		connectSignals();
	}
	
	
    public void buildUI() {
        QHBoxLayout layout = new QHBoxLayout();
        layout.setSpacing(0);
        layout.setContentsMargins(0, 0, 0, 0);
        layout.setWidgetSpacing(0);
        layout.addWidget(searchFilterToolBar);
        // The trailing stretch keeps the toolbar at the left, with spare space to its right.
        layout.addStretch();

        setLayout(layout);
    }


	public void connectSignals() {
		searchFilterToolBar.keyWordTextChanged.connect(keyWordTextChanged);
		searchFilterToolBar.actionTriggered.connect(this, "filterToolBarActionTriggered(QAction)");
	}


	public void disconnectSignals() {
		searchFilterToolBar.keyWordTextChanged.disconnect(keyWordTextChanged);
		searchFilterToolBar.actionTriggered.disconnect(this, "filterToolBarActionTriggered(QAction)");
	}

	
	@Override
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}
	
	/**
	 * The triggering action is ignored, so every toolbar action produces the same refreshed
	 * signal.
	 */
	private void filterToolBarActionTriggered(QAction action) {
		refreshed.emit();
		
	}

	@Override
	public void keywordFilter(String keywordText) {
		//Intentionally Left Blank
	}

	@Override
	public SearchFilter getSearchFilter() {
		return this.searchFilter;
	}
}
