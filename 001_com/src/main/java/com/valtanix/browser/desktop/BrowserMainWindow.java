/*
 * Builds the application's top-level Qt window and keeps it wired to the shared application
 * instance. The constructor takes the text-size signal from that instance and creates the menu
 * bar. It then lays out a status bar holding a new-conversation button and two status widgets, a
 * central grid holding the main tab component, and a hidden loading overlay. The last saved window
 * size and the maximized/minimized flags are restored from the tidbits service, and callers read
 * the flags through isStartMaximized and isStartMinimized. Dropped files that exist are handed to
 * the action processor as NZB downloads. Font steps are clamped and saved by
 * updateUserConfigPreferredFontSize. Static helpers find a main window through the active window,
 * a parent chain, or every application widget.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.configuration.ShowConfigurationWindowAction;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.content.action.PostNewInGroupAction;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupListAction;
import com.valtanix.browser.desktop.nntp.ClientActivityWidget;
import com.valtanix.browser.desktop.nntp.ConnectionInfoStatusBarWidget;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.tabs.BrowserMainTabComponent;
import com.valtanix.browser.desktop.tabs.MainApplicationTabComponent;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.common.util.AppProperties;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QStatusBar;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Main Window for Mimo-Usenet Browser.
 * Contains a loadingIndicatorWidget, a statusBar with a newConversationButton and status widgets,
 * and the main tab component.
 */
public class BrowserMainWindow extends QMainWindow implements MainApplicationBody {

    private static final Logger log = Logger.getLogger(BrowserMainWindow.class);
    /**
     * Loaded once when the class loads, from the global bundle, and applied to each window in the
     * constructor.
     */
    private static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.GLOBAL);
    private final MainApplication mainApplication;

    private LoadingIndicatorWidget loadingIndicatorWidget;
    private QStatusBar statusBar;
    private BrowserMainTabComponent mainTabComponent;

    private BrowserMenuBar browserMenuBar;
    /**
     * Comes from the application. It is connected to changeFontSize in buildMainWindow and is also
     * passed to the status-bar widgets, so they all follow the same text-size changes.
     */
    private final QSignalEmitter.Signal1<Integer> textDisplaySizeChanged;
    /**
     * Set once, at the end of the constructor. changeFontSize has a parameter of the same name
     * that shadows this field, so later font changes do not update it.
     */
    private int preferredFontDelta = 0;

    private PostNewInGroupAction newConversationAction;
    private QToolButton newConversationButton;

    /**
     * Set only in buildMainWindow from the saved window-size array, and never cleared afterwards.
     */
    private boolean minimized;
    private boolean maximized;

    /**
     * Builds the window with buildPlaces set to true.
     */
    public BrowserMainWindow() {
        this(true);
    }

    /*
  Main window of the program, contains a status bar and the main tab component.
  */
    public BrowserMainWindow(boolean buildPlaces) {
        this.setWindowIcon(new QIcon(new QPixmap("classpath:logos/mimo_logomark_64x64.png")));
        // The application must be fetched before the next line reads its signal, and that signal
        // must be assigned before buildMainWindow connects it.
        this.mainApplication = Browser.getInstance();
        this.textDisplaySizeChanged = mainApplication.getTextDisplaySizeChangedSignal();
        this.setObjectName("browserMainWindow");
        this.setStyleSheet(BrowserMainWindow.STYLESHEET);

        // Created before buildMainWindow because the new-conversation button's clicked signal is
        // connected to this object there.
        newConversationAction = new PostNewInGroupAction(this);

        log.debug("Building menu bar");
        buildMenuBar();
        log.debug("Building main window");
        buildMainWindow(buildPlaces);
        log.debug("Built main window");
        setAcceptDrops(true);
        preferredFontDelta = mainApplication.getPreferredFontDelta();
    }

    public void buildMenuBar() {
        browserMenuBar = new BrowserMenuBar(this);
    }

    public boolean isStartMaximized() {
        return maximized;
    }

    public boolean isStartMinimized() {
        return minimized;
    }

    /**
     * A frame that grows horizontally but is capped vertically by its size policy.
     */
    public static class HorizontalStretchy extends QFrame {

        public HorizontalStretchy() {
            super();
            QSizePolicy sizePolicy = new QSizePolicy();
            sizePolicy.setHorizontalPolicy(QSizePolicy.Policy.Expanding);
            sizePolicy.setVerticalPolicy(QSizePolicy.Policy.Maximum);

            setSizePolicy(sizePolicy);
        }

        @Override
        public QSize sizeHint() {
            // 3000 * 10 = 30000 pixels wide, so a layout gives this frame all the width it has to
            // spare.
            return new QSize(3000 * 10, 10);
        }

    }

    public void buildMainWindow(boolean buildPlaces) {
        textDisplaySizeChanged.connect(this, "changeFontSize(int)");

        // Index 0 is the width and index 1 the height; an array of length 4 also carries a
        // maximized flag at index 2 and a minimized flag at index 3.
        int[] tidBitsWindowSize = CoreServicesProviderImpl.get().getTidBitsService().retrieveLastSavedMainWindowSize();

        QSize minimumsize = new QSize(tidBitsWindowSize[0], tidBitsWindowSize[1]);
        // expandedTo keeps the larger value in each dimension. For example, a saved size of
        // 500x300 with a minimum hint of 700x200 gives 700x300.
        QSize neededsize = minimumsize.expandedTo(this.minimumSizeHint());
        this.resize(neededsize);

        // Only a four-element array carries the flags, and maximized wins when both flags are 1.
        if (tidBitsWindowSize.length == 4) {
            if (tidBitsWindowSize[2] == 1) {
                maximized = true;
            } else if (tidBitsWindowSize[3] == 1) {
                minimized = true;
            }
        }

        statusBar = new QStatusBar(this);
        statusBar.setObjectName("statusbar");

        newConversationButton = new QToolButton();
        newConversationButton.setObjectName("newConversationButton");
        newConversationButton.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "newConversationButtonTooltip"));
        newConversationButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "newConversationButtonTooltip"));
        newConversationButton.setIcon(new QIcon("classpath:icons/mimo_textbubble_16x16.png"));
        newConversationButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);
        // The slot is named by its signature string, so a renamed postNew method would fail only
        // when the connection is made at runtime.
        newConversationButton.clicked.connect(newConversationAction, "postNew()");

        // Permanent widgets appear in the order they are added, so this button comes before the
        // activity and connection widgets.
        statusBar.addPermanentWidget(newConversationButton);

        ClientActivityWidget clientActivityWidget = new ClientActivityWidget(this, textDisplaySizeChanged);
        statusBar.addPermanentWidget(clientActivityWidget);

        ConnectionInfoStatusBarWidget infoWidget = new ConnectionInfoStatusBarWidget(textDisplaySizeChanged);
        statusBar.addPermanentWidget(infoWidget);

        this.setStatusBar(statusBar);

        this.setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "AppTitle"));
        QFrame centralWidget = new QFrame();
        centralWidget.setObjectName("centralFrame");

        QGridLayout gridLayout = new QGridLayout();
        gridLayout.setContentsMargins(0, 0, 0, 0);
        // Giving a stretch of 1000 to row 0 and column 0 hands all spare space to the single cell
        // that holds the tab component.
        gridLayout.setColumnStretch(0, 1000);
        gridLayout.setRowStretch(0, 1000);
        centralWidget.setLayout(gridLayout);

        this.setCentralWidget(centralWidget);

        log.debug("Halfway through buildMainWindow");
        mainTabComponent = new BrowserMainTabComponent(this, buildPlaces);
        gridLayout.addWidget(mainTabComponent);

        /*
           we want to override the minimum size that's reported, and not let it get too small
           or it begins to cause problems, eg, the controls overlap on the UI.
         */
        loadingIndicatorWidget = new LoadingIndicatorWidget();
        // Parented to the tab component so that it draws over the tabs. It stays hidden until
        // showLoadingIndicator is called.
        loadingIndicatorWidget.setParent(mainTabComponent);
        loadingIndicatorWidget.hide();
        // These minimums are set after the saved size has been applied, and they override the
        // smaller minimum the layout would report.
        this.setMinimumWidth(600);
        this.setMinimumHeight(400);
        // Applies the stored delta once at startup; later changes arrive through
        // textDisplaySizeChanged.
        changeFontSize(mainApplication.getPreferredFontDelta());
        log.debug("done with build main window");
    }


    public void changeFontSize(int preferredFontDelta) {
        log.info("Propagating font size change : " + preferredFontDelta);
        // Only the new-conversation button is adjusted here, because the status widgets were given
        // the signal and handle it themselves.
        FontAdjuster.changeFont(preferredFontDelta, newConversationButton);
    }

    @Override
    public void dragEnterEvent(QDragEnterEvent event) {
        // Every drag is accepted; dropEvent decides what to do with the dropped URLs.
        event.acceptProposedAction();
    }

    @Override
    public void dropEvent(QDropEvent event) {
        log.info("Accepting drop event");
        // Each URL becomes a local file. A file that does not exist is only logged, and the loop
        // goes on to the remaining URLs.
        if (event.mimeData() != null && event.mimeData().hasUrls()) {
            for (QUrl url : event.mimeData().urls()) {
                try {
                    log.info("NZB File Name: " + url);
                    File nzbFile = new File(url.toLocalFile());

                    // Ensure that the file exists
                    if (nzbFile.exists()) {
                        log.info(String.format("Downloading nzb: %s", nzbFile));

                        ParseNzbAndDownloadContentAction action = new ParseNzbAndDownloadContentAction(this, nzbFile);
                        mainApplication.getActionProcessor().processAction(action);
                    } else {
                        log.error(String.format("Could not find dropped file: %s", nzbFile));
                    }
                } catch (RuntimeException re) {
                    log.error("Exception starting download of " + url, re);
                    // A runtime exception is logged and then rethrown, so any later URLs in the
                    // same drop are not processed.
                    throw re;
                }
            }
        } else {
            log.error("Invalid drop event -- no URLs found");
        }
    }

    /**
     * Only "about()" is recognised. Any other method name is ignored, and arg is never used.
     */
    public void performAction(String method, Object arg) {
        if (method.equals("about()")) {
            about();
        }
    }

    public void about() {
        openAbout();
    }

    /**
     * Static so that it can be opened without a window. The message box is created without a
     * parent.
     */
    public static void openAbout() {
        QMessageBox messageBox = new QMessageBox();
        messageBox.setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "InfoTitle"));
        StringBuilder bodyText = new StringBuilder(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "InfoText"));
        bodyText.append("\n\n");
        bodyText.append(QCoreApplication.applicationName()).append("\n");

        try {
            // The property is a format string whose placeholder receives the running Java version.
            // If reading it throws IOException, the error is logged and the box is shown without
            // that line.
            bodyText.append(String.format(
                    AppProperties.getInstance().getProperty("application.help.about"),
                    SystemUtils.JAVA_VERSION));
        } catch (IOException e) {
            log.error("Unable to read application.help.about from application.properties", e);
        }

        messageBox.setText(bodyText.toString());
        messageBox.setIconPixmap(new QPixmap("classpath:logos/mimo_logomark_64x64.png"));
        // Shows the box non-modally and returns at once.
        messageBox.showNormal();
    }

    /*
    The idea here is that whenever you need to indicate that some communication is happening with the usenet servers,
    call this.  and the hideLoadingIndicator when you're done indicating.
     */
    public void showLoadingIndicator() {
        loadingIndicatorWidget.show();
        // Repaints right away so the overlay appears before the communication it announces has
        // finished.
        this.repaint();
    }

    public void hideLoadingIndicator() {
        loadingIndicatorWidget.hide();
    }

    /*
     This opens up the configuration window.
    */
    public void openConfigurationWindow(SectionIdentifier sectionIdentifier) {
        // When the configuration window is not showing, an action is dispatched to open it.
        // Otherwise the existing window is brought forward and switched to the requested section.
        if (!mainApplication.isConfigToolsVisible()) {
            //always the configuration for a mainwindow
            ShowConfigurationWindowAction action = new ShowConfigurationWindowAction(this, sectionIdentifier);
            mainApplication.getActionProcessor().processAction(action);
        }
        // already showing
        else {
            mainApplication.getConfigWindow().activateWindow();
            mainApplication.getConfigWindow().showSection(sectionIdentifier);
        }
    }

    public MainApplicationTabComponent getMainTabComponent() {
        return mainTabComponent;
    }

    /*
    Returns the widget for the main window that is currently in focus, or null if no main window has the focus.
    */
    public static BrowserMainWindow getActiveMainWindow() {
        // QApplication.activeWindow is the focused top-level window, so this returns null when
        // that window is something else, such as a dialog.
        QWidget activeWidget = QApplication.activeWindow();
        if (activeWidget instanceof BrowserMainWindow) {
            return (BrowserMainWindow) activeWidget;
        }
        return null;
    }

    /**
     * Returns the main window that contains the given object, or the active main window
     * if the object has no main window among its parents.
     */
    public static BrowserMainWindow getMainWindowOf(QObject object) {
        // Walks up the parent chain. A button inside a tab inside this window resolves to this
        // window, while an object with no main window above it falls back to the active window,
        // which can be null.
        while (object != null && !(object instanceof BrowserMainWindow)) {
            object = object.parent();
        }
        return object != null
                ? (BrowserMainWindow) object
                : getActiveMainWindow();
    }

    /*
    Returns a list of all the main windows
    */
    public static List<BrowserMainWindow> findMainWindows() {
        List<BrowserMainWindow> result = new ArrayList<BrowserMainWindow>();
        // Scans every widget the application holds, so the cost grows with the total widget count.
        for (QWidget widget : QApplication.allWidgets()) {
            if (widget instanceof BrowserMainWindow) {
                result.add((BrowserMainWindow) widget);
            }
        }
        return result;
    }

    /**
     * fontSize is a step added to the stored delta. The method returns true when a new delta was
     * saved and pushed to the application, and false when nothing changed.
     */
    public boolean updateUserConfigPreferredFontSize(int fontSize) {
        log.debug("updatingUserConfigPreferredFontSize");
        UserConfiguration cfg = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();

        // A null user id is replaced with 0 before the configuration is saved.
        if (cfg.getUserId() == null) {
            cfg.setUserId(0L);
        }

        int oldPrefFontSize = cfg.getPreferredFontDelta();
        // can't put it too high
        if (Math.abs(oldPrefFontSize + fontSize) < 5) {
            cfg.setPreferredFontDelta(oldPrefFontSize + fontSize);
            CoreServicesProviderImpl.get().getUserConfigurationService().saveUserConfiguration(cfg);
            mainApplication.setPreferredFontDelta(cfg.getPreferredFontDelta());
        }
        // if it's smaller than say, 5, just set it to 5
        else if (Math.abs(oldPrefFontSize) < 5) {
            if (oldPrefFontSize > 0) {
                cfg.setPreferredFontDelta(5);
            } else {
                cfg.setPreferredFontDelta(-5);
            }
            CoreServicesProviderImpl.get().getUserConfigurationService().saveUserConfiguration(cfg);
            mainApplication.setPreferredFontDelta(cfg.getPreferredFontDelta());
        } else if (Math.abs(oldPrefFontSize) > 5) {
            if (oldPrefFontSize > 0) {
                cfg.setPreferredFontDelta(5);
            } else {
                cfg.setPreferredFontDelta(-5);
            }
            CoreServicesProviderImpl.get().getUserConfigurationService().saveUserConfiguration(cfg);
            mainApplication.setPreferredFontDelta(cfg.getPreferredFontDelta());
        } else {
            log.debug("updated font size");
            return false;
        }

        return true;
    }

    protected void showGroupListClicked() {
        // Opens the list for whichever main window is active, which need not be this one.
        new OpenNewsgroupListAction(BrowserMainWindow.getActiveMainWindow()).execute();
    }

    public void newTabButtonClicked() {
        AddNewTabAction action = new AddNewTabAction(this);
        Browser.getInstance().getActionProcessor().processAction(action);
    }


}
