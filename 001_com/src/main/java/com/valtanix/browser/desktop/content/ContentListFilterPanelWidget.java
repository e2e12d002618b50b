/*
 * Horizontal panel pairing a newsgroup-browsing filter toolbar with a refresh button; both feed
 * the single refreshed signal so listeners reload using the shared SearchFilter. keywordFilter
 * pushes text into the toolbar and triggers its keyword action. Signals are connected in the
 * constructor after buildUI and disconnected on disposal.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.filter.FilterToolBar;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.filter.SearchFilter;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

public class ContentListFilterPanelWidget extends FilterPanelWidget implements SignalManager {

    /**
     * Emitted with no arguments whenever any toolbar action fires or refresh is clicked; listeners
     * read the filter themselves.
     */
    public final QSignalEmitter.Signal0 refreshed = new QSignalEmitter.Signal0();

    /**
     * The same filter object is handed to the toolbar builder and returned by both getFilter and
     * getSearchFilter.
     */
    private final SearchFilter filter;
    private final FilterToolBar contentListFilterToolBar;

    private final QToolButton refreshButton;


    public ContentListFilterPanelWidget(QWidget parent, SearchFilter filter) {
        super(parent);

        this.filter = filter;

        setObjectName("contentListFilterPanelWidget");

        contentListFilterToolBar = new FilterToolBar.Builder(this, filter, FilterToolBar.Builder.Type.NEWSGROUP_BROWSING_TYPE).createFilterToolBar();

        refreshButton = new QToolButton(this);
        refreshButton.setObjectName("refreshButton");
        refreshButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);

        // buildUI relies on the toolbar and button created above.
        buildUI();
        connectSignals();
    }


    public SearchFilter getFilter() {
        return filter;
    }

    public void buildUI() {
        refreshButton.setIcon(new QIcon(new QPixmap("classpath:icons/icon_refresh_arrowsgreen_16x16.png")));
        refreshButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "UpdatePushButton"));


        QHBoxLayout layout = new QHBoxLayout();
        // All spacing and margins are zero so the toolbar and button sit flush.
        layout.setSpacing(0);
        layout.setWidgetSpacing(0);
        layout.setContentsMargins(0, 0, 0, 0);
        layout.setMargin(0);

        layout.addWidget(contentListFilterToolBar);
        layout.addWidget(refreshButton);

        setLayout(layout);
        setContentsMargins(0,0,0,0);
    }

    public void connectSignals() {
        // Signature strings must match the private slot names below.
        contentListFilterToolBar.actionTriggered.connect(this, "filterToolBarActionTriggered(QAction)");
        refreshButton.clicked.connect(this, "refreshButtonClicked(Boolean)");
    }

    public void disconnectSignals() {
        contentListFilterToolBar.actionTriggered.disconnect(this, "filterToolBarActionTriggered(QAction)");
        refreshButton.clicked.disconnect(this, "refreshButtonClicked(Boolean)");
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }

    private void filterToolBarActionTriggered(QAction qAction) {
        // Every toolbar action, whatever it is, leads to a refresh; the QAction itself is ignored.
        refreshed.emit();
    }

    private void refreshButtonClicked(Boolean checked) {
        refreshed.emit();
    }

    @Override
    public void keywordFilter(String keywordFilter) {
        contentListFilterToolBar.setKeyWordText(keywordFilter);
        contentListFilterToolBar.triggerKeyWordWidgetAction(true);
    }

    @Override
    public SearchFilter getSearchFilter() {
        return filter;
    }

}
