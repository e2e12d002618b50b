/*
 * Builds and runs a top-level window for composing a Usenet post, either a new message or a reply
 * that quotes an existing node. When a node is given, the constructor first fills the initial
 * group, subject, quoted body and references fields, because buildUI reads them to prefill the
 * form. The Post button checks the form, turns it into an Article and submits a POST job to the
 * work engine. Event-bus subscriptions then follow that job: they show progress, close the window
 * on success, or allow a retry on failure. The Edit menu acts on whichever editor field has focus,
 * and font-size events resize the input rows.
 */
package com.valtanix.browser.desktop.posting;

import static com.valtanix.browser.desktop.BrowserMainWindow.getActiveMainWindow;
import static com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle.CONFIGURATION;
import static com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle.GLOBAL;
import static com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle.MENU_BAR;
import static com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle.MESSAGE;
import static com.trolltech.qt.gui.QFormLayout.FieldGrowthPolicy.AllNonFixedFieldsGrow;
import static org.apache.commons.lang.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang.StringUtils.isBlank;

import com.valtanix.Support;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.content.FontChangeSizeEvent;
import com.valtanix.browser.desktop.uiaction.OpenAboutBrowserMessageAction;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.SimpleArticleBody;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.JobHasActivitiesEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.PostJobParameters;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QCompleter;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStatusBar;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Posting window that is also a SignalManager, so the subject-line signal is connected after the
 * UI is built and disconnected on disposal.
 */
public class MessageEditorWidget extends QMainWindow implements SignalManager {
    private static final Logger log = Logger.getLogger(MessageEditorWidget.class);

    /**
     * Formats the quoted article's date in the reply attribution line, using a pattern taken from
     * the GLOBAL message bundle.
     */
    DateFormat browserFormat = new SimpleDateFormat(DisplayMessageService.getString(GLOBAL, "BrowserDateFormat"));

    protected QVBoxLayout mainLayout;

    protected QTextEdit messageEditor;

    /**
     * Prefill values set by the constructor before buildUI runs; they stay null when the editor
     * opens for a new message, and buildMessageEditorForm then skips them.
     */
    protected String initialGroup;
    protected String initialSubject;
    protected String initialBody;
    protected String initialReferences;

    BrowserLineEdit fromLine;
    BrowserLineEdit subjectLine;

    protected QComboBox groupBox;
    protected QStatusBar statusBar;
    protected QLabel statusTextLabel;

    protected QLabel fromLabel;
    protected QLabel groupLabel;
    protected QLabel subjectLabel;

    protected boolean readyToClose;

    protected QAction copyTextAction;
    protected QAction cutTextAction;
    protected QAction pasteTextAction;
    protected QAction undoTextAction;
    protected QAction redoTextAction;
    protected QAction selectAllTextAction;
    protected QAction aboutAct;

    private static final String STYLESHEET =
            StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);

	/**
	 * Marks the group-box entry that matches initialGroup, the group the reply is directed to.
	 */
	private final QIcon replyIcon;

    private QToolButton postButton;

    /**
     * Non-null while a post is in flight. It blocks a second post, and the job event handlers
     * compare it by identity against the job each event carries.
     */
    private ActiveJob postJob;

    /**
     * Private, so windows are created through open. The order matters: initialGroup is cleared,
     * the headers may set it from Followup-To, and only if nothing was found does it fall back to
     * the node's own group.
     */
    private MessageEditorWidget(Node parentNode) {
		replyIcon = new QIcon(new QPixmap("classpath:icons/icon_reply_16x16.png"));

        if (parentNode != null) {
            // Works on a reconnected copy of the node so that its contents, elements and date can
            // be read.
            Node freshNode = CoreServicesProviderImpl.get().getNodeDao().reconnect(parentNode);
            initialGroup = null;
            this.getBodyAndGroupFromNode(freshNode);
            if (initialGroup == null) {
            	this.initialGroup = freshNode.getGroupName();
            }
            this.initialSubject = freshNode.getDisplaySubject();
            // The trimmed reply prefix plus a space is added unless the subject already starts
            // with the prefix, so replying to a reply does not stack prefixes.
            String reLabel = DisplayMessageService.getString(MESSAGE, "Reply_prefix").trim();
            if (!this.initialSubject.startsWith(reLabel)) {
                this.initialSubject = reLabel + " " + this.initialSubject;
            }
            // Takes the first message id of the first element as the References value. It needs at
            // least one element and one id, or iterator().next() throws NoSuchElementException.
            this.initialReferences = (String) ((Element) freshNode.getElements().iterator().next()).getMessageIds().values().iterator().next();
        }

        // Subscribes to font-size and job events before any UI exists. The handlers touch widgets,
        // so they rely on the constructor finishing right after this.
        AnnotationProcessor.process(this);
        this.setObjectName("messageEditorWidget");
        this.setStyleSheet(STYLESHEET);
        // buildUI must run before connectSignals and changeFontSize, because both dereference
        // widgets that buildUI creates.
        this.buildUI();
        this.connectSignals();
        changeFontSize(Browser.getInstance().getPreferredFontDelta());
    }

    public void connectSignals() {
        subjectLine.textChanged.connect(this, "subjectLineTextChanged()");
    }

    /**
     * Undoes connectSignals and is called from disposed.
     */
    public void disconnectSignals() {
        subjectLine.textChanged.disconnect(this, "subjectLineTextChanged()");
    }

    /**
     * Releases the event-bus subscription and the signal connection, so a disposed window gets no
     * further callbacks.
     */
    @Override
    protected void disposed() {
        AnnotationProcessor.unprocess(this);
        this.disconnectSignals();
        super.disposed();
    }

    /**
     * Keeps the window title in step with the subject. A blank or whitespace-only subject shows
     * the untitled caption.
     */
    private void subjectLineTextChanged() {
        if (isBlank(subjectLine.text())) {
            this.setWindowTitle(DisplayMessageService.getString(MESSAGE, "UntitledUsenetMessage"));
        } else {
            this.setWindowTitle(DisplayMessageService.getString(MESSAGE, "TitledUsenetMessage", subjectLine.text()));
        }
    }

    // Matches a Followup-To header line and captures its target groups
    private static Pattern followUpPattern = Pattern.compile("^\\s*followup-to:\\s*(.*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Builds the quoted reply text in initialBody. With no processed contents it produces an empty
     * string. MESSAGE contents are joined into the body, and HEADERS contents are scanned for a
     * Followup-To only while initialGroup is still null. A file that cannot be read is logged and
     * skipped, so the reply still opens with whatever could be read.
     */
    private void getBodyAndGroupFromNode(Node parentNode) {
        StringBuilder bodyTextBuilder = new StringBuilder();
        if (parentNode.getProcessedContents() != null && !parentNode.getProcessedContents().isEmpty()) {
        	String date = "";
        	// A node without a date gets the localized "unknown" text in the attribution line.
        	if (parentNode.getDate() != null) {
        		date = this.browserFormat.format(parentNode.getDate());
        	}
            else {
            	date = DisplayMessageService.getString(GLOBAL, "unknown");
            }
            StringBuffer nodeBodyBuffer = new StringBuffer();
            for (ProcessedContent procContent : parentNode.getProcessedContents()) {
                if (procContent.getType() == ContentType.MESSAGE) {
                    try {
                        nodeBodyBuffer.append(FileUtils.readFileToString(procContent.getFile()));
                    } catch (IOException e) {
                        log.info(String.format("Failed to find bodyfile %s for node %s", procContent.getFile(), parentNode));
                    }
                }
                else if (this.initialGroup == null && procContent.getType() == ContentType.HEADERS) {
                	try {
                		File headerFile = procContent.getFile();
	                	FileInputStream fstream = new FileInputStream(headerFile);
	
	                    DataInputStream in = new DataInputStream(fstream);
	                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
	                    String strLine;
	                    while ((strLine = br.readLine()) != null) {
	                		Matcher followUpMatcher = followUpPattern.matcher(strLine);
	                		if (followUpMatcher.matches()) {
	                			// For example, the line "Followup-To: comp.lang.java" sets
	                			// initialGroup to "comp.lang.java".
	                			this.initialGroup = followUpMatcher.group(1);
	                			break;
	                		}
	                    }
	                    in.close();
                	} catch (IOException e) {
                        log.info(String.format("Failed to find header %s for node %s", procContent.getFile(), parentNode));
                    }
                }
            }
            // Splits on "\n". StringTokenizer returns no empty tokens, so runs of newlines are
            // merged and no token contains "\n".
            StringTokenizer tokenizer = new StringTokenizer(nodeBodyBuffer.toString(), "\n");
            // The attribution line is built as a leading newline, the pre-date text, the date, the
            // pre-author text, the poster, the post-author text, and then a newline.
            bodyTextBuilder.append("\n" + DisplayMessageService.getString(MESSAGE, "Reply_pre-date_text") + " " + date + " " +
                    DisplayMessageService.getString(MESSAGE, "Reply_pre-author_text") + parentNode.getPoster() + " " +
                    DisplayMessageService.getString(MESSAGE, "Reply_post-author_text") + "\n");
            while (tokenizer.hasMoreTokens()) {
                String nodeLine = tokenizer.nextToken();
                // Tokens never contain "\n", so this condition holds on every pass and each quoted
                // line gets a newline. For example, the body "a\n\nb" becomes "> a\n> b\n".
                if (!nodeLine.substring(nodeLine.length() - 1).equalsIgnoreCase("\n")) {
                    nodeLine += "\n";
                }
                bodyTextBuilder.append("> " + nodeLine);
            }
        }
        this.initialBody = bodyTextBuilder.toString();
    }

    /**
     * Sizes the window to 550 by 500, or to the minimum size hint if that is larger. The call
     * order sets the layout from top to bottom: button bar, header form, then body editor, with
     * the status bar and menu bar attached to the main window.
     */
    protected void buildUI() {
        log.debug("buildUI called in MEW");
        this.setWindowTitle(DisplayMessageService.getString(MESSAGE, "UntitledUsenetMessage"));
        this.resize((new QSize(550, 500)).expandedTo(minimumSizeHint()));

        readyToClose = false;
        mainLayout = new QVBoxLayout();
        QFrame mainFrame = new QFrame();
        this.setCentralWidget(mainFrame);
        mainFrame.setLayout(mainLayout);

        buildToolButtonBar();
        buildMessageEditorForm();
        buildStatusFrame();
        buildMenuBar();
    }

    protected void buildStatusFrame() {
        statusBar = new QStatusBar();
        statusTextLabel = new QLabel();
        statusTextLabel.setText(DisplayMessageService.getString(MESSAGE, "Ready"));
        statusBar.addWidget(statusTextLabel);
        this.setStatusBar(statusBar);
    }

    /**
     * Each Edit action gets the platform's standard shortcut and is wired to a handler that acts
     * on the focused field. The About action hands off to the browser's action processor.
     */
    protected void buildMenuBar() {
        QMenuBar menuBar = new QMenuBar(this);
        this.setMenuBar(menuBar);
        QMenu fileMenu = new QMenu();
        fileMenu.setTitle(DisplayMessageService.getString(MESSAGE, "FileMenu"));
        menuBar.addMenu(fileMenu);

        QMenu editMenu = new QMenu();
        editMenu.setTitle(DisplayMessageService.getString(MESSAGE, "EditMenu"));
        menuBar.addMenu(editMenu);

        QMenu helpMenu = new QMenu();
        helpMenu.setTitle(DisplayMessageService.getString(MESSAGE, "HelpMenu"));
        menuBar.addMenu(helpMenu);

        copyTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "Copy"), this);
        copyTextAction.setShortcut(QKeySequence.StandardKey.Copy);
        copyTextAction.triggered.connect(this, "copyRequested()");
        editMenu.addAction(copyTextAction);

        cutTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "Cut"), this);
        cutTextAction.setShortcut(QKeySequence.StandardKey.Cut);
        cutTextAction.triggered.connect(this, "cutRequested()");
        editMenu.addAction(cutTextAction);

        pasteTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "Paste"), this);
        pasteTextAction.setShortcut(QKeySequence.StandardKey.Paste);
        pasteTextAction.triggered.connect(this, "pasteRequested()");
        editMenu.addAction(pasteTextAction);

        undoTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "Undo"), this);
        undoTextAction.setShortcut(QKeySequence.StandardKey.Undo);
        undoTextAction.triggered.connect(this, "undoRequested()");
        editMenu.addAction(undoTextAction);

        redoTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "Redo"), this);
        redoTextAction.setShortcut(QKeySequence.StandardKey.Redo);
        redoTextAction.triggered.connect(this, "redoRequested()");
        editMenu.addAction(redoTextAction);

        selectAllTextAction = new QAction(DisplayMessageService.getString(MESSAGE, "SelectAll"), this);
        selectAllTextAction.setShortcut(QKeySequence.StandardKey.SelectAll);
        selectAllTextAction.triggered.connect(this, "selectAllRequested()");
        editMenu.addAction(selectAllTextAction);

        aboutAct = new QAction(DisplayMessageService.getString(MENU_BAR, "AboutActName"), this);
        aboutAct.setToolTip(DisplayMessageService.getString(MENU_BAR, "AboutActStatusTip"));
        aboutAct.triggered.connect(this, "about()");
        helpMenu.addAction(aboutAct);
    }

    /**
     * Picks the target by the focused widget's object name: names containing "MessageEditorLine"
     * are cast to BrowserLineEdit, and "MessageEditorText" is cast to QTextEdit. If no widget has
     * focus, or the focused widget matches neither name, nothing happens.
     */
    private void copyRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).copy();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).copy();
            }
        }
    }

    /**
     * Uses the same object-name dispatch as copyRequested and cuts the selection.
     */
    private void cutRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).cut();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).cut();
            }
        }
    }

    /**
     * Uses the same object-name dispatch as copyRequested and pastes from the clipboard.
     */
    private void pasteRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).paste();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).paste();
            }
        }
    }

    /**
     * Uses the same object-name dispatch as copyRequested and undoes the last edit in the focused
     * field.
     */
    private void undoRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).undo();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).undo();
            }
        }
    }

    /**
     * Uses the same object-name dispatch as copyRequested and redoes in the focused field.
     */
    private void redoRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).redo();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).redo();
            }
        }
    }

    /**
     * Uses the same object-name dispatch as copyRequested and selects all text in the focused
     * field.
     */
    private void selectAllRequested() {
        if (QApplication.focusWidget() != null) {
            if (QApplication.focusWidget().objectName().contains("MessageEditorLine")) {
                ((BrowserLineEdit) QApplication.focusWidget()).selectAll();
            }
            if (QApplication.focusWidget().objectName().contains("MessageEditorText")) {
                ((QTextEdit) QApplication.focusWidget()).selectAll();
            }
        }
    }

    private void about() {
        OpenAboutBrowserMessageAction openAboutBrowserMessageAction = new OpenAboutBrowserMessageAction();
        Browser.getInstance().getActionProcessor().processAction(openAboutBrowserMessageAction);
    }


    /**
     * The trailing stretch keeps the Post button at the left edge. Its clicked signal carries the
     * checked state as the Boolean, which postMessage does not read.
     */
    protected void buildToolButtonBar() {
        QFrame buttonBarFrame = new QFrame();
        QHBoxLayout buttonBarLayout = new QHBoxLayout();
        buttonBarLayout.setMargin(0);
        buttonBarFrame.setLayout(buttonBarLayout);

        postButton = new QToolButton(this);
        postButton.setText(DisplayMessageService.getString(MESSAGE, "Post"));
        postButton.clicked.connect(this, "postMessage(Boolean)");

        postButton.setMinimumHeight(30);
        postButton.setMinimumWidth(80);

        buttonBarLayout.addWidget(postButton);
        buttonBarLayout.addStretch();

        mainLayout.addWidget(buttonBarFrame);
    }

    /**
     * Builds the From, Group and Subject rows, then the body editor. The From line is filled as
     * "name" <email> from the primary user configuration, with fixed fallbacks for an empty name
     * or email. The object names set here are what the Edit-menu handlers use to find their
     * target.
     */
    protected void buildMessageEditorForm() {
        QFrame form = new QFrame();
        QFormLayout layout = new QFormLayout();
        layout.setFieldGrowthPolicy(AllNonFixedFieldsGrow);
        form.setLayout(layout);
        layout.setMargin(0);
        fromLabel = new QLabel();
        fromLabel.setText(DisplayMessageService.getString(MESSAGE, "From"));
        fromLine = new BrowserLineEdit(this);
        layout.addRow(fromLabel, fromLine);
        String authorText =
                new StringBuilder().append("\"").append(defaultIfEmpty(CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getUserName(), "Mimo User")).append("\"").append(" <").append(defaultIfEmpty(CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getUserEmail(), "user@newsreader.example")).append(">").toString();
        fromLine.setText(authorText);
        fromLine.setObjectName("MessageEditorLineFrom");

        groupBox = new QComboBox();
        groupBox.setObjectName("MessageEditorLineGroup");
        groupBox.setEditable(true);
        groupBox.editTextChanged.connect(this, "groupBoxEdited(String)");
        // The reply's own group is added first, with the reply icon, ahead of the subscribed
        // groups.
        if (initialGroup != null) {
            groupBox.addItem(replyIcon, initialGroup);
        }
        List<String> completerList = new ArrayList<String>();
        // Every subscribed newsgroup becomes both a drop-down entry and a completion candidate.
        // The completer holds only subscriptions, not the reply group.
        for (Subscription subscription : CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions()) {
            completerList.add(subscription.getNewsgroupName());
            groupBox.addItem(subscription.getNewsgroupName());
        }
        groupBox.setCompleter(new QCompleter(completerList));
        // The label of the main window's current tab is used as a group name, and it is used only
        // if the newsgroup service knows a group by that name.
        String currentTabString = BrowserMainWindow.getActiveMainWindow().getMainTabComponent().getTabWidget().tabText(BrowserMainWindow.getActiveMainWindow().getMainTabComponent().getTabWidget().currentIndex());
        if (CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(currentTabString) != null) {
            // Selects the existing entry, or adds the tab's group and then selects it, so findText
            // cannot return -1 at that point.
            if (groupBox.findText(currentTabString) != -1) {
                groupBox.setCurrentIndex(groupBox.findText(currentTabString));
            }
            else {
                groupBox.addItem(currentTabString);
                groupBox.setCurrentIndex(groupBox.findText(currentTabString));
            }
        }

        // The reply group was added as an item above, so findText finds it. This overrides any
        // selection taken from the current tab.
        if (initialGroup != null) {
            groupBox.setCurrentIndex(groupBox.findText(initialGroup));
        }

        groupLabel = new QLabel();
        groupLabel.setText(DisplayMessageService.getString(MESSAGE, "Group"));
        layout.addRow(groupLabel, groupBox);

        subjectLine = new BrowserLineEdit(this);
        subjectLine.setObjectName("MessageEditorLineSubject");
        if (initialSubject != null) {
            subjectLine.setText(initialSubject);
        }
        subjectLine.setFocusPolicy(Qt.FocusPolicy.StrongFocus);
        subjectLabel = new QLabel();
        subjectLabel.setText(DisplayMessageService.getString(MESSAGE, "Subject"));
        layout.addRow(subjectLabel, subjectLine);

        mainLayout.addWidget(form);

        messageEditor = new QTextEdit(this);
        messageEditor.setObjectName("MessageEditorText");
        if (initialBody != null) {
            messageEditor.setPlainText(initialBody);
        }
        mainLayout.addWidget(messageEditor);
        // A stretch factor of 100 against the default 0 of the other rows gives the body editor
        // nearly all extra vertical space.
        mainLayout.setStretchFactor(messageEditor, 100);
    }

    /**
     * Edited text that differs from initialGroup, ignoring case, replaces the current item's text
     * and drops its icon. The loop then puts the reply icon only on items equal to initialGroup,
     * ignoring case. When initialGroup is null, equalsIgnoreCase returns false, so every icon is
     * cleared.
     */
    private void groupBoxEdited(String currentText) {
        if (!groupBox.currentText().equalsIgnoreCase(initialGroup)) {
            groupBox.setItemIcon(groupBox.currentIndex(), null);
            groupBox.setItemText(groupBox.currentIndex(), currentText);
        }

        for(int index = 0; index < groupBox.count(); index++) {
            if (groupBox.itemText(index).equalsIgnoreCase(initialGroup)) {
                groupBox.setItemIcon(index, replyIcon);
            } else {
                groupBox.setItemIcon(index, null);
            }
        }
    }

    /**
     * Checks run in order: a job already in flight is only logged, a blank group shows an
     * information box, and a blank subject asks for confirmation with No as the default. Only then
     * is the Article built and the job requested.
     */
    protected void postMessage(Boolean bool) {
		if (postJob != null) {
			log.error("Post already in progress...");
			return;
		}
		if (isBlank(groupBox.currentText())) {
			QMessageBox.StandardButtons okButtons = new QMessageBox.StandardButtons(QMessageBox.StandardButton.Ok);
			QMessageBox.information(this, DisplayMessageService.getString(MESSAGE, "missingNewsgroupTitle"), DisplayMessageService.getString(MESSAGE, "missingNewsgroupText"), okButtons, QMessageBox.StandardButton.Ok);
			return;
		}
		if (isBlank(subjectLine.text())) {
			QMessageBox.StandardButtons yesNoButtons = new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
			boolean confirmation = QMessageBox.question(this, DisplayMessageService.getString(MESSAGE, "missingSubjectLineTitle"), DisplayMessageService.getString(MESSAGE, "missingSubjectLineText"), yesNoButtons, QMessageBox.StandardButton.No) != QMessageBox.StandardButton.No;
			if (!confirmation) {
				return;
			}
		}
		Article article = new Article();
		article.setGroupName(groupBox.currentText());
		article.setFrom(fromLine.text());
		// A new message has no initialReferences and is posted with an empty References value.
		article.setReferences(initialReferences == null ? "" : initialReferences);
		article.setSubject(subjectLine.text());
		String messageBody = messageEditor.toPlainText();
		// Appends a signature block after the "-- " delimiter line, including the application
		// version from Support.
		messageBody += "\r\n\r\n-- \r\nPosted by Mimo Usenet Browser v" + Support.getMimoVersion() + "\r\nhttp://www.newsreader.example/post\r\n";

		// Turns each bare LF into CRLF. The lookbehind leaves existing CRLFs alone, so "a\nb\r\nc"
		// becomes "a\r\nb\r\nc".
		messageBody = messageBody.replaceAll("(?<!\\r)\\n", "\r\n");
		SimpleArticleBody body = new SimpleArticleBody();
		// Splitting with all tokens preserved keeps blank lines, so "a\r\n\r\nb" gives the lines
		// ["a", "", "b"].
		body.setLines(Arrays.asList(StringUtils.splitByWholeSeparatorPreserveAllTokens(messageBody, "\r\n")));
		article.setBody(body);
		// Makes sure the widget is subscribed before the job is requested, so it can receive the
		// job's events.
		AnnotationProcessor.process(this);
		// postJob is assigned before requestJob, so any event raised for this job can already be
		// matched by identity.
		postJob = WorkEngineController.getActiveJobService().buildJob(JobType.POST, (new PostJobParameters(article)));
		WorkEngineController.getActiveJobService().requestJob(postJob);
	}

	/**
	 * Events may arrive off the GUI thread, so the status label is updated through
	 * invokeLaterOnGuiThread. Events for other jobs are ignored.
	 */
	@EventSubscriber(eventClass = JobHasActivitiesEvent.class)
	public void onJobHasActivitiesEvent(final JobHasActivitiesEvent jobHasActivitiesEvent) {
		if (jobHasActivitiesEvent.getJob() == postJob) {
			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
				public void run() {
					statusTextLabel.setText(DisplayMessageService.getString(MESSAGE, "Sending"));
				}
			});			
		}
	}

    /**
     * Unsubscribes as soon as this window's job completes. On the GUI thread, success closes the
     * window. Failure clears postJob so Post can run again, subscribes again, and shows the error
     * status.
     */
    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void onJobCompletedEvent(final JobCompletedEvent jobCompletedEvent) {
    	if (jobCompletedEvent.getJob() == postJob) {
			AnnotationProcessor.unprocess(this);
			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
				public void run() {
					if (postJob.isSuccess()) {
						MessageEditorWidget.this.close();
					}
					else {
						postJob = null;
						AnnotationProcessor.process(MessageEditorWidget.this);
						statusTextLabel.setText(DisplayMessageService.getString(MESSAGE, "Error"));
						postButton.setEnabled(true);
					}
				}
			});
		}
    }

    /**
     * Opens an empty editor for a new message.
     */
    public static void open(QWidget widget) {
        open(widget, null);
    }

    /**
     * Opens the editor only when the primary identity has both a non-empty user name and a
     * non-empty email. Otherwise it shows a notice and opens the Identities configuration section,
     * and no editor is created. A node argument makes the editor a reply to that node.
     */
    public static void open(QWidget widget, Node node) {
        UserConfiguration userConfig = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
        String displayName = userConfig.getUserName();
        String emailAddress = userConfig.getUserEmail();
        if (displayName == null || emailAddress == null || displayName.equals("") || emailAddress.equals("")) {
            String needIdentityLabel = DisplayMessageService.getString(CONFIGURATION, "needIdentity");
            QMessageBox.information(widget, needIdentityLabel, needIdentityLabel);
            Browser.getInstance().getMainWindow().openConfigurationWindow(SectionIdentifier.IDENTITIES);
        }
        else {
            MessageEditorWidget mew = new MessageEditorWidget(node);
            // Centres the new window over the active main window before showing it.
            WidgetUtils.centerWindowAgainstMainWindow(mew, getActiveMainWindow());
            mew.show();
        }
    }

    @EventSubscriber(eventClass = FontChangeSizeEvent.class)
    public void onChangeFontSizeEvent(FontChangeSizeEvent fontChangeSizeEvent) {
        changeFontSize(fontChangeSizeEvent.getSize());
    }

    /**
     * Applies the size to every form widget and, when the combo box is editable, to its inner line
     * edit. It then sets one shared minimum row height: the tallest text bounding box times 1.25,
     * rounded. For example, a tallest height of 16 gives (int)(16 * 1.25 + 0.5) = 20.
     */
    private void changeFontSize(int newSize) {
        FontAdjuster.changeFont(newSize, this, fromLabel, fromLine, groupLabel, groupBox, subjectLabel, subjectLine, messageEditor, postButton, statusTextLabel);
        boolean isEditable = (groupBox.lineEdit() != null);
        if (isEditable) {
            FontAdjuster.changeFont(newSize, this, groupBox.lineEdit());
        }
        QFontMetrics fromLineFontMetrics = fromLine.fontMetrics();
        QFontMetrics subjectLineFontMetrics = subjectLine.fontMetrics();
        QFontMetrics groupBoxFontMetrics;
        if (isEditable) {
            groupBoxFontMetrics = groupBox.lineEdit().fontMetrics();
        }
        else {
            groupBoxFontMetrics = groupBox.fontMetrics();
        }
        QRect fromLineBoundingRect = fromLineFontMetrics.boundingRect(fromLine.text());
        int fromLineHeight = fromLineBoundingRect.height();
        QRect subjectLineBoundingRect = subjectLineFontMetrics.boundingRect(subjectLine.text());
        int subjectLineHeight = subjectLineBoundingRect.height();
        int groupBoxHeight;
        if (isEditable) {
            groupBoxHeight = groupBoxFontMetrics.boundingRect(groupBox.lineEdit().text()).height();
        }
        else {
            // Without a line edit there is no text box to measure, so the font's point size is
            // used as the height.
            groupBoxHeight = groupBox.font().pointSize();
        }
        int maxHeight = fromLineHeight > subjectLineHeight ? fromLineHeight : subjectLineHeight;
        if (groupBoxHeight > maxHeight) {
            maxHeight = groupBoxHeight;
        }
        int lineEditHeight = (int) ((maxHeight * 1.25) + 0.5);
        fromLine.setMinimumHeight(lineEditHeight);
        subjectLine.setMinimumHeight(lineEditHeight);
        groupBox.setMinimumHeight(lineEditHeight);
        if (isEditable) {
            groupBox.lineEdit().setMinimumHeight(lineEditHeight);
        }
    }


}
