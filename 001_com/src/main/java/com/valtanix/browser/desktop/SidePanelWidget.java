/*
 * A left-hand container that stacks three parts: a row of panel buttons with a close button, an
 * empty command bar frame, and a stacked widget holding each panel's contents. The constructor
 * builds the panel list and the child widgets, then buildUI lays them out. Clicking a button
 * passes its group id to selectPanel, which shows the contents frame of the panel at that index.
 * The close button wraps the active main window in a SidePanelToggleAction and gives it to the
 * browser's action processor.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.newsgroup.NewsgroupSidePanel;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

public class SidePanelWidget extends DisplayComponent {

    /**
     * Loaded once when the class is initialized and shared by every instance.
     */
    public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.SIDE_PANEL);

    private final BrowserMainWindow mainWindow;

    private final List<SidePanel> panels;

    private final QButtonGroup panelButtonGroup;
    private final QFrame panelButtonBar;
    private final QToolButton closeButton;
    private final QFrame panelCommandBar;
    private final QStackedWidget panelContentsStack;

    public SidePanelWidget(BrowserMainWindow mainWindow) {
        // The object names set below let stylesheet rules address each child widget by name.
        this.setStyleSheet(SidePanelWidget.STYLESHEET);

        this.mainWindow = mainWindow;
        this.setObjectName("sidePanelWidget");

        this.panels = new ArrayList<>();
        // Only the newsgroup panel is registered, so index 0 always exists when buildUI selects
        // it.
        this.panels.add(new NewsgroupSidePanel(mainWindow));

        this.panelButtonGroup = new QButtonGroup();
        this.panelButtonGroup.setObjectName("panelButtonGroup");

        this.panelButtonBar = new QFrame();
        this.panelButtonBar.setObjectName("panelButtonBar");

        this.closeButton = new QToolButton();
        this.closeButton.setObjectName("objectName");

        this.panelCommandBar = new QFrame();
        this.panelCommandBar.setObjectName("panelCommandBar");

        panelContentsStack = new QStackedWidget();
        panelContentsStack.setObjectName("panelContentsStack");
        buildUI();
    }

    public void buildUI() {
        QVBoxLayout panelLayout = new QVBoxLayout();
        panelLayout.setMargin(0);
        panelLayout.setSpacing(0);
        panelLayout.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignTop));

        // Panel buttons, one of which is checked to reveal associated panel
        this.panelButtonGroup.setExclusive(true);
        // The group emits the id given with setId below, and selectPanel uses that id as an index
        // into panels.
        this.panelButtonGroup.buttonIdClicked.connect(this, "selectPanel(Integer)");

        QHBoxLayout panelButtonBarLayout = new QHBoxLayout();
        panelButtonBarLayout.setMargin(0);
        panelButtonBarLayout.setSpacing(0);
        panelButtonBarLayout.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignTop));

        QHBoxLayout searchBarLayout = new QHBoxLayout();
        searchBarLayout.setMargin(0);
        searchBarLayout.setSpacing(0);
        searchBarLayout.setAlignment(new Qt.Alignment(Qt.AlignmentFlag.AlignLeft, Qt.AlignmentFlag.AlignTop));

        // Add buttons to the button group
        int id = 0;
        for (SidePanel panel : panels) {
            QToolButton button = panel.getIconButton();
            // A panel without a button still gets a contents frame in the stack, but no id,
            // because id counts only buttons. Each pass re-checks the group's first button, so the
            // first button added starts checked while the group is exclusive.
            if (button != null) {
                button.setCheckable(true);
                button.setAutoRaise(true);
                this.panelButtonGroup.addButton(button);
                this.panelButtonGroup.setId(button, id++);

                panelButtonBarLayout.addWidget(button);

                // Make the first button the active one now
                this.panelButtonGroup.buttons().get(0).setChecked(true);
            }

            QFrame contentsFrame = panel.getContentsFrame();
            // Frames are added in panel order, so a frame's stack position matches its panel's
            // list position.
            this.panelContentsStack.addWidget(contentsFrame);
        }
        panelButtonBarLayout.addStretch();

        this.closeButton.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.SIDE_PANEL, "closeSidebar"));
        this.closeButton.setAutoRaise(true);
        this.closeButton.setIcon(new QIcon(new QPixmap("classpath:icons/icon_arrow_left_line_11x7.png")));
        this.closeButton.clicked.connect(this, "closeLeftPanelWidget(Boolean)");
        panelButtonBarLayout.addWidget(this.closeButton);

        this.panelButtonBar.setLayout(panelButtonBarLayout);
        panelLayout.addWidget(this.panelButtonBar);

        // Panel command bar
        panelLayout.addWidget(this.panelCommandBar);

        // The panel contents for the current selection
        panelLayout.addWidget(this.panelContentsStack); // This is some panel's contents frame that was already set via SidePanel interface

        this.setLayout(panelLayout);

        // Shows the first panel's contents to match the first button being checked.
        this.selectPanel(0);
    }

    public void selectPanel(Integer id) {
        // There is no range check here: an id outside panels throws IndexOutOfBoundsException.
        SidePanel sPanel = panels.get(id);
        this.panelContentsStack.setCurrentWidget(sPanel.getContentsFrame());
    }

    void closeLeftPanelWidget(Boolean checked) {
        // Uses the currently active main window, not the mainWindow field.
        SidePanelToggleAction action = new SidePanelToggleAction(BrowserMainWindow.getActiveMainWindow());

        Browser.getInstance().getActionProcessor().processAction(action);

    }

}
