/*
 * Builds the content pane for the selected node. A toolbar holds the new-post, reply, forward,
 * thread and download actions, and a title row carries a header toggle. Below them a splitter
 * switches between three views: a placeholder for content of unknown type, a message view with a
 * thumbnail column, and a download view with an NFO panel and a file list, plus an optional header
 * panel. The model's loading and available signals, wired in connectSignals, select which view is
 * visible, set the download button's visibility and toolbar width, and enable or disable the
 * actions. HTML is rendered from Velocity templates with HTML-escaped values, and downloads go to
 * the work engine, where a DownloadTracker re-enables the button once its job completes.
 */
package com.valtanix.browser.desktop.contentpane;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.LoadingIndicatorWidget;
import com.valtanix.browser.desktop.MainApplication;
import com.valtanix.browser.desktop.content.action.BlockPosterAction;
import com.valtanix.browser.desktop.content.action.PostNewInGroupAction;
import com.valtanix.browser.desktop.content.action.ReplyToGroupAction;
import com.valtanix.browser.desktop.email.ForwardViaEmailAction;
import com.valtanix.browser.desktop.email.ReplyViaEmailAction;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;
import com.valtanix.common.Preconditions;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt.AlignmentFlag;
import com.trolltech.qt.core.Qt.TextInteractionFlag;
import com.trolltech.qt.core.Qt.ToolButtonStyle;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.webkit.QWebPage.LinkDelegationPolicy;
import com.trolltech.qt.webkit.QWebPage.WebAction;
import com.trolltech.qt.webkit.QWebView;

import java.io.File;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Qt frame that owns every widget of the pane. The constructor creates all final widgets before
 * buildUI lays them out and connectSignals wires them, and disposed undoes that wiring.
 */
public class ContentPaneView extends QFrame implements SignalManager {

  /**
   * Also used by the nested DownloadTracker, which logs the completion events it receives through
   * it.
   */
  private static final Logger log = Logger.getLogger(ContentPaneView.class);

  /** Fallback maximum for attachment images to display in content pane. */
  private static final int MAX_IMAGES = 100;

  /**
   * Toolbar minimum width while the download action is visible. Each handler that shows
   * downloadAction sets this width, and each that hides it sets MINIMUM_SIZE_WITHOUT_DL_BUTTON, so
   * visibility and width must change together.
   */
  private static final int MINIMUM_SIZE_WITH_DL_BUTTON = 440;

  /**
   * Toolbar minimum width while the download action is hidden. buildUI starts with this value
   * because the button begins hidden.
   */
  private static final int MINIMUM_SIZE_WITHOUT_DL_BUTTON = 340;

  /**
   * Icon of the checkable action that shows or hides the header panel.
   */
  private static final QPixmap VIEW_FILE_INFORMATION_PIXMAP = new QPixmap("classpath:icons/icon_filetypedocument_paper_16x16.png");

  /** Icon displayed on button used for individual file downloads. */
  private static final QPixmap INDIVIDUAL_DOWNLOAD_PIXMAP = new QPixmap("classpath:icons/icon_download_16x16.png");

  /**
   * Icon of the combined reply button.
   */
  private static final QPixmap REPLY_ICON = new QPixmap("classpath:icons/modern/reply25.png");

  /**
   * Icon of the toolbar action that downloads the selected rows.
   */
  private static final QPixmap DOWNLOAD_ICON = new QPixmap("classpath:icons/modern/download25.png");

  /**
   * Icon of the toggle that switches the owner's list between threaded and flat views.
   */
  private static final QPixmap THREAD_ICON = new QPixmap("classpath:icons/icon_folder_create_16x16.png");

  /** Signal used to notify listening classes that the block list has changed. */
  public QSignalEmitter.Signal1<BlockListEntry> blockListEntryCreated = new QSignalEmitter.Signal1<BlockListEntry>();

  /** Signal used to notify listening classes that a download has been started. */
  public QSignalEmitter.Signal2<ActiveJob, Long> downloadNodeStarted = new QSignalEmitter.Signal2<ActiveJob, Long>();

  /**
   * Built once from the localized BrowserDateFormat pattern and used only by the two message
   * handlers. A missing posted date shows as empty while loading and as the localized "unknown"
   * once the message is loaded.
   */
  private final DateFormat dateFormat;

  /**
   * Application singleton, read for the user's preferred font delta when the UI and the file list
   * are built.
   */
  private final MainApplication mainApplication;

  /** Message template incorporator. */
  private final VelocityEngine velocityEngine;

  /** Manipulates the content and headers displayed on the content pane. */
  private final ContentPaneModel model;

  /**
   * Main action toolbar. It is created without a parent and is never added to this frame's layout;
   * getToolBar exposes it.
   */
  private final QToolBar titleToolBar;

  /**
   * Small toolbar in the title row, parented to this frame, that holds only the header toggle.
   */
  private final QToolBar contentTitleToolBar;

  /**
   * Replies in the group to the node passed via setData in onContentAvailable; it is also the
   * action run when the reply button itself is clicked.
   */
  private final ReplyToGroupAction replyToGroupAction;

  /**
   * Receives the node and its body in onContentAvailable before it is enabled.
   */
  private final ReplyViaEmailAction replyViaEmailAction;

  /**
   * Its blockListEntryCreated signal is forwarded through this view's signal of the same name.
   */
  private final BlockPosterAction blockPosterAction;

  private final ForwardViaEmailAction forwardViaEmailAction;

  /**
   * Always created, but added to the toolbar and connected only when the owner reports it is
   * threadable.
   */
  private final QAction threadAction;

  /**
   * Downloads every selected row. It is disabled while a request is outstanding, until a
   * DownloadTracker re-enables it.
   */
  private final QAction downloadAction;

  /**
   * Its text is set from the model title in onContentAvailable and cleared by the loading
   * handlers.
   */
  private final QLabel titleLabel;

  /**
   * Checkable header toggle. The message and download handlers also call trigger() on it, which
   * flips its check state and fires onViewHeadersClicked, so the header panel opens or closes just
   * as it would for a user click.
   */
  private final QAction viewHeadersAction;

  private final QSplitter contentPaneSplitter;

  /**
   * Holds the unknown-type frame, the message splitter and the download splitter in one vertical
   * layout. The handlers keep only one of them visible.
   */
  private final QFrame contentFrame;

  /** Toolbar reply action. Triggering it replies to the group; its menu holds the individual group and e-mail reply
   * actions. */
  private final QAction replyActions;

  private final QAction newPostAction;

  /**
   * Placeholder shown while the type of the new node's content is not yet known.
   */
  private final QFrame unknownFrame;

  /**
   * Loading indicator for the placeholder; onDownloadDataAvailable hides it.
   */
  private final LoadingIndicatorWidget unknownLoader;

  /**
   * Places the message view beside the thumbnail column; neither side can be collapsed.
   */
  private final QSplitter messageViewSplitter;

  /**
   * Renders message.vm. Thumbnail clicks load their URL here, and its delegated link clicks go to
   * the platform file selector.
   */
  private final QWebView messageWebView;

  private final LoadingIndicatorWidget messageLoader;

  private final QWebView thumbnailWebView;

  /**
   * Places the NFO file view beside the file list.
   */
  private final QSplitter downloadViewSplitter;

  private final QWebView nfoFileWebView;

  private final LoadingIndicatorWidget nfoFileLoader;

  /**
   * Its widget is replaced with a new frame on each download load; changeFontSize walks that
   * widget's children.
   */
  private final QScrollArea fileListScrollArea;

  private final LoadingIndicatorWidget fileListLoader;

  /**
   * Hidden until the header toggle is checked.
   */
  private final QFrame headerFrame;

  /**
   * onNewNodeLoading checks whether this view is visible and, if so, reloads the headers for the
   * new node.
   */
  private final QWebView headerWebView;

  private final LoadingIndicatorWidget headerLoader;

  /** Signal used to notify that size used for text display has changed. */
  private final QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;

  /** Actions used to allow users to download binary files from this node. */
  private List<DownloadAction> downloadActions;

  /**
   * Loaded once when the class is initialized and applied to both toolbars.
   */
  public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.CONTENT);

  /** Tracks the most recently started download and re-enables the download action once it completes. */
  private DownloadTracker downloadTracker;

  /**
   * Source of the rows downloaded by onDownloadClicked.
   */
  private QItemSelectionModel selectionModel;

  /**
   * Decides whether the thread toggle exists, and holds the threaded state that the toggle flips.
   */
  private ThreadableOwner threadableOwner;

  /** Constructs the content pane view. */
  public ContentPaneView(final QItemSelectionModel selectionModel, final ContentPaneModel model,
      final QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal, ThreadableOwner threadableOwner) {
    super();

    // Object names set on this frame and its children let style sheets select the widgets by id.
    setObjectName("contentPane");

    this.threadableOwner = threadableOwner;
    this.selectionModel = selectionModel;
    this.mainApplication = Browser.getInstance();

    this.model = model;
    // The same limit is also reflected in the "too many images" notice that both message handlers
    // pass to the template.
    this.model.setMaxImagesToDisplay(MAX_IMAGES);

    this.textDisplaySizeChangedSignal = textDisplaySizeChangedSignal;

    // SimpleDateFormat throws IllegalArgumentException here if the localized pattern is invalid,
    // which aborts construction.
    this.dateFormat = new SimpleDateFormat(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL,
        "BrowserDateFormat"));

    // Top toolbar
    this.titleToolBar = new QToolBar();
    titleToolBar.setObjectName("titleToolBar");
    titleToolBar.setContentsMargins(0, 0, 0, 0);
    titleToolBar.setStyleSheet(STYLESHEET);

    // Other toolbar
    this.contentTitleToolBar = new QToolBar(this);
    contentTitleToolBar.setObjectName("contentTitleToolBar");
    contentTitleToolBar.setContentsMargins(0, 0, 0, 0);
    contentTitleToolBar.setStyleSheet(STYLESHEET);

    // Actions are parented to the toolbar, so Qt deletes them along with it.
    this.replyToGroupAction = new ReplyToGroupAction(titleToolBar);
    this.replyViaEmailAction = new ReplyViaEmailAction(titleToolBar);
    this.blockPosterAction = new BlockPosterAction(titleToolBar);
    this.forwardViaEmailAction = new ForwardViaEmailAction(titleToolBar);
    this.threadAction = new QAction(new QIcon(THREAD_ICON),
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "column_header_action"), titleToolBar);

    // Reply button with a menu of the individual reply actions
    this.replyActions = new QAction(titleToolBar);
    replyActions.setObjectName("toolBarReplyButton");
    replyActions.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "replyButton"));
    replyActions.setIcon(new QIcon(REPLY_ICON));
    
    // Menu with the group and e-mail reply actions
    QMenu menu = new QMenu(titleToolBar);
    // The menu offers the two individual reply actions, while a click on the button body goes to
    // onReplyDefaultAction.
    menu.addAction(this.replyToGroupAction);
    menu.addAction(this.replyViaEmailAction);
    replyActions.setMenu(menu);

    this.titleLabel = new QLabel();
    titleLabel.setObjectName("titleLabel");
    this.viewHeadersAction = new QAction(titleToolBar);
    this.newPostAction = new PostNewInGroupAction(titleToolBar);
    this.downloadAction = new QAction(new QIcon(DOWNLOAD_ICON),
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "download_button"), titleToolBar);

    this.contentFrame = new QFrame();
    contentFrame.setObjectName("contentFrame");

    this.messageViewSplitter = new QSplitter();
    messageViewSplitter.setObjectName("messageViewSplitter");

    this.messageWebView = new QWebView();
    messageWebView.setObjectName("messageWebView");
    this.messageLoader = new LoadingIndicatorWidget(messageWebView);

    // Anonymous subclass whose width hint is 110 with the default height. This matches
    // setMinimumWidth(110) in buildUI, so the column starts at its minimum width.
    this.thumbnailWebView = new QWebView() {
      // Keep the thumbnail view narrow by default.
      @Override
      public QSize sizeHint() {
        return new QSize(110, super.sizeHint().height());
      }
    };
    thumbnailWebView.setObjectName("thumbnailWebView");

    this.unknownFrame = new QFrame();
    unknownFrame.setObjectName("unknownFrame");
    this.unknownLoader = new LoadingIndicatorWidget(unknownFrame);

    this.contentPaneSplitter = new QSplitter();
    contentPaneSplitter.setObjectName("contentPaneSplitter");

    this.headerFrame = new QFrame();
    headerFrame.setObjectName("headerFrame");
    this.headerWebView = new QWebView();
    headerWebView.setObjectName("headerWebView");
    this.headerLoader = new LoadingIndicatorWidget(headerWebView);

    this.downloadViewSplitter = new QSplitter();
    downloadViewSplitter.setObjectName("downloadViewSplitter");
    // Expands vertically, so the download view takes the spare height of the content frame.
    downloadViewSplitter.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Preferred, QSizePolicy.Policy.Expanding));

    this.nfoFileWebView = new QWebView();
    nfoFileWebView.setObjectName("nfoFileWebView");
    this.nfoFileLoader = new LoadingIndicatorWidget(nfoFileWebView);
    nfoFileWebView.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Preferred, QSizePolicy.Policy.Expanding));

    this.fileListScrollArea = new QScrollArea();
    fileListScrollArea.setObjectName("fileListScrollArea");
    this.fileListLoader = new LoadingIndicatorWidget(fileListScrollArea);

    // Templates are loaded from the classpath, so paths such as /velocity/message.vm name
    // classpath resources, and Velocity's own log output goes to the log4j logger named
    // "velocity".
    velocityEngine = new VelocityEngine();
    velocityEngine.setProperty("resource.loader", "class");
    velocityEngine.setProperty("class.resource.loader.class",
        "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    velocityEngine.setProperty("runtime.log.logsystem.class",
        "org.apache.velocity.runtime.log.Log4JLogChute");
    velocityEngine.setProperty("runtime.log.logsystem.log4j.logger", "velocity");

    // Layout comes first, then signal wiring. Both methods are final, so a subclass cannot
    // override them while the constructor runs.
    buildUI();
    connectSignals();
  }

  /** Construct the layout for the content view. */
  public final void buildUI() {

    // Outer layout with the title row on top and the content splitter below, all with zero spacing
    // and margin.
    QVBoxLayout layout = new QVBoxLayout();
    QHBoxLayout titleLayout = new QHBoxLayout();

    layout.setWidgetSpacing(0);
    layout.setSpacing(0);
    layout.setMargin(0);

    titleLayout.setWidgetSpacing(0);
    titleLayout.setSpacing(0);
    titleLayout.setMargin(0);
    titleLayout.setContentsMargins(0, 0, 0, 0);

    // The title text can be selected and copied, but it cannot be edited.
    titleLabel
        .setTextInteractionFlags(TextInteractionFlag.TextSelectableByKeyboard, TextInteractionFlag.TextSelectableByMouse);
    titleLabel.setAlignment(AlignmentFlag.AlignCenter);
    titleLabel.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Maximum);

    this.viewHeadersAction.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
        "viewFileInformationActionText"));
    this.viewHeadersAction.setIcon(VIEW_FILE_INFORMATION_PIXMAP);
    this.viewHeadersAction.setCheckable(true);
    this.viewHeadersAction.setChecked(false);

    // Every content action starts disabled. onContentAvailable enables them once a node is shown,
    // and onNewNodeLoading disables them again.
    this.replyToGroupAction.setEnabled(false);
    this.replyViaEmailAction.setEnabled(false);
    this.replyActions.setEnabled(false);
    this.forwardViaEmailAction.setEnabled(false);
    this.blockPosterAction.setEnabled(false);
    this.viewHeadersAction.setEnabled(false);
    this.downloadAction.setEnabled(false);

    titleToolBar.setToolButtonStyle(ToolButtonStyle.ToolButtonTextBesideIcon);
    titleToolBar.setIconSize(new QSize(25, 25));

    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);
    
    titleToolBar.addAction(newPostAction);
    titleToolBar.addAction(replyActions);
    titleToolBar.addAction(forwardViaEmailAction);
    // The thread toggle's check mark starts from the owner's current threaded state.
    if (threadableOwner.isThreadable()) {
      titleToolBar.addAction(threadAction);
      threadAction.setCheckable(true);
      threadAction.setChecked(threadableOwner.isThreaded());
    }
    titleToolBar.addAction(downloadAction);

    // we don't set download button visible until we know what we have in it
    downloadAction.setVisible(false);
    // Keeps the narrow width that matches the hidden download button.
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);

    titleLayout.addWidget(titleLabel);
    this.contentTitleToolBar.setToolButtonStyle(ToolButtonStyle.ToolButtonTextBesideIcon);
    this.contentTitleToolBar.addAction(this.viewHeadersAction);
    titleLayout.addWidget(contentTitleToolBar);

    // Title row frame holding the label and the header toggle toolbar.
    QFrame frame = new QFrame(this);
    frame.setObjectName("titleLabelFrame");
    frame.setLayout(titleLayout);
    frame.setContentsMargins(0, 0, 0, 0);

    layout.addWidget(frame);

    /*
     * initialize child widgets
     */

    contentPaneSplitter.addWidget(unknownFrame);

    // Links that Qt WebKit treats as external are not followed inside the view; they are emitted
    // as linkClicked, which connectSignals routes to onMessageWebViewLinkClicked.
    this.messageWebView.page().setLinkDelegationPolicy(LinkDelegationPolicy.DelegateExternalLinks);

    // Hides these entries from the view's context menu, so it cannot reload the page or open or
    // save images and links on its own.
    this.messageWebView.pageAction(WebAction.Reload).setVisible(false);
    this.messageWebView.pageAction(WebAction.OpenImageInNewWindow).setVisible(false);
    this.messageWebView.pageAction(WebAction.DownloadImageToDisk).setVisible(false);
    this.messageWebView.pageAction(WebAction.DownloadLinkToDisk).setVisible(false);
    this.messageWebView.pageAction(WebAction.CopyLinkToClipboard).setVisible(false);
    this.messageWebView.pageAction(WebAction.OpenLinkInNewWindow).setVisible(false);

    this.thumbnailWebView.page().setLinkDelegationPolicy(LinkDelegationPolicy.DelegateExternalLinks);

    this.thumbnailWebView.pageAction(WebAction.Reload).setVisible(false);
    this.thumbnailWebView.pageAction(WebAction.OpenImageInNewWindow).setVisible(false);
    this.thumbnailWebView.pageAction(WebAction.DownloadImageToDisk).setVisible(false);
    this.thumbnailWebView.pageAction(WebAction.DownloadLinkToDisk).setVisible(false);
    this.thumbnailWebView.pageAction(WebAction.CopyLinkToClipboard).setVisible(false);
    this.thumbnailWebView.pageAction(WebAction.OpenLinkInNewWindow).setVisible(false);

    // Minimum width of the thumbnail column; the splitter lets the user widen it.
    this.thumbnailWebView.setMinimumWidth(110);
    // Neither the message nor the thumbnail pane can be dragged down to zero width.
    this.messageViewSplitter.setChildrenCollapsible(false);
    this.messageViewSplitter.addWidget(messageWebView);
    this.messageViewSplitter.addWidget(thumbnailWebView);

    downloadViewSplitter.setChildrenCollapsible(false);
    downloadViewSplitter.addWidget(nfoFileWebView);
    downloadViewSplitter.addWidget(fileListScrollArea);
    // The NFO loader stays hidden until a download with an NFO file starts loading.
    nfoFileLoader.setVisible(false);

    QVBoxLayout contentLayout = new QVBoxLayout();
    contentLayout.setWidgetSpacing(0);
    contentLayout.setSpacing(0);
    contentLayout.setMargin(0);
    // All three content views are stacked in one column; the handlers decide which one is visible.
    contentLayout.addWidget(unknownFrame);
    contentLayout.addWidget(messageViewSplitter);
    contentLayout.addWidget(downloadViewSplitter);
    this.contentFrame.setLayout(contentLayout);
    this.contentPaneSplitter.addWidget(contentFrame);
    // The download view starts hidden; the handlers choose the visible view once data arrives.
    downloadViewSplitter.setVisible(false);

    QVBoxLayout headerLayout = new QVBoxLayout();
    headerLayout.setWidgetSpacing(0);
    headerLayout.setSpacing(0);
    headerLayout.setMargin(0);
    this.headerWebView.pageAction(WebAction.Reload).setVisible(false);
    headerLayout.addWidget(headerWebView);
    this.headerFrame.setLayout(headerLayout);
    contentPaneSplitter.addWidget(headerFrame);

    contentPaneSplitter.setChildrenCollapsible(false);
    // Starts hidden, matching the unchecked header toggle.
    this.headerFrame.setVisible(false);
    layout.addWidget(contentPaneSplitter);

    // Applies the saved font delta once. Because changeFontSize adds zoom rather than setting it,
    // a saved delta of 2 takes the web views from a zoom of 1.0 to 1.5.
    changeFontSize(this.mainApplication.getPreferredFontDelta());
    setLayout(layout);
  }

  /** Initiate a download operation for the binary files associated with this displayed object. */
  public final void onDownloadClicked() {
    // Disabled before any request is made; a DownloadTracker re-enables it when a tracked job
    // completes.
    this.downloadAction.setEnabled(false);
    // One INDEXED_DOWNLOAD_FILE job is built and requested per selected row. Each job gets its own
    // DownloadTracker, which is subscribed to completion events, and the field keeps only the last
    // one created.
    for (QModelIndex index : selectionModel.selectedRows()) {
      // role 36 holds the node id
      Long nodeId = (Long) index.data(36);
      ActiveJob job = WorkEngineController.getActiveJobService().buildJob(JobType.INDEXED_DOWNLOAD_FILE,
          new FileDownloadJobParameters(nodeId));
      WorkEngineController.getActiveJobService().requestJob(job);
      this.downloadTracker = new DownloadTracker(job, this.downloadAction);
      // Listeners receive the job and the node id it downloads.
      this.downloadNodeStarted.emit(job, nodeId);
    }
  }

  /**
   * Slot for a click on the reply button itself; it starts a group reply, passing false.
   */
  public final void onReplyDefaultAction() {
    if (replyToGroupAction != null) {
      replyToGroupAction.replyToGroup(false);
    }
  }

  /** All signal/slot connections occur here. */
  public final void connectSignals() {
    // Signal-to-signal connection: block list entries created by the action are re-emitted from
    // this view's own signal.
    blockPosterAction.blockListEntryCreated.connect(this.blockListEntryCreated);
    // Slot strings must match a handler's name and parameter types exactly, so renaming or
    // retyping a handler requires changing its string here and in disconnectSignals.
    viewHeadersAction.triggered.connect(this, "onViewHeadersClicked(boolean)");
    downloadAction.triggered.connect(this, "onDownloadClicked()");
    if (threadableOwner.isThreadable()) {
      // Connected only in the threadable case, matching the condition in buildUI and in
      // disconnectSignals.
      threadAction.triggered.connect(this, "threadListButtonClicked(Boolean)");
    }
    thumbnailWebView.linkClicked.connect(this, "onThumbnailWebViewLinkClicked(QUrl)");
    messageWebView.linkClicked.connect(this, "onMessageWebViewLinkClicked(QUrl)");

    // The model's signals drive the view: the loading handlers show placeholders and spinners, and
    // the available handlers render the content.
    model.unknownDataLoading.connect(this, "onUnknownDataLoading()");
    model.messageDataLoading.connect(this, "onMessageDataLoading(MessageData)");
    model.messageDataAvailable.connect(this, "onMessageDataAvailable(MessageData)");
    model.downloadDataLoading.connect(this, "onDownloadDataLoading(DownloadData)");
    model.downloadDataAvailable.connect(this, "onDownloadDataAvailable(DownloadData)");
    model.headersLoading.connect(this, "onHeadersLoading()");
    model.headersAvailable.connect(this, "onHeadersAvailable(HeaderModel)");
    model.headersUnavailable.connect(this, "onHeadersUnavailable(String)");
    model.contentAvailableAction.connect(this, "onContentAvailable(Node, String)");
    model.newContentLoading.connect(this, "onNewNodeLoading(Long)");
    // Font size changes arrive as deltas, which changeFontSize adds to the current sizes and zoom.
    this.textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
    // Records the hovered thumbnail link so the context menu's Open entry can route it to the
    // message view.
    thumbnailWebView.page().linkHovered.connect(this, "onThumbnailWebViewPageLinkHovered(String, String, String)");
    this.replyActions.triggered.connect(this, "onReplyDefaultAction()");
  }

  /** All signal/slot disconnects occur here, to allow for orderly disposing of an object. */
  public final void disconnectSignals() {
    // Mirrors connectSignals, including the threadable condition; additions there need a matching
    // line here.
    blockPosterAction.blockListEntryCreated.disconnect(this.blockListEntryCreated);
    viewHeadersAction.triggered.disconnect(this, "onViewHeadersClicked(boolean)");
    thumbnailWebView.linkClicked.disconnect(this, "onThumbnailWebViewLinkClicked(QUrl)");
    messageWebView.linkClicked.disconnect(this, "onMessageWebViewLinkClicked(QUrl)");
    model.unknownDataLoading.disconnect(this, "onUnknownDataLoading()");
    model.messageDataLoading.disconnect(this, "onMessageDataLoading(MessageData)");
    model.messageDataAvailable.disconnect(this, "onMessageDataAvailable(MessageData)");
    model.downloadDataLoading.disconnect(this, "onDownloadDataLoading(DownloadData)");
    model.downloadDataAvailable.disconnect(this, "onDownloadDataAvailable(DownloadData)");
    model.headersLoading.disconnect(this, "onHeadersLoading()");
    if (threadableOwner.isThreadable()) {
      threadAction.triggered.disconnect(this, "threadListButtonClicked(Boolean)");
    }
    model.headersAvailable.disconnect(this, "onHeadersAvailable(HeaderModel)");
    model.headersUnavailable.disconnect(this, "onHeadersUnavailable(String)");
    model.contentAvailableAction.disconnect(this, "onContentAvailable(Node, String)");
    model.newContentLoading.disconnect(this, "onNewNodeLoading(Long)");
    this.textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
    this.replyActions.triggered.disconnect(this, "onReplyDefaultAction()");
    downloadAction.triggered.disconnect(this, "onDownloadClicked()");
  }

  /**
   * Ignores the checked argument: it flips the owner's state, resyncs the check mark from the
   * owner, and publishes a switch-view event for the owner's newsgroup.
   */
  private void threadListButtonClicked(Boolean checked) {
    threadableOwner.setThreaded(!threadableOwner.isThreaded());
    threadAction.setChecked(threadableOwner.isThreaded());
    EventMaster.get().publish(EventFactory.buildSwitchThreadListViewForGroupEvent(threadableOwner.getNewsgroup()));
  }

  @Override
  protected void disposed() {
    // Signals are disconnected before the model is disposed, so no model signal reaches this view
    // while it is being torn down.
    disconnectSignals();
    model.dispose();
    super.disposed();
  }

  /**
   * Merges a Velocity template with the values in a new context and returns the HTML. It returns
   * null if mergeTemplate reports failure or if anything throws; failures are logged rather than
   * passed on to the caller.
   */
  private String generateHtml(String templatePath,
      Map<String, Object> replacementValues) {

    Preconditions.notEmpty(templatePath, "templatePath");
    Preconditions.notNull(replacementValues, "replacementValues");

    String result = null;
    try {
      StringWriter writer = new StringWriter();
      VelocityContext context = new VelocityContext(replacementValues);
      // The template is read as UTF-8; mergeTemplate's boolean result decides whether any output
      // is kept.
      if (velocityEngine.mergeTemplate(templatePath, "UTF-8", context, writer)) {
        result = writer.toString();
        if (log.isDebugEnabled()) {
          // With debug logging on, the rendered HTML is also written to a temp file with a random
          // 10-letter name, which is deleted when the JVM exits, and its path is logged.
          File tempFile = File.createTempFile(RandomStringUtils.randomAlphabetic(10), ".html");
          tempFile.deleteOnExit();
          FileUtils.writeStringToFile(tempFile, result);
          log.debug(String.format("Result of processing %s written to temp file (which will be deleted upon shutdown): %s",
              templatePath, tempFile.getAbsolutePath()));
        }
      }
    } catch (Exception e) {
      log.error("Unable to process velocity template: " + templatePath, e);
    }
    return result;
  }

  /**
   * A clicked thumbnail replaces the rendered message in the main view with the target URL. Null
   * URLs are ignored.
   */
  private void onThumbnailWebViewLinkClicked(QUrl url) {
    if (url != null) {
      messageWebView.load(url);
    }
  }

  /**
   * Hands links delegated by the message view to the platform file selector; null URLs are
   * ignored.
   */
  private void onMessageWebViewLinkClicked(QUrl url) {
    if (url != null) {
      // The attachment links are file: URLs; the platform's selectFile takes the local path.
      PlatformProvider.getPlatform().selectFile(url.toLocalFile());
    }
  }

  /**
   * Runs when a new node starts loading. An open header panel requests the new node's headers at
   * once, and the download button and every content action are hidden or disabled until
   * onContentAvailable runs.
   */
  private void onNewNodeLoading(Long nodeId) {
    if (headerWebView.isVisible()) {
      model.loadHeaders();
    }
    this.downloadAction.setVisible(false);
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);
    this.downloadAction.setEnabled(false);
    this.blockPosterAction.setEnabled(false);
    this.replyToGroupAction.setEnabled(false);
    this.replyViaEmailAction.setEnabled(false);
    this.replyActions.setEnabled(false);
    this.forwardViaEmailAction.setEnabled(false);
    this.viewHeadersAction.setEnabled(false);
  }

  /**
   * Shows or hides the header panel. Showing it clears the stale HTML and asks the model for
   * headers, which arrive through onHeadersAvailable or onHeadersUnavailable. Hiding it does not
   * cancel a pending load.
   */
  private void onViewHeadersClicked(boolean show) {
    this.headerFrame.setVisible(show);
    if (show) {
      headerWebView.setHtml("");
      model.loadHeaders();
    }
  }

  /**
   * Content of unknown type: the download button is shown but disabled, with the wide toolbar.
   * Both other views are hidden, spinners cover the placeholder and the headers, and the title is
   * cleared.
   */
  private void onUnknownDataLoading() {
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITH_DL_BUTTON);
    downloadAction.setVisible(true);
    downloadAction.setEnabled(false);
    downloadViewSplitter.setVisible(false);
    messageViewSplitter.setVisible(false);
    unknownFrame.setVisible(true);
    unknownLoader.setVisible(true);
    headerWebView.setHtml("");
    headerLoader.setVisible(true);
    titleLabel.setText("");
  }

  /**
   * Renders the message template early, with subject, sender, groups and date but an empty body,
   * so the header fields appear while the body loads.
   */
  private void onMessageDataLoading(MessageData data) {
    unknownFrame.setVisible(false);

    downloadAction.setVisible(false);
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);
    downloadAction.setEnabled(false);
    downloadViewSplitter.setVisible(false);
    messageViewSplitter.setVisible(true);
    messageLoader.setVisible(true);
    titleLabel.setText("");
    // Map keys are the variable names used in message.vm, so renaming a key requires the same
    // change in the template.
    Map<String, Object> replacementValues = new HashMap<String, Object>();
    replacementValues.put("subjectLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
        "Subject"));
    replacementValues.put("subject", StringEscapeUtils.escapeHtml(model.getTitle()));
    replacementValues.put("fromLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "From"));
    replacementValues.put("from", StringEscapeUtils.escapeHtml(data.getAuthor()));
    replacementValues.put("newsgroupsLabel",
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "Newsgroups"));
    replacementValues.put("newsgroups", StringEscapeUtils.escapeHtml(StringUtils.join(model.getNewsgroupNames(), ", ")));
    replacementValues.put("dateLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "Date"));
    if (data.getPostedDate() != null) {
      replacementValues.put("date", this.dateFormat.format(data.getPostedDate()));
    } else {
      replacementValues.put("date", "");
    }
    // Closes an open header panel: trigger() unchecks the toggle, which emits false to
    // onViewHeadersClicked.
    if (this.viewHeadersAction.isChecked()) {
      this.viewHeadersAction.trigger();
    }
    replacementValues.put("messageBody", "");
    replacementValues.put("excessiveImages", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
        "tooManyImagesNotices-preview"));
    messageWebView.setHtml(generateHtml("/velocity/message.vm", replacementValues));
    messageLoader.setVisible(true);
    // The thumbnail column stays hidden until the message data is available.
    thumbnailWebView.setVisible(false);
  }

  /**
   * Renders the full message: the body is HTML-escaped after a null becomes empty, and the images
   * and non-image files are passed to the template as collections.
   */
  private void onMessageDataAvailable(MessageData data) {
    unknownFrame.setVisible(false);

    downloadAction.setVisible(false);
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);

    downloadAction.setEnabled(false);
    downloadViewSplitter.setVisible(false);
    messageViewSplitter.setVisible(true);
    messageLoader.setVisible(true);

    Map<String, Object> replacementValues = new HashMap<String, Object>();
    replacementValues.put("subjectLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
        "Subject"));
    replacementValues.put("subject", StringEscapeUtils.escapeHtml(model.getTitle()));
    replacementValues.put("fromLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "From"));
    replacementValues.put("from", StringEscapeUtils.escapeHtml(data.getAuthor()));
    replacementValues.put("newsgroupsLabel",
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "Newsgroups"));
    replacementValues.put("newsgroups", StringEscapeUtils.escapeHtml(StringUtils.join(model.getNewsgroupNames(), ", ")));
    replacementValues.put("dateLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "Date"));
    if (data.getPostedDate() != null) {
      replacementValues.put("date", this.dateFormat.format(data.getPostedDate()));
    } else {
      replacementValues.put("date",
          DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unknown"));
    }
    // Escaping means markup inside the body is shown as text rather than rendered.
    replacementValues.put("messageBody", StringEscapeUtils.escapeHtml(StringUtils.defaultString(data.getMessageBody())));
    replacementValues.put("images", data.getImages());
    replacementValues.put("attachments", data.getNonImageFiles());
    replacementValues.put("excessiveImages", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
        "tooManyImagesNotices-preview"));
    messageWebView.setHtml(generateHtml("/velocity/message.vm", replacementValues));
    // The spinner is hidden only after the full HTML is set.
    messageLoader.setVisible(false);

    // The thumbnail column is shown only when thumbnails exist; getThumbnails must return a
    // non-null collection here.
    if (!data.getThumbnails().isEmpty()) {
      Map<String, Object> thumbnailReplacementValues = new HashMap<String, Object>();

      thumbnailReplacementValues.put("thumbnails", data.getThumbnails());
      thumbnailWebView.setHtml(generateHtml("/velocity/thumbnails.vm", thumbnailReplacementValues));
      thumbnailWebView.setVisible(true);
    } else {
      thumbnailWebView.setVisible(false);
    }
  }

  /**
   * Switches to the download view with the download button visible. Its enabled state is left
   * unchanged; onDownloadDataAvailable enables it.
   */
  private void onDownloadDataLoading(DownloadData data) {
    unknownFrame.setVisible(false);

    messageViewSplitter.setVisible(false);
    downloadViewSplitter.setVisible(true);

    downloadAction.setVisible(true);
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITH_DL_BUTTON);

    // With an NFO file, the NFO view is cleared and shown with its spinner.
    if (data.isNfoFileIsAvailable()) {
      nfoFileWebView.setHtml("");
      nfoFileWebView.setVisible(true);
      nfoFileLoader.setVisible(true);
    }
    // An empty frame replaces the previous file list; QScrollArea deletes a widget it replaces.
    fileListScrollArea.setWidget(new QFrame());
    fileListLoader.setVisible(true);
    // The NFO view's final visibility follows the flag, so it is hidden when there is no NFO file.
    nfoFileWebView.setVisible(data.isNfoFileIsAvailable());
    titleLabel.setText("");
  }

  /**
   * Builds the file list: a grid with a "Files" label in row 0, then one row per element with a
   * download button in column 0 and a selectable file name in column 1.
   */
  private void onDownloadDataAvailable(DownloadData data) {
    unknownFrame.setVisible(false);

    downloadAction.setVisible(true);
    titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITH_DL_BUTTON);

    // Unlike the loading handler, this enables the download button, since the file data is now
    // known.
    downloadAction.setEnabled(true);
    messageViewSplitter.setVisible(false);
    downloadViewSplitter.setVisible(true);
    fileListScrollArea.setWidget(new QFrame());
    unknownLoader.setVisible(false);

    // Actions from the previous list are invalidated so their buttons no longer start downloads;
    // the new actions are appended to the same list.
    if (downloadActions != null) {
      // need to prevent all downloads in list from firing now
      for (DownloadAction downloadAction : downloadActions) {
        downloadAction.invalidate();
      }
    } else {
      downloadActions = new LinkedList<DownloadAction>();
    }

    QFrame displayFrame = new QFrame();
    displayFrame.setObjectName("binaryFileListFrame");
    QGridLayout mainLayout = new QGridLayout();
    // Next free grid row. With three elements, the label takes row 0, the files take rows 1 to 3,
    // and the value ends at 4.
    int rowPosition = 0;

    // add introductory label
    QLabel introLabel = new QLabel();
    introLabel.setObjectName("fileListLabel");
    introLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "Files"));
    mainLayout.addWidget(introLabel, rowPosition++, 1);
    FontAdjuster.changeFont(this.mainApplication.getPreferredFontDelta(), introLabel);

    // get(0) requires at least one newsgroup name; an empty list throws before any file row is
    // built.
    String newsgroupName = (String) model.getNewsgroupNames().get(0);

    for (Element element : data.getElements()) {
      QToolButton downloadButton = new QToolButton();
      downloadButton.setObjectName("fileDownloadButton");
      downloadButton.setIcon(new QIcon(INDIVIDUAL_DOWNLOAD_PIXMAP));
      downloadButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT,
          "download_button"));
      downloadButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "download_button"));
      downloadButton.setToolButtonStyle(ToolButtonStyle.ToolButtonFollowStyle);
      // Each action is bound to its button, the download data and one element, and the button's
      // clicked signal forwards to the action's triggered signal.
      DownloadAction downloadAction =
          new DownloadAction(downloadButton, data, element);
      downloadButton.clicked.connect(downloadAction.triggered);
      downloadActions.add(downloadAction);

      mainLayout.addWidget(downloadButton, rowPosition, 0);

      QLabel fileName = new QLabel(element.getName());
      fileName.setObjectName("fileLabel");
      fileName.setTextInteractionFlags(TextInteractionFlag.TextSelectableByKeyboard,
          TextInteractionFlag.TextSelectableByMouse);
      mainLayout.addWidget(fileName, rowPosition++, 1);
      // New widgets receive the preferred font delta directly, because changeFontSize only adjusts
      // widgets that already exist.
      FontAdjuster.changeFont(this.mainApplication.getPreferredFontDelta(), downloadButton, fileName);
    }

    fileListLoader.setVisible(false);
    displayFrame.setLayout(mainLayout);

    // With an NFO file, its escaped contents are rendered and the header panel is closed if open.
    // Without one, the NFO view is hidden and the header panel is opened if it is closed.
    if (data.isNfoFileIsAvailable()) {
      Map<String, Object> replacementValues = new HashMap<String, Object>();
      replacementValues.put("nfoFileContents",
          StringEscapeUtils.escapeHtml(StringUtils.defaultString(data.getNfoFileContents())));
      nfoFileWebView.setHtml(generateHtml("/velocity/nfoFile.vm", replacementValues));
      nfoFileWebView.setVisible(false);
      nfoFileWebView.setVisible(true);
      if (this.viewHeadersAction.isChecked()) {
        this.viewHeadersAction.trigger();
      }
    } else {
      nfoFileWebView.setVisible(false);
      if (!this.viewHeadersAction.isChecked()) {
        this.viewHeadersAction.trigger();
      }
    }
    nfoFileLoader.setVisible(false);
    // Installing the finished frame deletes the empty placeholder frame set earlier.
    fileListScrollArea.setWidget(displayFrame);
  }

  private void onHeadersLoading() {
    headerWebView.setHtml("");
    headerLoader.setVisible(true);
  }

  /**
   * Shows the escaped error message after a fixed English prefix and stops the header spinner.
   */
  private void onHeadersUnavailable(String errorMessage) {
    headerWebView.setHtml("Header Failure: " + StringEscapeUtils.escapeHtml(errorMessage));
    headerLoader.setVisible(false);
  }

  /**
   * Renders headers.vm. Header names are sorted by a TreeMap, and each value is HTML-escaped
   * before newlines become <br />, so only those tags survive; for example, "a<b\nc" becomes
   * "a&lt;b<br />c".
   */
  private void onHeadersAvailable(final HeaderModel headerModel) {
    Map<String, Object> replacementValues = new HashMap<String, Object>();
    SortedMap<String, String> escapedHeaders = new TreeMap<String, String>();
    Map<String, String> headers = headerModel.getDisplayHeaders();
    for (String headerKey : headers.keySet()) {
      escapedHeaders.put(headerKey, StringEscapeUtils.escapeHtml(headers.get(headerKey)).replaceAll("\n", "<br />"));
    }
    replacementValues.put("headersLabel",
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "messageHeaders"));
    replacementValues.put("headers", escapedHeaders);
    replacementValues.put("headerCount", escapedHeaders.size());

    // Message ids are grouped by subject. Subjects and ids are both escaped and sorted, and the
    // count of subjects is passed to the template.
    SortedMap<String, SortedSet<String>> sortedMessageIds = new TreeMap<String, SortedSet<String>>();
    Map<String, ? extends Collection<String>> messageIds = headerModel.getMessageIds();
    for (String subject : messageIds.keySet()) {
      SortedSet<String> messageIdSet = new TreeSet<String>();
      for (String messageId : messageIds.get(subject)) {
        messageIdSet.add(StringEscapeUtils.escapeHtml(messageId));
      }
      sortedMessageIds.put(StringEscapeUtils.escapeHtml(subject), messageIdSet);
    }
    replacementValues.put("filesLabel", DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "messageIds"));
    replacementValues.put("messageIds", sortedMessageIds);
    replacementValues.put("messageIdCount", sortedMessageIds.size());

    headerWebView.setHtml(generateHtml("/velocity/headers.vm", replacementValues));
    headerLoader.setVisible(false);
  }

  /**
   * Enables the actions for the displayed node and sets the title. A null node hides the download,
   * reply, forward and block actions. The header toggle is enabled in both cases.
   */
  private void onContentAvailable(Node node, String nodeBody) {
    this.titleLabel.setText(StringUtils.defaultString(model.getTitle()));
    if (node != null) {
      // Message, header and image nodes have nothing to download, so the download button is hidden
      // with the narrow toolbar; every other type shows and enables it.
      if ((node.getContentType() == ContentType.MESSAGE || node.getContentType() == ContentType.HEADERS)
          || node.getContentType() == ContentType.IMAGE) {
        downloadAction.setEnabled(false);
        titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);
        this.downloadAction.setVisible(false);

      } else {
        downloadAction.setEnabled(true);
        titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITH_DL_BUTTON);
        this.downloadAction.setVisible(true);
      }

      // The reply, forward and block actions receive the node, and the e-mail actions also receive
      // its body, before they are enabled.
      this.replyToGroupAction.setData(node);
      this.replyToGroupAction.setEnabled(true);
      this.replyToGroupAction.setVisible(true);

      this.replyViaEmailAction.setNode(node);
      this.replyViaEmailAction.setBody(nodeBody);
      this.replyViaEmailAction.setEnabled(true);
      this.replyViaEmailAction.setVisible(true);

      this.replyActions.setEnabled(true);

      this.forwardViaEmailAction.setNode(node);
      this.forwardViaEmailAction.setBody(nodeBody);
      this.forwardViaEmailAction.setEnabled(true);
      this.forwardViaEmailAction.setVisible(true);

      this.blockPosterAction.setNode(node);
      this.blockPosterAction.setEnabled(true);
      this.blockPosterAction.setVisible(true);

    } else {
      this.downloadAction.setVisible(false);
      titleToolBar.setMinimumWidth(MINIMUM_SIZE_WITHOUT_DL_BUTTON);
      this.downloadAction.setEnabled(false);
      this.replyToGroupAction.setVisible(false);
      this.replyViaEmailAction.setVisible(false);
      this.forwardViaEmailAction.setVisible(false);
      this.blockPosterAction.setVisible(false);
      this.replyActions.setEnabled(false);
    }
    this.viewHeadersAction.setEnabled(true);
  }

  /**
   * Stores a non-blank hovered link on the OpenLink page action and connects that action's trigger
   * to onThumbnailWebViewOpenContextMenuItemSelected.
   */
  private void onThumbnailWebViewPageLinkHovered(String linkHovered, String title, String textContent) {
    if (StringUtils.isNotBlank(linkHovered)) {
      this.thumbnailWebView.pageAction(WebAction.OpenLink).setData(linkHovered);
      this.thumbnailWebView.pageAction(WebAction.OpenLink).triggered.connect(this,
          "onThumbnailWebViewOpenContextMenuItemSelected(Boolean)");
    }
  }

  /**
   * Reads the stored link back from the OpenLink action and loads it like a clicked thumbnail;
   * blank data is ignored.
   */
  private void onThumbnailWebViewOpenContextMenuItemSelected(Boolean checked) {
    String linkString = (String) this.thumbnailWebView.pageAction(WebAction.OpenLink).data();
    if (StringUtils.isNotBlank(linkString)) {
      onThumbnailWebViewLinkClicked(new QUrl(linkString));
    }
  }

  /**
   * Applies a font size delta: fonts are changed by that amount, and the message, header and NFO
   * views gain 0.25 zoom per step. For example, +2 from 1.0 gives 1.5, and a later -2 returns to
   * 1.0. The thumbnail view is not zoomed.
   */
  public void changeFontSize(int fontChange) {
    FontAdjuster.changeFont(fontChange, this.titleLabel, this.fileListScrollArea);
    // The file list frame may be absent; when present, each child widget and the frame are resized
    // so the new font sizes take effect.
    if (fileListScrollArea.widget() != null && fileListScrollArea.widget().children() != null) {
      FontAdjuster.changeFont(fontChange, fileListScrollArea.widget().children());
      // resize the children so the new font sizes take effect
      for (QObject child : fileListScrollArea.widget().children()) {
        if (child instanceof QWidget) {
          ((QWidget) child).adjustSize();
        }
      }
      fileListScrollArea.widget().adjustSize();
    }
  
    FontAdjuster.changeFont(fontChange, titleToolBar.children());
    double zoomDelta = 0.25 * fontChange;
    messageWebView.setZoomFactor(messageWebView.zoomFactor() + zoomDelta);
    headerWebView.setZoomFactor(headerWebView.zoomFactor() + zoomDelta);
    nfoFileWebView.setZoomFactor(nfoFileWebView.zoomFactor() + zoomDelta);
  }

  /**
   * Exposes the main toolbar, which is not part of this frame's layout.
   */
  public QToolBar getToolBar() {
    return titleToolBar;
  }

  /** Tracks a download job and re-enables the given action when a JobCompletedEvent for that job arrives. */
  public static class DownloadTracker {

    /**
     * Job whose completion re-enables the action.
     */
    private ActiveJob job = null;

    private QAction action;

    /**
     * Registers this tracker with the annotation event bus so jobCompleted receives
     * JobCompletedEvents; only the view creates trackers.
     */
    private DownloadTracker(ActiveJob job, QAction action) {
      this.job = job;
      this.action = action;
      AnnotationProcessor.process(this);
    }

    public ActiveJob getJob() {
      return job;
    }

    /**
     * Reacts only to the completion event whose job id matches this tracker's job. It unsubscribes
     * first, so the action is re-enabled at most once per tracker.
     */
    @EventSubscriber(eventClass = JobCompletedEvent.class)
    public void jobCompleted(final JobCompletedEvent event) {
      if (event != null && this.job != null && event.getJob().getId() == this.job.getId()) {
        AnnotationProcessor.unprocess(this);
        log.debug("received jobCompletedEvent: " + event);
        // Qt widgets may only be changed on the GUI thread, so re-enabling the action is posted
        // there rather than done on the event's thread.
        ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {

          @Override
          public void run() {
            DownloadTracker.this.action.setEnabled(true);
          }
        });
      }
    }
  }
}
