package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.common.filter.NumericFilter;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.common.filter.SizeFilter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;

/**
 * Row of filter buttons and widgets over one SearchFilter. The setters, buildUI and connectSignals
 * are public, but the Builder's order is what ensures each field is set before it is read.
 */
public class FilterToolBar extends QFrame {
    /**
     * Relays the raw text typed in the keyword panel: line edit, panel, KeyWordFilterWidgetAction,
     * then this signal.
     */
    public final Signal1<String> keyWordTextChanged = new Signal1<>();


    /**
     * Type decides the size unit and the age limit. The one SearchFilter is handed to every
     * action, so each action writes its own condition into the same filter.
     */
    public final static class Builder {
        private final QWidget parent;
        private final SearchFilter searchFilter;
        private final Type type;

        public enum Type {
            SEARCH_TYPE,
            NEWSGROUP_BROWSING_TYPE
        }

        public Builder(QWidget parent, SearchFilter searchFilter, Type type) {
            this.parent = parent;
            this.searchFilter = searchFilter;
            this.type = type;
        }

        /**
         * Order matters: every action must be set before buildUI reads them, and the layout must
         * exist before buildUI adds widgets. connectSignals needs the buttons that buildUI
         * creates.
         */
        public FilterToolBar createFilterToolBar() {
            FilterToolBar filterToolBar = new FilterToolBar();
            filterToolBar.setStyleSheet(STYLESHEET);
            filterToolBar.setParent(parent);
            filterToolBar.setObjectName("filterToolBar");


            /* Create an action to filter by keyword */
            filterToolBar.setKeyWordWidgetAction(new KeyWordFilterWidgetAction(filterToolBar, searchFilter));

            /* Create an action to filter by message */
            filterToolBar.setMessageToggleAction(new MessageToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out images */
            filterToolBar.setImageToggleAction(new ImageToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out files */
            filterToolBar.setFileToggleAction(new QAction(filterToolBar));

            /* Create an action to filter out documents */
            filterToolBar.setDocumentToggleAction(new DocumentToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out archives */
            filterToolBar.setArchiveToggleAction(new ArchiveToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out unknowns */
            filterToolBar.setUnknownToggleAction(new UnknownToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out audios */
            filterToolBar.setAudioToggleAction(new AudioToggleFilterAction(filterToolBar, searchFilter));

            /* Create an action to filter out videos */
            filterToolBar.setVideoToggleAction(new VideoToggleFilterAction(filterToolBar, searchFilter));

            /* Create a layout for the toolbar */
            filterToolBar.setContentsMargins(0, 0, 0, 0);
            filterToolBar.setLayout(new QHBoxLayout());
            // Margins and spacing are zeroed on both the frame and its layout, so the buttons sit
            // edge to edge.
            filterToolBar.layout().setContentsMargins(0, 0, 0, 0);
            filterToolBar.layout().setMargin(0);
            filterToolBar.layout().setWidgetSpacing(0);

            /* Create an action to filter out sizes */
            if( this.type == Type.SEARCH_TYPE) {
                // Search filters sizes in megabytes; newsgroup browsing uses bytes.
                filterToolBar.setSizeWidgetAction(new SizeFilterWidgetAction(filterToolBar, searchFilter, SizeFilter.SizeFilterUnit.MB));
            } else {
                filterToolBar.setSizeWidgetAction(new SizeFilterWidgetAction(filterToolBar, searchFilter, SizeFilter.SizeFilterUnit.B));
            }

            /* Create an action to filter out ages */
            NumericFilter.LimitType ageLimitType = null;
            // Only search limits age by a maximum. Newsgroup browsing passes a null limit type to
            // AgeFilterWidgetAction.
            if( this.type == Type.SEARCH_TYPE) {
                ageLimitType = NumericFilter.LimitType.MAX;
            }

            filterToolBar.setAgeWidgetAction(new AgeFilterWidgetAction(filterToolBar, searchFilter, ageLimitType));

            /* Build UI */
            filterToolBar.buildUI();

            /* Connect signals */
            filterToolBar.connectSignals();

            return filterToolBar;
        }
    }

    /**
     * Reads every action field, so all setters must have run first.
     */
    public void buildUI() {

        /* Set the file default properties */
        fileToggleAction.setIcon(new QIcon(new QPixmap("classpath:icons/modern/text16.png")));
        // The file action has no filter of its own. Its checked state is derived from the
        // document, archive and unknown actions.
        fileToggleAction.setCheckable(true);
        // Checked only when all three are checked. For example, document and archive on with
        // unknown off gives unchecked.
        fileToggleAction.setChecked(documentToggleAction.isChecked() && archiveToggleAction.isChecked() && unknownToggleAction.isChecked());
        // Checked shows the "hide" tooltip and unchecked the "show" one; every toggle here follows
        // this rule.
        fileToggleAction.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, fileToggleAction.isChecked() ? "hideFilesToolTip" : "showFilesToolTip"));
        fileToggleAction.setObjectName("fileToggleFilterAction");

        /* Create the message button */
        messageButton = new QToolButton(this);
        messageButton.setIcon(new QIcon("classpath:icons/modern/mail16.png"));
        messageButton.setCheckable(true);
        // The button starts from the action's state but is not bound to it. Later clicks reach the
        // action only through the clicked connections.
        messageButton.setChecked(messageToggleAction.isChecked());
        messageButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, messageButton.isChecked() ? "hideMessagesToolTip" : "showMessagesToolTip"));
        messageButton.setObjectName("messageToggleFilterButton");

        /* Create the image button */
        imageButton = new QToolButton(this);
        imageButton.setIcon(new QIcon("classpath:icons/modern/photo16.png"));
        imageButton.setCheckable(true);
        imageButton.setChecked(imageToggleAction.isChecked());
        imageButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, imageButton.isChecked() ? "hideImageContentToolTip" : "showImageContentToolTip"));
        imageButton.setObjectName("imageToggleFilterButton");

        /* Creates the file button */
        fileButton = new QToolButton(this);
        fileButton.setIcon(new QIcon("classpath:icons/modern/text16.png"));
        fileButton.setCheckable(true);
        // Follows the derived file action, not any single file type action.
        fileButton.setChecked(fileToggleAction.isChecked());
        fileButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, fileButton.isChecked() ? "hideFilesToolTip" : "showFilesToolTip"));
        fileButton.setObjectName("fileToggleFilterButton");

        /* Add all widgets to the layout */
        layout().addWidget(messageButton);
        layout().addWidget(imageButton);
        layout().addWidget(fileButton);
        // Same package, so the protected createWidget is reachable; the toolbar becomes the
        // widget's parent.
        layout().addWidget(sizeWidgetAction.createWidget(this));
        layout().addWidget(ageWidgetAction.createWidget(this));

    }

    /**
     * Call after buildUI, since the buttons are created there. Qt runs slots in connection order,
     * so each button's actions are updated before actionTriggeredEmit notifies listeners. The file
     * button fans out to the document, archive, unknown, video and audio actions by re-emitting
     * their triggered signals with its checked state.
     */
    public void connectSignals() {
        /* Create a signal to capture when the key word has changed */
        keyWordWidgetAction.keyWordTextChanged.connect(keyWordTextChanged);

        /* Create a signal to capture when the widget action is triggered */
        keyWordWidgetAction.triggered.connect(this, "triggerKeyWordWidgetAction(Boolean)");

        /* Create a signal to capture when the widget action is triggered */
        sizeWidgetAction.triggered.connect(this, "sizeWidgetActionTriggered(Boolean)");

        /* Create a signal to capture when the widget action is triggered */
        ageWidgetAction.triggered.connect(this, "ageWidgetActionTriggered(Boolean)");

        /* Create a signal to capture when the messages widget action is triggered */
        messageButton.clicked.connect(messageToggleAction, "execute(Boolean)");

        /* Create a signal to inform when the messages action is triggered */
        messageButton.clicked.connect(this, "actionTriggeredEmit(Boolean)");

        /* Create a signal to capture when the images widget action is triggered */
        imageButton.clicked.connect(imageToggleAction, "execute(Boolean)");

        /* Create a signal to inform when the images action is triggered */
        imageButton.clicked.connect(this, "actionTriggeredEmit(Boolean)");

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(documentToggleAction.triggered);

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(archiveToggleAction.triggered);

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(unknownToggleAction.triggered);

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(videoToggleAction.triggered);

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(audioToggleAction.triggered);

        /* Create a signal to capture when the files widget action is triggered */
        fileButton.clicked.connect(this, "fileToggleActionTriggered(Boolean)");

        /* Create a signal to inform when the files action is triggered */
        fileButton.clicked.connect(this, "actionTriggeredEmit(Boolean)");

    }

    /**
     * Must remove exactly what connectSignals added, with the same receivers and slot signatures.
     */
    public void disconnectSignals() {

        /* Remove the signal capturing when the key word has changed */
        keyWordWidgetAction.keyWordTextChanged.disconnect(keyWordTextChanged);

        /* Remove the signal capturing when the widget action is triggered */
        keyWordWidgetAction.triggered.disconnect(this, "triggerKeyWordWidgetAction(Boolean)");

        /* Remove the signal capturing when the widget action is triggered */
        sizeWidgetAction.triggered.disconnect(this, "sizeWidgetActionTriggered(Boolean)");

        /* Remove the signal capturing when the widget action is triggered */
        ageWidgetAction.triggered.disconnect(this, "ageWidgetActionTriggered(Boolean)");

        /* Remove the signal capturing when the messages widget action is triggered */
        messageButton.clicked.disconnect(messageToggleAction, "execute(Boolean)");

        /* Remove the signal informing when the messages action is triggered */
        messageButton.clicked.disconnect(this, "actionTriggeredEmit(Boolean)");

        /* Remove the signal capturing when the images widget action is triggered */
        imageButton.clicked.disconnect(imageToggleAction, "execute(Boolean)");

        /* Remove the signal informing when the images action is triggered */
        imageButton.clicked.disconnect(this, "actionTriggeredEmit(Boolean)");

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(documentToggleAction.triggered);

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(archiveToggleAction.triggered);

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(unknownToggleAction.triggered);

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(videoToggleAction.triggered);

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(audioToggleAction.triggered);

        /* Remove the signal capturing when the files widget action is triggered */
        fileButton.clicked.disconnect(this, "fileToggleActionTriggered(Boolean)");

        /* Remove the signal informing when the files action is triggered */
        fileButton.clicked.disconnect(this, "actionTriggeredEmit(Boolean)");

    }

    @Override
    protected void disposed() {
        // Connections are dropped before the base disposal, so no signal reaches this toolbar
        // while it is torn down.
        disconnectSignals();
        super.disposed();
    }

    private void sizeWidgetActionTriggered(Boolean checked) {
        // Each trigger creates a new QWidgetAction whose parent is the size action; listeners find
        // the source through that parent.
        actionTriggered.emit(new QWidgetAction(sizeWidgetAction));

    }

    private void ageWidgetActionTriggered(Boolean checked) {
        // Same pattern as the size trigger, with the age action as parent.
        actionTriggered.emit(new QWidgetAction(ageWidgetAction));
    }

    /**
     * Only refreshes the file button tooltip. The file type actions are reached through their own
     * triggered connections.
     */
    @SuppressWarnings("unused")
    private void fileToggleActionTriggered(Boolean checked) {

        /* Set the appropriate tooltip */
        fileButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SEARCH, fileButton.isChecked() ? "hideFilesToolTip" : "showFilesToolTip"));

    }

    public void triggerKeyWordWidgetAction(final Boolean checked) {
        // Reached when Return is pressed in the keyword panel, which emits the keyword action's
        // triggered.
        actionTriggered.emit(new QWidgetAction(keyWordWidgetAction));
    }

    void actionTriggeredEmit(final Boolean checked) {
        // Toggle buttons emit null, so actionTriggered listeners must accept a null action.
        actionTriggered.emit(null);
    }


    /**
     * Sets the key words of the filter from the given search text.
     *
     * @param keyWord the value to be set.
     */
    public void setKeyWordText(final String keyWord) {
        // Writes the keywords into the filter through the keyword action. The line edit text is
        // not changed and keyWordTextChanged is not emitted.
        keyWordWidgetAction.setKeyWordText(keyWord);
    }


    /**
     * Carries null for the message, image and file buttons. For the keyword, size or age action it
     * carries a fresh QWidgetAction parented to that action.
     */
    public final Signal1<QAction> actionTriggered = new Signal1<>();

    /**
     * Behaviors.
     */
    private KeyWordFilterWidgetAction keyWordWidgetAction;

    private MessageToggleFilterAction messageToggleAction;

    private ImageToggleFilterAction imageToggleAction;

    /**
     * A plain QAction with no filter behind it; buildUI derives its state.
     */
    private QAction fileToggleAction;

    private DocumentToggleFilterAction documentToggleAction;

    private AudioToggleFilterAction audioToggleAction;

    private VideoToggleFilterAction videoToggleAction;

    private ArchiveToggleFilterAction archiveToggleAction;

    private UnknownToggleFilterAction unknownToggleAction;

    private SizeFilterWidgetAction sizeWidgetAction;

    private AgeFilterWidgetAction ageWidgetAction;

    /**
     * Components.
     */
    private QToolButton messageButton;

    private QToolButton imageButton;

    private QToolButton fileButton;

    /* Define the default style sheets */
    public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

    public void setKeyWordWidgetAction(final KeyWordFilterWidgetAction keyWordWidgetAction) {
        this.keyWordWidgetAction = keyWordWidgetAction;
    }

    public void setMessageToggleAction(final MessageToggleFilterAction messageToggleAction) {
        this.messageToggleAction = messageToggleAction;
    }

    public void setImageToggleAction(final ImageToggleFilterAction imageToggleAction) {
        this.imageToggleAction = imageToggleAction;
    }

    public void setFileToggleAction(final QAction fileToggleAction) {
        this.fileToggleAction = fileToggleAction;
    }

    public void setDocumentToggleAction(final DocumentToggleFilterAction documentToggleAction) {
        this.documentToggleAction = documentToggleAction;
    }

    public void setArchiveToggleAction(final ArchiveToggleFilterAction archiveToggleAction) {
        this.archiveToggleAction = archiveToggleAction;
    }

    public void setUnknownToggleAction(final UnknownToggleFilterAction unknownToggleAction) {
        this.unknownToggleAction = unknownToggleAction;
    }

    public void setSizeWidgetAction(final SizeFilterWidgetAction sizeWidgetAction) {
        this.sizeWidgetAction = sizeWidgetAction;
    }

    public void setAgeWidgetAction(final AgeFilterWidgetAction ageWidgetAction) {
        this.ageWidgetAction = ageWidgetAction;
    }

    public void setAudioToggleAction(final AudioToggleFilterAction audioToggleAction) {
        this.audioToggleAction = audioToggleAction;
    }

    public void setVideoToggleAction(final VideoToggleFilterAction videoToggleAction) {
        this.videoToggleAction = videoToggleAction;
    }




}
