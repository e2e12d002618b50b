package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.common.filter.KeyWordFilter;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A label plus a line edit that writes typed keywords into a KeyWordFilter and relays the raw text
 * through keyWordTextChanged.
 */
public class KeyWordFilterPanelWidget extends QFrame implements SignalManager {
    public final Signal1<String> keyWordTextChanged = new Signal1<>();

    /**
     * Creates the key word filter panel with its label and line edit.
     */
    public KeyWordFilterPanelWidget(final QWidget parent, final KeyWordFilter keyWordFilter, final QWidgetAction associatedAction) {
        super(parent);

        setObjectName("keyWordFilterPanelWidget");
        this.associatedAction = associatedAction;
        this.keyWordFilter = keyWordFilter;

        /* Create the key word label */
        this.keyWordLabel = new QLabel(this);
        keyWordLabel.setObjectName("keyWordLabel");

        /* Create the key word line edit */
        this.keyWordLineEdit = new BrowserLineEdit(this);
        keyWordLineEdit.setObjectName("keyWordLineEdit");

        // buildUI runs before connectSignals, so filling the edit from the filter neither writes
        // back into it nor emits keyWordTextChanged.
        buildUI();
        connectSignals();
    }

    /**
     * Fills the edit with the filter's keywords joined by single spaces; foo and bar give "foo
     * bar".
     */
    public void buildUI() {



        /* Sets the text and tool tip */
        keyWordLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "SubjectSearch"));

        /* Set the default for the key word line edit */
        keyWordLineEdit.setText(StringUtils.replace(StringUtils.join(keyWordFilter.getKeyWordFilterCondition().getKeywords(), " "), "''", "'"));
        keyWordLineEdit.setMinimumWidth(200);

        /* Create panel's layout */
        final QHBoxLayout layout = new QHBoxLayout();
        layout.setWidgetSpacing(0);
        layout.setSpacing(0);
        layout.setContentsMargins(0, 0, 0, 0);
        layout.setMargin(0);
        layout.addWidget(keyWordLabel);
        layout.addWidget(keyWordLineEdit);
        setLayout(layout);

    }

    public void connectSignals() {
        /* On the changed of the line edit */
        keyWordLineEdit.textChanged.connect(this, "keyWordLineEditTextChanged()");

        /* On pressing the returned key on the keyword line edit */
        keyWordLineEdit.returnPressed.connect(this, "keyWordLineEditReturnPressed()");

    }

    public void disconnectSignals() {

        /* On the changed of the line edit */
        keyWordLineEdit.textChanged.disconnect(keyWordTextChanged);
        keyWordLineEdit.textChanged.disconnect(this, "keyWordLineEditTextChanged()");

        /* On pressing the returned key on the keyword line edit */
        keyWordLineEdit.returnPressed.disconnect(this, "keyWordLineEditReturnPressed()");

    }

    @Override
    protected void disposed() {
        // Connections are dropped before the base disposal, so no handler runs during teardown.
        disconnectSignals();
        super.disposed();
    }

    @SuppressWarnings("unused")
    private void keyWordLineEditTextChanged() {
        // Listeners get the raw text, while the filter gets it through escapeSql, which doubles
        // single quotes: it's becomes it''s. The signal fires first, so a listener reading the
        // filter still sees the old keywords.
        keyWordTextChanged.emit(keyWordLineEdit.text());
        keyWordFilter.getKeyWordFilterCondition().setKeywordsFromSearchText(StringEscapeUtils.escapeSql(keyWordLineEdit.text()));
    }

    @SuppressWarnings("unused")
    private void keyWordLineEditReturnPressed() {
        // Return is reported as a trigger of the owning action with checked true; the toolbar
        // turns that into actionTriggered.
        associatedAction.triggered.emit(true);
    }

    public void setKeyWordText(final String keyWord) {
        this.keyWordLineEdit.setText(keyWord);
    }

    /* This is the associated key word filter */
    private final KeyWordFilter keyWordFilter;

    /* This is the label that displays the title of the key word area */
    private final QLabel keyWordLabel;

    /* This is the line edit widget that lets the user input key words */
    private final BrowserLineEdit keyWordLineEdit;

    /* This is the parent action associated with the current panel */
    private final QWidgetAction associatedAction;
}
