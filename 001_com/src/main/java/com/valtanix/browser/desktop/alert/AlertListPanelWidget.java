/*
 * Shows every alert held by the alert manager in a four-column table (level icon, time, short
 * description, details), with the newest row on top. The constructor builds the table. init
 * connects to the manager's alertRaised signal and then replays the manager's current alerts, and
 * disposed disconnects again. Each alert, whether replayed or signalled, goes through addAlert,
 * which inserts a new row 0. Double-clicking a details cell opens a popup dialog with the full
 * details text.
 */
package com.valtanix.browser.desktop.alert;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

/**
 * Displays the alerts in a tabular layout, newest first.
 */
public class AlertListPanelWidget extends DisplayComponent implements SignalManager {
    private static final Logger log = Logger.getLogger(AlertListPanelWidget.class);
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getTimeInstance(FastDateFormat.MEDIUM);
    /**
     * Icon shown in the level column for each alert level; INFO and DEBUG map to null rather than
     * to an icon.
     */
    private static final Map<Alert.Level, QIcon> LEVEL_ITEMS = new HashMap<Alert.Level, QIcon>();
    /**
     * Pixel height given to each row as addAlert inserts it.
     */
    private static final int ROW_HEIGHT = 24;
    private final QTableWidget tableWidget;

    static {
        LEVEL_ITEMS.put(Alert.Level.ERROR, new QIcon("classpath:icons/icon_error_warningsignred_16x16.png"));
        LEVEL_ITEMS.put(Alert.Level.WARNING, new QIcon("classpath:icons/icon_error_warningsignyellow_16x16.png"));
        LEVEL_ITEMS.put(Alert.Level.NOTIFICATION, new QIcon("classpath:icons/icon_tip_lightbulbon_16x16.png"));
        LEVEL_ITEMS.put(Alert.Level.INFO, null);
        LEVEL_ITEMS.put(Alert.Level.DEBUG, null);
    }

    public AlertListPanelWidget() {
        super();
        setObjectName("alertListPanelWidget");
        setStyleSheet(StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.ALERTS));

        tableWidget = new QTableWidget();
        tableWidget.setObjectName("tableWidget");
        // Registers this object's event-bus annotations; closeEvent undoes it with unprocess.
        AnnotationProcessor.process(this);
        buildUI();
    }

    @Override
    protected void init() {
        super.init();
        connectSignals();

        /**
         * Load existing alerts.
         */
        for (Alert alert : Browser.getInstance().getAlertManager().getAlerts()) {
            // Signals are connected before this replay. The manager's queue yields its alerts
            // oldest first and each one is inserted at row 0, so queued alerts A, B, C end up in
            // the table as C, B, A, newest on top.
            addAlert(alert);
        }
    }

    /**
     * @see SignalManager
     */
    public void connectSignals() {
        Browser.getInstance().getAlertManager().alertRaised.connect(this, "addAlert(Alert)");
    }

    /**
     * @see SignalManager
     */
    public void disconnectSignals() {
        Browser.getInstance().getAlertManager().alertRaised.disconnect(this, "addAlert(Alert)");
    }

    @Override
    protected void disposed() {
        // Disconnect before the base teardown so the manager's signal stops calling addAlert on a
        // disposed widget.
        disconnectSignals();
        super.disposed();
    }

    /**
     * Build the user interface.
     */
    private void buildUI() {
        /**
         * Setup the overall tab layout.
         */
        QVBoxLayout layout = new QVBoxLayout();
        setLayout(layout);
        layout.setSpacing(0);
        layout.setWidgetSpacing(0);
        layout.setMargin(0);
        layout.addWidget(tableWidget);

        /**
         * Configure the table.
         */
        tableWidget.setColumnCount(4);
        tableWidget.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
        tableWidget.setShowGrid(false);
        tableWidget.setAlternatingRowColors(false);
        tableWidget.verticalHeader().hide();
        tableWidget.setEditTriggers(QAbstractItemView.EditTrigger.NoEditTriggers);
        tableWidget.setFocusPolicy(Qt.FocusPolicy.NoFocus);
        tableWidget.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAsNeeded);
        tableWidget.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAsNeeded);
        tableWidget.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
        tableWidget.setHorizontalHeaderLabels(Arrays.asList(new String[] {
                DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "level_column_header"),
                DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "received_column_header"),
                DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "description_column_header"),
                DisplayMessageService.getString(DisplayMessageService.Bundle.ALERTS, "details_column_header") }));
        // All columns can be resized by the user except level and time, which keep fixed widths of
        // 25 and 80 pixels. The description column starts at 250 and the details column takes the
        // remaining width.
        tableWidget.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Interactive);
        tableWidget.horizontalHeader().setResizeMode(0, QHeaderView.ResizeMode.Fixed);
        tableWidget.horizontalHeader().setResizeMode(1, QHeaderView.ResizeMode.Fixed);
        tableWidget.horizontalHeader().setStretchLastSection(true);
        tableWidget.setColumnWidth(0, 25);
        tableWidget.setColumnWidth(1, 80);
        tableWidget.setColumnWidth(2, 250);


        // Every double-click reaches doubleClickItem, but only clicks on the details column (index
        // 3) open anything.
        tableWidget.itemDoubleClicked.connect(this, "doubleClickItem(QTableWidgetItem)");
    }

    public void doubleClickItem(QTableWidgetItem item) {
        if (item.column() == 3) {
            // addAlert stores the full details string under data role 3 of the details item, and
            // it is read back from there.
            String text = (String)item.data(3);
            // A Popup-type dialog parented to this widget holds a text edit with the complete
            // details string.
            QDialog dialog = new QDialog(this, Qt.WindowType.Popup);
            QVBoxLayout layout = new QVBoxLayout(dialog);

            layout.addWidget(new QTextEdit(text, dialog));
            dialog.setLayout(layout);
            dialog.show();
        }
    }

    /**
     * Add an alert to the top of the table listing.
     */
    private void addAlert(Alert alert) {
        try {
            // Every alert goes into row 0, so earlier rows shift down and the newest stays on top.
            int row = 0;
            tableWidget.insertRow(row);
            tableWidget.setRowHeight(row, ROW_HEIGHT);

            tableWidget.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);

            // The level column carries only the icon looked up in LEVEL_ITEMS, with empty text.
            QTableWidgetItem levelItem = new QTableWidgetItem(LEVEL_ITEMS.get(alert.getLevel()), "");
            levelItem.setTextAlignment(Qt.AlignmentFlag.AlignCenter.value() | Qt.AlignmentFlag.AlignVCenter.value());
            // DATE_FORMAT is a time instance, so this column shows the time of day in medium
            // style, right-aligned.
            QTableWidgetItem timeItem = new QTableWidgetItem(DATE_FORMAT.format(alert.getTimeOccurred()));
            timeItem.setTextAlignment(Qt.AlignmentFlag.createQFlags(Qt.AlignmentFlag.AlignRight, Qt.AlignmentFlag.AlignVCenter)
                                                   .value());
            QTableWidgetItem descriptionItem = new QTableWidgetItem(alert.getShortDescription());
            QTableWidgetItem detailsItem = new QTableWidgetItem(alert.getDetails());
            // The details are kept both as display text and under role 3, which doubleClickItem
            // reads.
            detailsItem.setData(3, alert.getDetails());

            tableWidget.setItem(row, 0, levelItem);
            tableWidget.setItem(row, 1, timeItem);
            tableWidget.setItem(row, 2, descriptionItem);
            tableWidget.setItem(row, 3, detailsItem);
        } catch (Exception e) {
            // A failure while building the row is logged rather than passed back to the signal
            // emitter.
            log.error("", e);
        }
    }

    @Override
    protected void closeEvent(QCloseEvent event) {
        super.closeEvent(event);
        // Undoes the annotation registration made in the constructor.
        AnnotationProcessor.unprocess(this);
    }
}
