/*
 * Shows a per-newsgroup bar that draws which article index ranges are cached locally, lets the
 * user drag out a range on it, and starts retrieval of that range or of the latest articles.
 * Widgets for the same newsgroup share one GetMoreBarModel through a static, lock-guarded map with
 * reference counts, so each new widget either reuses the model and asks it for the latest content
 * or creates and initialises it. The model's signals drive the view: dataChanged triggers redraw,
 * sampling and task finish enable the buttons, and task start and progress disable them. Mouse
 * input on the nested StatusBarLabel edits the model's selection, and button or context menu
 * actions turn that selection into an OverviewRange for the model to populate.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.browser.task.Task;
import com.valtanix.common.OverviewRange;
import com.valtanix.common.text.MillisecondDurationFormat;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPicture;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * Widget that provides the following functions: 1) displays a sparkline of
 * locally-cached articles. 2) Visually renders information about any scheduled
 * get more active job 3) Enables the user to select a subset of articles to
 * retrieve from the server.
 * 
 * Architecturally, this is designed to mimic a View in an MVC pattern.
 * 
 */
public class GetMoreBarWidget extends DisplayComponent implements SignalManager {

	// -------------------------------------------------------------
	// Static Fields
	// -------------------------------------------------------------

	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);
	private static final Logger log = Logger.getLogger(GetMoreBarWidget.class);
	
	/**
	 * Lower limit on the width of the status bar label, applied in buildBottomRowUI.
	 */
	static final int STATUS_BAR_MIN_WIDTH = 100;
	/**
	 * Pixel height shared by the status frame (used as both its minimum and maximum height), the
	 * progress gradient and the bounding rectangle of every status picture.
	 */
	static final int STATUS_BAR_MAX_HEIGHT = 10;

	/**
	 * Derived from the model by getInteractionStatus, with a running retrieval taking precedence
	 * over a selection; redraw and the context menu both branch on it.
	 */
	private enum InteractionStatus {
		USER_IS_IDLE, USER_IS_SELECTING, GET_MORE_IS_PROGRESSING
	}
	

	private final String newsgroupName;

	/**
	 * Keyed by newsgroup name, it holds the one shared model per group and how many widgets use
	 * it. It is only read or written while modelReferencesLock is held, in the constructor and in
	 * the disposal runnable.
	 */
	private final static Map<String, ModelReference> modelReferences = new HashMap<String, ModelReference>();
	private static final ReentrantLock modelReferencesLock = new ReentrantLock();
	/**
	 * Keyed by newsgroup name and guarded by populateTasksLock. An entry is removed when a
	 * get-more task finishes and is read when the context menu is built during a retrieval.
	 */
	private final static Map<String, Task> populateTasks = new HashMap<String, Task>();
	private static final ReentrantLock populateTasksLock = new ReentrantLock();

	private static final QIcon DOWNLOAD_ICON = new QIcon();
	private static final QIcon REFRESH_ICON = new QIcon();

	private static final QBrush PROGRESS_BRUSH;
	private static final QBrush RETRIEVED_BRUSH;
	private static final QBrush RETRIEVING_BRUSH;
	private static final QBrush SELECTION_BRUSH;

	/**
	 * Initial checked state of the thread list toggle button.
	 */
	private boolean threadingActivated = true;	
	
	private static final QBrush BACKGROUND_BRUSH;
	static {
		// The progress brush is a vertical gradient over the bar height, so its colour changes
		// from the top to the bottom of the strip. The other brushes are flat colours.
		QLinearGradient gradient = new QLinearGradient(0, 0, 0, STATUS_BAR_MAX_HEIGHT);
		gradient.setColorAt(0, QColor.fromRgb(220, 251, 221));
		gradient.setColorAt(0.5, QColor.fromRgb(134, 241, 141));
		gradient.setColorAt(1, QColor.fromRgb(95, 230, 102));
		PROGRESS_BRUSH = new QBrush(gradient);

		gradient = new QLinearGradient(0, 0, 0, STATUS_BAR_MAX_HEIGHT);
		gradient.setColorAt(0, QColor.fromRgb(188, 218, 251));
		gradient.setColorAt(0.5, QColor.fromRgb(103, 165, 232));
		gradient.setColorAt(1, QColor.fromRgb(150, 193, 239));
		RETRIEVED_BRUSH = new QBrush(new QColor("#25A1C6"));

		gradient = new QLinearGradient(0, 0, 0, STATUS_BAR_MAX_HEIGHT);
		gradient.setColorAt(0, QColor.fromRgb(188, 218, 251, 128));
		gradient.setColorAt(0.5, QColor.fromRgb(103, 165, 232, 128));
		gradient.setColorAt(1, QColor.fromRgb(150, 193, 239, 128));
		RETRIEVING_BRUSH = new QBrush(new QColor("#EE6200"));

		gradient = new QLinearGradient(0, 0, 0, STATUS_BAR_MAX_HEIGHT);
		gradient.setColorAt(0, QColor.fromRgb(204, 204, 204, 180));
		gradient.setColorAt(0.5, QColor.fromRgb(153, 153, 153, 180));
		gradient.setColorAt(1, QColor.fromRgb(185, 185, 185, 180));
		
		SELECTION_BRUSH = new QBrush(new QColor("#08CE7D"));
		BACKGROUND_BRUSH = new QBrush(new QColor("#5e5e5e"));
	}

	/**
	 * Emitted with the job returned by populateLatestContent after the get latest button is
	 * pressed; listeners receive that ActiveJob.
	 */
	final public QSignalEmitter.Signal1<ActiveJob> populationEventTriggered = new QSignalEmitter.Signal1<ActiveJob>();

	public final QFrame getContentFrame;
	
	public final QLabel getLabel;
	public final QToolButton getLatestButton;
	public final QToolButton getMoreButton;
	public final QToolButton stopGetRangeButton;
	
	public final QToolButton threadListButton;

	protected String getMoreText;
	// Layout Stuff
	protected final QFrame loadingFrame;
	protected final QLabel loadingLabel;
	protected final QLabel mostRecentLabel;
	
	protected final QFrame statusBarFrame;
	private final StatusBarLabel statusBarLabel;
	
	protected final QLabel leastRecentLabel;

	protected final QLabel selectionLabel;
	protected final QLabel groupContentsLabel;
	// This is where the state of the progress bar lives
	private final GetMoreBarModel model;
	// Helpers
	private MillisecondDurationFormat estimatedTimeRemainingFormat;
	/**
	 * True when the constructor found a model already shared by another widget. init uses it to
	 * choose between populateLatestContent and model.init.
	 */
	private boolean modelExisted;
	private FastDateFormat dateFormat;

	// ------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------
	public GetMoreBarWidget(String newsgroupName) {
		super();

		setObjectName("getMoreBar");
		this.newsgroupName = newsgroupName;
		setStyleSheet(STYLESHEET);

		// This model is shared between all widgets showing the same newsgroup
		modelReferencesLock.lock();
		// The lookup and the registration happen under one lock, so two widgets opened at once for
		// the same group cannot each create a model.
		try {
			if (modelReferences.containsKey(newsgroupName)) {
				ModelReference reference = modelReferences.get(newsgroupName);
				// A reused model gains one reference, and a new ModelReference starts at one, so
				// the count equals the number of live widgets for the group.
				reference.increaseReferences();
				this.model = reference.getModel();
				modelExisted = true;
			} else {
				this.model = new GetMoreBarModel(newsgroupName);
				ModelReference reference = new ModelReference(this.model);
				modelReferences.put(newsgroupName, reference);
				modelExisted = false;
			}
		} finally {
			modelReferencesLock.unlock();
		}

		this.loadingFrame = new QFrame();
		this.loadingFrame.setObjectName("loadingFrame");
		this.loadingLabel = new QLabel();
		this.loadingLabel.setObjectName("loadingLabel");

		this.getContentFrame = new QFrame();
		this.getContentFrame.setObjectName("getContentFrame");

		this.getLabel = new QLabel();
		this.getLabel.setObjectName("getLabel");

		this.getLatestButton = new QToolButton();
		this.getLatestButton.setObjectName("getLatestButton");
		this.getLatestButton.setStyleSheet(STYLESHEET);
		this.getLatestButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextOnly);

		this.getMoreButton = new QToolButton();
		this.getMoreButton.setObjectName("getMoreButton");
		
		this.threadListButton = new QToolButton();
		this.threadListButton.setObjectName("threadListButton");
		
		this.stopGetRangeButton = new QToolButton();
		this.stopGetRangeButton.setObjectName("stopGetRangeButton");
		
		this.mostRecentLabel = new QLabel();
		this.mostRecentLabel.setObjectName("mostRecentLabel");

		this.leastRecentLabel = new QLabel();
		this.leastRecentLabel.setObjectName("leastRecentLabel");

		this.selectionLabel = new QLabel();
		this.selectionLabel.setObjectName("selectionLabel");

		this.groupContentsLabel = new QLabel();
		this.groupContentsLabel.setObjectName("groupContentsLabel");

		this.statusBarFrame = new QFrame();
		this.statusBarFrame.setObjectName("statusBarFrame");
		
		this.statusBarLabel = new StatusBarLabel(statusBarFrame);
		this.statusBarLabel.setObjectName("statusBarLabel");
		
		// buildUI runs last because it lays out every child widget created above.
		this.buildUI();
	}

	@Override
	protected void init() {
		// The localised unit names for the remaining-time text and the date format must both exist
		// before redraw first runs, which happens once model signals arrive.
		String estimatedTimeRemainingUnknownText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "etaUnknown");
		String estimatedTimeRemainingDaysText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "days");
		String estimatedTimeRemainingHoursText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "hours");
		String estimatedTimeRemainingMinsText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "mins");
		String estimatedTimeRemainingSecsText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "secs");
		this.estimatedTimeRemainingFormat = new MillisecondDurationFormat(estimatedTimeRemainingUnknownText, 
				estimatedTimeRemainingDaysText, estimatedTimeRemainingHoursText, estimatedTimeRemainingMinsText, 
				estimatedTimeRemainingSecsText);
		
		this.dateFormat = FastDateFormat.getDateInstance(FastDateFormat.MEDIUM);
		super.init();
		// Signals are connected before the model is started or asked for content, so the sampled
		// and dataChanged signals those calls emit reach this widget.
		connectSignals();
		// A shared model was already initialised by the first widget, so only the latest content
		// is requested. A new model is initialised here.
		if (modelExisted) {
			model.populateLatestContent();
		} else {
			this.model.init();
		}
	}

	/**
	 * Each connection here must be matched by one in disconnectSignals with the same slot
	 * signature. Task start and progress both disable the buttons; task finish and sampling
	 * re-enable them.
	 */
	public void connectSignals() {
		model.newsgroupSampled.connect(this, "newsgroupSampled(SampledData)");
		model.dataChanged.connect(this, "redraw()");

		getLatestButton.clicked.connect(this, "getLatestButtonClicked(Boolean)");
		getMoreButton.clicked.connect(this, "getMoreButtonClicked(Boolean)");
		threadListButton.clicked.connect(this, "threadListButtonClicked(Boolean)");
		stopGetRangeButton.clicked.connect(this, "stopGetRangeButtonClicked(Boolean)");
		
		model.getMoreTaskStarted.connect(this, "disableGetMoreBarWidget()");
		model.getMoreTaskProgressing.connect(this, "disableGetMoreBarWidget()");
		model.getMoreTaskFinished.connect(this, "enableGetMoreBarWidget()");

		statusBarLabel.customContextMenuRequested.connect(this, "customContextMenuRequested(QPoint)");
	}

	public void disconnectSignals() {
		model.newsgroupSampled.disconnect(this, "newsgroupSampled(SampledData)");
		model.dataChanged.disconnect(this, "redraw()");

		getLatestButton.clicked.disconnect(this, "getLatestButtonClicked(Boolean)");
		getMoreButton.clicked.disconnect(this, "getMoreButtonClicked(Boolean)");
		threadListButton.clicked.disconnect(this, "threadListButtonClicked(Boolean)");
		stopGetRangeButton.clicked.disconnect(this, "stopGetRangeButtonClicked(Boolean)");

		model.getMoreTaskStarted.disconnect(this, "disableGetMoreBarWidget()");
		model.getMoreTaskProgressing.disconnect(this, "disableGetMoreBarWidget()");
		model.getMoreTaskFinished.disconnect(this, "enableGetMoreBarWidget()");

		statusBarLabel.customContextMenuRequested.disconnect(this, "customContextMenuRequested(QPoint)");
	}

	@Override
	protected void disposed() {
		// Disconnecting first means that no model or button signal reaches this widget once
		// disposal has begun.
		disconnectSignals();
		
		// The reference bookkeeping is deferred to the GUI thread. With two widgets for a group,
		// the first disposal lowers the count from 2 to 1. On the second, isReadyForDisposal sees
		// 1, so the entry is removed and the model is disposed later.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				modelReferencesLock.lock();
				try {
					ModelReference reference = modelReferences.get(model.getNewsgroup().getName());
					if (reference.isReadyForDisposal()) {
						modelReferences.remove(model.getNewsgroup().getName());
						model.disposeLater();
					} else {
						reference.decreaseReferences();
					}
				} finally {
					modelReferencesLock.unlock();
				}
			}
		});
	}

	// --------------------------------------------------------------------
	// UI Build/Render Methods
	// --------------------------------------------------------------------

	public void buildUI() {
		// build our view from a single-row grid of widgets
		QGridLayout layout = new QGridLayout();
		// All margins and spacing are zero so the single row packs into its 16 pixel minimum
		// height.
		layout.setMargin(0);
		layout.setSpacing(0);
		layout.setVerticalSpacing(0);
		layout.setContentsMargins(0, 0, 0, 0);

		buildTopRowUI();
		buildBottomRowUI();

		// Set up the main grid layout
		layout.addWidget(getContentFrame, 0, 0);
		// Newest articles sit beside the today label on the left and the past label follows the
		// status bar. This matches buildStatusImage, which measures x back from the high article
		// index.
		layout.addWidget(mostRecentLabel, 0, 1);
		layout.addWidget(statusBarFrame, 0, 2, 0, 2);
		layout.addWidget(leastRecentLabel, 0, 4);


		layout.setColumnStretch(0, 0);
		layout.setColumnStretch(1, 0);
		// Only column 2, the status bar, takes extra width as the widget grows.
		layout.setColumnStretch(2, 100);
		layout.setColumnStretch(3, 0);
		layout.setRowMinimumHeight(0, 16);
		
		// Set the layout on this widget
		setLayout(layout);

		// Initialize the get more bar widget as disabled
		disableGetMoreBarWidget();
	}

	private void buildTopRowUI() {
        QHBoxLayout layout = new QHBoxLayout();
        layout.setMargin(0);
        layout.setWidgetSpacing(0);
        layout.setSpacing(0);

        layout.setContentsMargins(0, 0, 0, 0);
        // The loading label starts empty. redraw later fills or clears it according to the
        // interaction status.
        loadingLabel.setText("");


        layout.addWidget(loadingLabel);
        // The stretch after the label keeps it pinned to the left edge of the loading frame.
        layout.addStretch();

        this.loadingFrame.setLayout(layout);
        this.loadingFrame.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
    }

	private void buildBottomRowUI() {
        mostRecentLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "today"));
        leastRecentLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "past"));
        
        statusBarFrame.setFrameStyle(QFrame.Shape.Panel.value() | QFrame.Shadow.Sunken.value());
        statusBarFrame.setLineWidth(1);
        // Equal minimum and maximum heights fix the frame at STATUS_BAR_MAX_HEIGHT whatever the
        // layout offers.
        statusBarFrame.setMinimumHeight(STATUS_BAR_MAX_HEIGHT);
        statusBarFrame.setMaximumHeight(STATUS_BAR_MAX_HEIGHT);
        
        QVBoxLayout statusBarFrameLayout = new QVBoxLayout();
        statusBarFrameLayout.setWidgetSpacing(0);
        statusBarFrameLayout.setContentsMargins(0, 0, 0, 0);
        
        statusBarLabel.setMinimumWidth(STATUS_BAR_MIN_WIDTH);
        statusBarLabel.adjustSize();
        // This policy makes right clicks emit customContextMenuRequested, which connectSignals
        // routes to the menu builder.
        statusBarLabel.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);

        statusBarFrameLayout.addWidget(statusBarLabel);
        
        statusBarFrame.setLayout(statusBarFrameLayout);
        
        getLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "get"));
        getLatestButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getLatest"));
        getLatestButton.setIcon(REFRESH_ICON);
        getLatestButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);
        getLatestButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getLatestContent"));
        getMoreButton.setFocusPolicy(Qt.FocusPolicy.TabFocus);
        getMoreButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getMore"));
        getMoreButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getMoreContent"));
        getMoreButton.setIcon(DOWNLOAD_ICON);
        getMoreButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);

        threadListButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "column_header_action"));
        threadListButton.setFocusPolicy(Qt.FocusPolicy.TabFocus);
        threadListButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "threadUnthreadButtonToolTip"));
        threadListButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);
        // The thread list button is a toggle whose initial state comes from threadingActivated.
        threadListButton.setCheckable(true);
        threadListButton.setChecked(threadingActivated);
        
        stopGetRangeButton.setFocusPolicy(Qt.FocusPolicy.TabFocus);
        stopGetRangeButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "stopRetrieving"));
        stopGetRangeButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "stopRetrieving"));
        stopGetRangeButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextOnly);
        // The stop button starts hidden, and enableGetMoreBarWidget hides it again while showing
        // the get more button.
        stopGetRangeButton.hide();

        QHBoxLayout getContentFrameLayout = new QHBoxLayout();
        getContentFrameLayout.setWidgetSpacing(0);
        getContentFrameLayout.setMargin(0);
        getContentFrameLayout.setContentsMargins(0, 0, 0, 0);        
        // Left to right the row shows the thread toggle, a 10 pixel gap, the get label, a 5 pixel
        // gap and then the three action buttons.
        getContentFrameLayout.addWidget(threadListButton);
        getContentFrameLayout.addSpacing(10);
        getContentFrameLayout.addWidget(getLabel);
        getContentFrameLayout.addSpacing(5);
        getContentFrameLayout.addWidget(getLatestButton);
        getContentFrameLayout.addWidget(getMoreButton);
        getContentFrameLayout.addWidget(stopGetRangeButton);
        getContentFrame.setLayout(getContentFrameLayout);
	}

	// -------------------------------------------------------------------------
	// Redraw
	// -------------------------------------------------------------------------

	private void redraw() {
		try {
			// Only the loading label text depends on the status. The picture is rebuilt in every
			// case after the switch.
			switch (getInteractionStatus()) {
			case GET_MORE_IS_PROGRESSING:
				// For a running retrieval, a missing percentage gives the preparing text and a
				// non-blank remaining time gives the retrieving text. A known percentage with a
				// blank remaining time gives the finalizing text.
				String estimatedTimeRemainingText = estimatedTimeRemainingFormat.format(model.getEstimatedTimeRemaining());
				if (model.getProgression().getPercentComplete() == null) {
					loadingLabel.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "preparingToRetrieve"));
				} else if (StringUtils.isNotBlank(estimatedTimeRemainingText)) {
					loadingLabel.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "retrieving"));
				} else {
					loadingLabel.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "finalizing"));
				}
				break;
			case USER_IS_SELECTING:
				Date selectedMinPostedDate = model.getSelection().mapStartToPostedDate();
				Date selectedMaxPostedDate = model.getSelection().mapEndToPostedDate();
				if ((selectedMinPostedDate != null) && (selectedMaxPostedDate != null)) {
					// The two mapped dates can come in either order, because a selection's width
					// can be negative. The later date is therefore formatted first and the earlier
					// one second.
					String selectedMaxPostedString = dateFormat.format(
							selectedMinPostedDate.after(selectedMaxPostedDate) ? 
									selectedMinPostedDate : selectedMaxPostedDate);
					String selectedMinPostedString = dateFormat.format(
							selectedMinPostedDate.before(selectedMaxPostedDate) ? 
									selectedMinPostedDate: selectedMaxPostedDate);
					loadingLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "dateRange", 
							selectedMaxPostedString, selectedMinPostedString));
				} else {
					// TODO : Why is this happening?
					log.error("NULL DATE from GET MORE BAR");
				}
				break;
			default:
				// The idle state clears any message, including one set by indicateStoppedTask.
				loadingLabel.clear();
				break;
			}

			// See the nested class's implementation of the buildStatusImage
			// method
			statusBarLabel.setPicture(statusBarLabel.buildStatusImage());
			statusBarLabel.setScaledContents(true);
		} catch (Exception e) {
			// The exception is logged and swallowed so a failed redraw does not propagate into the
			// signal or mouse event that called it.
			log.error("", e);
		}
	}

	/**
	 * Progression is checked first, so a selection left in the model while a retrieval runs still
	 * reports GET_MORE_IS_PROGRESSING.
	 */
	private InteractionStatus getInteractionStatus() {
		if (!model.isProgressionEmpty()) {
			return InteractionStatus.GET_MORE_IS_PROGRESSING;
		}

		if (!model.isSelectionEmpty()) {
			return InteractionStatus.USER_IS_SELECTING;
		}

		return InteractionStatus.USER_IS_IDLE;
	}

	// -------------------------------------------------------------------------
	// Context Menu
	// -------------------------------------------------------------------------

	private void customContextMenuRequested(final QPoint point) {
		// TODO We should turn on processing of the context menu before the invoke on gui thread
		// if possible so that any nested thread lock is circumvented
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				// The menu is built later on the GUI thread, so it reflects the interaction status
				// at that time rather than at the moment of the request.
				try {
					QMenu contextMenu = new QMenu();

					QAction action = null;
					Task populateTask = null;
					switch (getInteractionStatus()) {
					// During a retrieval only the task lookup runs and no action is added, so the
					// popup has no items in this status.
					case GET_MORE_IS_PROGRESSING:
						populateTasksLock.lock();
						try {
							populateTask = populateTasks.get(model.getNewsgroup().getName());
						} finally {
							populateTasksLock.unlock();
						}
						// TODO set up stop option
						break;
					// This case has no break, so it adds the get selected item and then falls into
					// default, which adds the get more item. Both items call getMoreButtonClicked,
					// which uses the selection when one exists.
					case USER_IS_SELECTING:
						action = WidgetUtils.createMenuItem(statusBarLabel, new BaseAction() {
							public void execute() {
								getMoreButtonClicked(true);
							}
						});
						action.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getSelectedContent"));
						contextMenu.addAction(action);
					default:
						action = WidgetUtils.createMenuItem(statusBarLabel, new BaseAction() {
							public void execute() {
								getMoreButtonClicked(true);
							}
						});
						action.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getMoreContent"));
						contextMenu.addAction(action);
						break;

					}

					WidgetUtils.popupContextMenu(contextMenu, statusBarLabel, point);
				} catch (Exception e) {
					log.error("", e);
				}
			}
		});
	}

	// -------------------------------------------------------------------------
	// Callbacks - Updating our render state and model based on model changes
	// -------------------------------------------------------------------------

	public void enableGetMoreBarWidget() {
		// UI changes are posted to the GUI thread, while the task cleanup below runs on the
		// scheduled executor, so the two happen in no fixed order.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				// make sure the stop button is hidden
				stopGetRangeButton.hide();
				// show the normal button
				getMoreButton.show();
				
				// make sure the buttons are enabled
				getLatestButton.setDisabled(false);
				getMoreButton.setDisabled(false);
				
				// set the text
				getMoreButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getMore"));
				getMoreButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getMoreContent"));
				
				// Make sure the status bar can track moves
				statusBarLabel.setMouseTracking(true);
				
				// Adjust the display to show the least recent article in the group
				int days = 0;
				// Without sampled data the past label reads zero days. Otherwise the count runs
				// from the least recent sampled article to the current time.
				if (model.getSampledData() != null)
					days = model.getSampledData().getLeastRecentAssociation().getElapsedDays(Calendar.getInstance().getTime());
				leastRecentLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "nDaysAgo", days));

				// The redraw comes after the buttons are restored, so the label and picture show
				// the finished state.
				redraw();

				if (log.isDebugEnabled()) {
					log.debug("Enabled get more bar widget");
				}
			}
		});

		// Task is finished so we can remove the task from our WIP list.
		CoreServicesProviderImpl.get().getScheduledExecutor().submit(new Runnable() {
			public void run() {
				// The removal runs under populateTasksLock, the same lock the context menu holds
				// for its lookup.
				populateTasksLock.lock();
				try {
					populateTasks.remove(model.getNewsgroup().getName());
				} finally {
					populateTasksLock.unlock();
				}
			}
		});
	}

	public void getMoreTaskStarted() {
		// This has the same effect as the model's getMoreTaskStarted signal, which connectSignals
		// routes straight to disableGetMoreBarWidget.
		disableGetMoreBarWidget();
	}

	public void disableGetMoreBarWidget() {
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				// While a selection exists the caption stays at get selected, so the disabled
				// button still names what it would fetch.
				if (!model.isSelectionEmpty())	{
					getMoreButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "getSelected"));
				}
				
				// Do not track mouse moves while disabled
				statusBarLabel.setMouseTracking(false);
				
				// Disable both buttons
				getLatestButton.setDisabled(true);
				getMoreButton.setDisabled(true);
			}
		});
	}

	// -------------------------------------------------------------------------
	// Callbacks - Handling User Actions
	// -------------------------------------------------------------------------

	private void getLatestButtonClicked(Boolean checked) {
		try {
			// The buttons are disabled and the view redrawn at once. The population call is posted
			// to the GUI thread to run afterwards, and the job it returns is emitted on
			// populationEventTriggered.
			disableGetMoreBarWidget();
			redraw();
			ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
				public void run() {
					ActiveJob populateJob = model.populateLatestContent();
					populationEventTriggered.emit(populateJob);
				}
			});
		} catch (Exception e) {
			log.error("", e);
		}
	}

	public void indicateStoppedTask() {
		// This text lasts only until the next redraw, which rewrites or clears loadingLabel in
		// every status.
		loadingLabel.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "stoppingTask"));
	}


	private void stopGetRangeButtonClicked(Boolean checked) {
		// TODO - Stop this one specifically
		log.error("Stop Not Implemented!");
	}
	
	private void getMoreButtonClicked(Boolean checked) {
		try {
			// The buttons are disabled first. getSelectedRange re-enables them itself when no
			// retrieval starts; otherwise the model's task finished signal does.
			disableGetMoreBarWidget();
			redraw();
			getSelectedRange();
		} catch (Exception e) {
			log.error("", e);
		}
	}

	private void getSelectedRange() {
		OverviewRange range;
		// If the user has selected a range, populate it or get more
		if (!model.isSelectionEmpty()) {
			// Map the selected percentages onto the group's article indexes,
			// using the low index as base value and one percent as interval
			long low = model.getNewsgroup().getLowArticleIndex();
			// Integer division gives one percent of the index span. Example: low 1000 and high
			// 21000 give an interval of 200, and a selection from 10 to 25 percent gives rangeMin
			// 3000 and rangeMax 6000. A span under 100 gives an interval of 0, so both ends
			// collapse to low.
			long interval = (model.getNewsgroup().getHighArticleIndex() - low) / 100;
			double selectionMin = model.getSelection().getHighlightedMinXPercent();
			double selectionMax = model.getSelection().getHighlightedMaxXPercent();
			if (log.isDebugEnabled()) {
				log.debug("Retrieving selected window ("
						+ selectionMin + ", "
						+ selectionMax + ")");	
			}
			
			long rangeMax = (long)(selectionMax * interval) + low;
			long rangeMin = (long)(selectionMin * interval) + low;
			try {
				// The high bound is passed first. A rejected pair is logged and treated as no
				// range, which leads to clearing the selection below.
				range = new OverviewRange(rangeMax, rangeMin);
			} catch (IllegalArgumentException iae) {
				// Had a bad range
				log.info(iae);
				range = null;
			}
		} else {
			// Otherwise get the most recent bits not already local
			range = model.getDefaultFetchRange();
		}

		// The size check runs only for a non-null range. A missing range or a declined warning
		// clears the selection and re-enables the buttons, because no populate call is made and so
		// no task will signal completion.
		if ((range != null) && ensureUserWantsToRetrieve(range)) {
			// To populate a range we start the job associated with fetching
			// from the nntp server that range and notifies the model
			model.populateContent(range);
		} else {
			model.clearSelection();
			enableGetMoreBarWidget();
		}
	}

	private boolean ensureUserWantsToRetrieve(OverviewRange range) {
		// A range spanning up to 100000 indexes passes without asking, while a wider one needs an
		// explicit Yes, with No as the dialog default. Example: bounds 50000 and 200000 differ by
		// 150000, so the warning appears.
		boolean all = true;

		if ((range.getHighBound() - range.getLowBound()) > 100000) {
			all = false;
			QMessageBox.StandardButtons buttons = new QMessageBox.StandardButtons();
			buttons.set(QMessageBox.StandardButton.No);
			buttons.set(QMessageBox.StandardButton.Yes);

			if (QMessageBox.warning(null, DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "proceedWithLargeSelection"),
					DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "proceedWithLargeSelectionText"),
					buttons, QMessageBox.StandardButton.No) == QMessageBox.StandardButton.Yes) {
				all = true;
			}
		}

		return all;
	}

	// -------------------------------------------------------------------------
	// Prep work for rendering, the best prep work for rendering results
	// is to provide a single sample of all articles in the group.
	// -------------------------------------------------------------------------

	private void newsgroupSampled(SampledData sampledData) {
		try {
			if (log.isDebugEnabled())
				log.debug("Sampled " + model.getNewsgroup()
						+ " in order to estimate article posted dates");

			// The sampled data argument is not read here. enableGetMoreBarWidget fetches it from
			// the model to set the past label.
			enableGetMoreBarWidget();
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Displays an image that is a sparkline-type representation of the local
	 * cache of article headers in a given targeted group.
	 * 
	 * The status bar image will include a tinted section to represent the
	 * current selection and green and orange sections to represent a job in
	 * progress.
	 */
	class StatusBarLabel extends QLabel {

		public StatusBarLabel(QWidget widget) {
			super(widget);
		}

		public QPicture buildStatusImage() {
			int width = width();
			// The current label width is stored in the model and read back as the picture width
			// below.
			model.setPictureMaxX(width);

			// Use the model to determine if we have any data to work with
			long highBound = model.getNewsgroup().getHighArticleIndex();
			long lowBound = model.getNewsgroup().getLowArticleIndex();
			// Pixels per article index are the width divided by the index span, and x is measured
			// back from the high index, so newer articles appear on the left. Example: width 200
			// and indexes 0 to 10000 give 0.02, so a cached range from 9000 to 10000 fills x 0 to
			// 20.
			double scalingFactor = model.getPictureMaxX() / (double) (highBound - lowBound);

			QPicture picture = new QPicture();
			QPainter painter = new QPainter();
			painter.begin(picture);
			picture.setBoundingRect(new QRect(0, 0, model.getPictureMaxX(), STATUS_BAR_MAX_HEIGHT));
			painter.fillRect(picture.boundingRect(), BACKGROUND_BRUSH);

			// Render the local cache configuration stored in the model
			for (MessageRange range : model.getMessageRanges()) {
				// Start and end are clamped to the bar, so a range reaching past the group's index
				// bounds is cut at the edges.
				int rangeStartX = Math.max(0, (int)((highBound - range.getHighArticleIndex()) * scalingFactor));
				int rangeEndX = Math.min(width, (int)((highBound - range.getLowArticleIndex()) * scalingFactor));
				painter.fillRect(new QRect(rangeStartX, 0, rangeEndX - rangeStartX, STATUS_BAR_MAX_HEIGHT), RETRIEVED_BRUSH);
			}

			if (!model.isProgressionEmpty()) {
				// Loading
				GetMoreBarModel.Progression progression = model.getProgression();
				// A missing percentage counts as zero and any value above 100 is capped. Example:
				// start 40, width 100 and 30 percent give a filled box from 40 to 70 and a
				// remaining box from 70 with width 70.
				int percent = Math.min(100, (null != progression.getPercentComplete()) ? progression.getPercentComplete().intValue() : 0);
				int progressBoxStart = progression.getStart();
				int progressBoxWidth = (int) Math.round(progression.getWidth() * (percent / 100.0));
				int progressBoxEnd = progression.getEnd();
				int actualBoxEnd = progression.getStart().intValue() + progressBoxWidth;
				int unfilledBoxWidth = progression.getWidth() - progressBoxWidth;

				// The box that goes from start to actualEnd
				QRect rect = null;
				// A zero or negative filled width anchors the rectangle at getEnd and negates the
				// width, so QRect receives a non-negative width.
				if (progressBoxWidth > 0) {
					rect = new QRect(progressBoxStart, 0, progressBoxWidth, STATUS_BAR_MAX_HEIGHT);
				} else {
					rect = new QRect(progression.getEnd().intValue(), 0, progressBoxWidth * -1, STATUS_BAR_MAX_HEIGHT);
				}
				painter.fillRect(rect, PROGRESS_BRUSH);

				// The box that goes from actual start to actualEnd
				if ((actualBoxEnd < progression.getEnd().intValue()) && (unfilledBoxWidth > 0)) {
					// The remaining part of the job runs from actualBoxEnd forward when its width
					// is positive. When its width is negative, the box is anchored back from the
					// end and the width negated.
					rect = new QRect(actualBoxEnd, 0, unfilledBoxWidth, STATUS_BAR_MAX_HEIGHT);
					painter.fillRect(rect, RETRIEVING_BRUSH);
				} else if ((unfilledBoxWidth < 0) && (actualBoxEnd > progressBoxEnd)) {
					rect = new QRect(progressBoxEnd - progressBoxWidth, 0, unfilledBoxWidth * -1, STATUS_BAR_MAX_HEIGHT);
					painter.fillRect(rect, RETRIEVING_BRUSH);
				}

			} else if (!model.isSelectionEmpty()) {
				// Not Loading
				GetMoreBarModel.Selection selection = model.getSelection();
				// Render the current selection
				QRect selectionRect = null;
				// A selection with negative width is drawn from its end point with the width
				// negated.
				if (selection.getWidth() >= 0) {
					selectionRect = new QRect(selection.getStart().intValue(), 0, selection.getWidth(), STATUS_BAR_MAX_HEIGHT);
				} else {
					selectionRect = new QRect(selection.getEnd().intValue(), 0, selection.getWidth() * -1, STATUS_BAR_MAX_HEIGHT);
				}
				painter.fillRect(selectionRect, SELECTION_BRUSH);

			}

			// End the painting activity
			painter.end();

			return picture;
		}

		// Mouse event handlers
		public void mousePressEvent(QMouseEvent e) {
			// A new selection starts only on a left press, and only while the model has no
			// progression object.
			if ((e.button() == Qt.MouseButton.LeftButton) && (model.getProgression() == null)) {
				model.startSelection(e.x());
			}
		}

		public void mouseReleaseEvent(QMouseEvent e) {
			if ((e.button() == Qt.MouseButton.LeftButton) && (model.getProgression() == null)) {
				// setActive(false) stops mouseMoveEvent from extending the selection after the
				// button is released.
				if (model.getSelection() != null) {
					// Mark mouse as no longer held down
					model.getSelection().setActive(false);
				}
				// Finish the current selection
				model.endSelection(e.x());

				// Refresh according to the width of the status bar
				redraw();
			}
		}

		public void mouseMoveEvent(QMouseEvent e) {
			// Drag operations expand the current selection when the
			// mouse is held down and moved
			if ((model.getSelection() != null) && model.getSelection().isActive() &&
					(model.getProgression() == null)) {
				// Moves extend only a selection whose press is still active. Each move sets the
				// end to the cursor x and switches the caption to get selected; mouse tracking is
				// off while the bar is disabled.
				model.endSelection(e.x());

				// Render to show updated selection
				getMoreButton.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "getSelected"));
				redraw();
			}
		}

		public void mouseDoubleClickEvent(QMouseEvent e) {
			if ((e.button() == Qt.MouseButton.LeftButton) && (model.getProgression() == null)) {
				// A double click clears both the selection and the progress and restores the get
				// more caption.
				model.clearSelection();
				model.clearProgress();
				getMoreButton.setText(DisplayMessageService.getString( DisplayMessageService.Bundle.NEWSGROUP, "getMore"));
				redraw();
			}
		}
	}// End of nested class

	/**
	 * Counts the widgets sharing one model, starting at one for the widget that created it. Its
	 * members are only called while modelReferencesLock is held.
	 */
	private static final class ModelReference {
		private int references = 1;
		private final GetMoreBarModel model;

		public ModelReference(GetMoreBarModel model) {
			this.model = model;
		}

		public boolean isReadyForDisposal() {
			// True for the last remaining user, so disposal removes the map entry instead of
			// lowering the count to zero.
			return references <= 1;
		}

		public void increaseReferences() {
			this.references++;
		}

		private void decreaseReferences() {
			this.references--;
		}

		public GetMoreBarModel getModel() {
			return model;
		}
	}

	// ------------
	// Getters
	// ------------
	public GetMoreBarModel getModel() {
		return model;
	}

	
} // end of main class
