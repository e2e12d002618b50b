/*
 * Paints each download row in the sidebar list and turns mouse clicks on its drawn buttons into
 * pause, resume and stop calls on the row's job. paint reads the running job, the completed job
 * and the progress object that the model exposes under custom roles. It then draws the name, a
 * progress bar, a pause or play button, a stop button and a status line. The button option objects
 * are shared by all rows: paint sets their rectangles, and editorEvent reuses the left edges paint
 * last assigned for hit testing. Pressed-button state lives in the parent view per row: a press
 * records it, paint reads it to draw a sunken icon, and a matching release runs the action and
 * clears it.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.content.FavoriteDownloadListView.ButtonState;
import com.valtanix.browser.desktop.util.StringFormatter;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.valtanix.workengine.progress.ProgressComponent;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.core.Qt.MouseButton;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyle.ControlElement;
import com.trolltech.qt.gui.QStyle.StateFlag;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QStyleOptionButton.ButtonFeature;
import com.trolltech.qt.gui.QStyleOptionProgressBarV2;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * A class that handles rendering the downloads controller object at the end of
 * the sidebar.
 */
public class SidebarDownloadItemDelegate extends QStyledItemDelegate {
    private static final Logger log = Logger.getLogger(SidebarDownloadItemDelegate.class);

    /**
     * The list view that owns this delegate. It holds the pressed-button state for each row and
     * serves as the widget for style setup and drawing.
     */
    private FavoriteDownloadListView parent;
    /**
     * One progress option is reused for every row. Its range of 0 to 100 matches the percentage
     * read from the progress component.
     */
    private QStyleOptionProgressBarV2 progressBar;

    /**
     * Raised button options, drawn when the parent view records no press for the row. Their
     * rectangles are rewritten on every paint and later read back by editorEvent.
     */
    private QStyleOptionButton playButton;
    private QStyleOptionButton pauseButton;
    private QStyleOptionButton stopButton;

    /**
     * Sunken button options, drawn between a press and its release so the button looks held down.
     */
    private QStyleOptionButton playButtonDepressed;
    private QStyleOptionButton pauseButtonDepressed;
    private QStyleOptionButton stopButtonDepressed;

    /**
     * Distance from a row's right edge to the left side of the play or pause button. The stop
     * button sits 27 pixels from the edge, so with 16 pixel buttons play or pause spans right-45
     * to right-30, stop spans right-27 to right-12, and a 2 pixel gap separates them.
     */
    private static final int horizontalPlayPauseOffset = 45;
    private static final int horizontalStopButtonOffset = 27;
    private static final int buttonSize = 16;
    private static final int rowHeight = 55;
    /**
     * Subtracted from the row height to bound the area of the status text.
     */
    private static final int progressBaryHeight = 15;

    /**
     * Even rows use this darker fill and odd rows the lighter main fill, unless the row is
     * selected.
     */
    private static final QBrush ALTERNATE_BRUSH = new QBrush(new QColor(
            "#C7CFD6"), Qt.BrushStyle.SolidPattern);
    private static final QBrush MAIN_BRUSH = new QBrush(new QColor("#E9EDF4"),
            Qt.BrushStyle.SolidPattern);
    private static final QColor CUSTOM_HIGHLIGHT_COLOR = new QColor("#5BA2B7");

    /**
     * Builds every option object once, so paint only has to move them. All six icons are 16 by 16
     * and load from the classpath.
     */
    public SidebarDownloadItemDelegate(FavoriteDownloadListView downloadListView) {
        super(downloadListView);
        parent = downloadListView;

        progressBar = new QStyleOptionProgressBarV2();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        playButton = new QStyleOptionButton();
        pauseButton = new QStyleOptionButton();
        stopButton = new QStyleOptionButton();

        playButton.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_play_16x16_raised.png")));
        playButton.setIconSize(new QSize(buttonSize, buttonSize));
        playButton.setFeatures(ButtonFeature.DefaultButton);
        // Raised buttons are styled active and enabled. The sunken copies below use State_Sunken
        // instead, so the style draws them pressed.
        playButton.setState(StateFlag.State_Active, StateFlag.State_Enabled);

        stopButton.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_stop_16x16_raised.png")));
        stopButton.setIconSize(new QSize(buttonSize, buttonSize));
        stopButton.setFeatures(ButtonFeature.DefaultButton);
        stopButton.setState(StateFlag.State_Active, StateFlag.State_Enabled);

        pauseButton.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_pause_16x16_raised.png")));
        pauseButton.setIconSize(new QSize(buttonSize, buttonSize));
        pauseButton.setFeatures(ButtonFeature.DefaultButton);
        pauseButton.setState(StateFlag.State_Active, StateFlag.State_Enabled);

        playButtonDepressed = new QStyleOptionButton();
        pauseButtonDepressed = new QStyleOptionButton();
        stopButtonDepressed = new QStyleOptionButton();

        playButtonDepressed.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_play_16x16_depressed.png")));
        playButtonDepressed.setIconSize(new QSize(buttonSize, buttonSize));
        playButtonDepressed.setFeatures(ButtonFeature.DefaultButton);
        playButtonDepressed.setState(StateFlag.State_Sunken,
                StateFlag.State_Enabled);

        stopButtonDepressed.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_stop_16x16_depressed.png")));
        stopButtonDepressed.setIconSize(new QSize(buttonSize, buttonSize));
        stopButtonDepressed.setFeatures(ButtonFeature.DefaultButton);
        stopButtonDepressed.setState(StateFlag.State_Sunken,
                StateFlag.State_Enabled);

        pauseButtonDepressed.setIcon(new QIcon(new QPixmap(
                "classpath:icons/button_pause_16x16_depressed.png")));
        pauseButtonDepressed.setIconSize(new QSize(buttonSize, buttonSize));
        pauseButtonDepressed.setFeatures(ButtonFeature.DefaultButton);
        pauseButtonDepressed.setState(StateFlag.State_Sunken,
                StateFlag.State_Enabled);
    }

    /**
     * Draws one row in layers: the background first, then the name in bold or plain text, then the
     * controls and progress bar for running jobs, and last the status or result text.
     */
    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option,
            QModelIndex index) {
        // Model roles: 34 = progress component, 32 = active job, 33 = completed job
        ProgressComponent progressComponent = (ProgressComponent) index
                .model()
                .data(index, 34);
        ActiveJob activeJob = (ActiveJob) index.model().data(index, 32);
        CompletedJob completedJob = (CompletedJob) index.model().data(index, 33);

        // Selection overrides striping and switches the text to white. Otherwise rows alternate by
        // index, so rows 0, 2 and 4 get the alternate brush, and the text is black.
        if (option.state().isSet(StateFlag.State_Selected)) {
            painter.fillRect(option.rect(), CUSTOM_HIGHLIGHT_COLOR);
            QPen pen = painter.pen();
            pen.setColor(new QColor("#FFFFFF"));
            painter.setPen(pen);
        } else if (index.row() % 2 == 0) {
            painter.fillRect(option.rect(), ALTERNATE_BRUSH);
            QPen pen = painter.pen();
            pen.setColor(new QColor("#000000"));
            painter.setPen(pen);
        } else {
            painter.fillRect(option.rect(), MAIN_BRUSH);
            QPen pen = painter.pen();
            pen.setColor(new QColor("#000000"));
            painter.setPen(pen);
        }

        QFont boldFont = painter.font();
        // A bold name marks a job that is still active. Rows without an active job get plain text.
        if (activeJob != null) {
            boldFont.setBold(true);
            painter.setFont(boldFont);
            painter.drawText(option.rect(), Qt.TextElideMode.ElideLeft.value(),
                    (String) index.data());
        } else {
            boldFont.setBold(false);
            painter.setFont(boldFont);
            painter.drawText(option.rect(), Qt.TextElideMode.ElideLeft.value(),
                    (String) index.data());
        }

        String detailMesg = null;
        String buildSheetMesg = null;
        // With a row top of 100 and a font height of 14, the controls and bar sit at y 119 and the
        // status text at y 140, below the 16 pixel controls.
        int standardYPos = option.rect().top()
                + painter.fontMetrics().height() + 5;
        int standardYPosStatus = option.rect().top()
                + painter.fontMetrics().height() + 10 + buttonSize;
        int startXPos = option.rect().topLeft().x();

        // Controls are drawn only while no completed job is present. A finished row shows just its
        // name and the result text.
        if (progressComponent != null && completedJob == null) {
            // initFrom takes palette and state from the parent view, so the bar matches the
            // widget's style.
            progressBar.initFrom(parent);
            // The bar spans the row width minus 50 pixels, leaving room for the buttons. A 220
            // pixel row gives a 170 pixel bar.
            progressBar.setRect(new QRect(startXPos, standardYPos, option
                    .rect().width()
                    - (horizontalPlayPauseOffset + 5), buttonSize));
            progressBar.setProgress(progressComponent.getPercentDone());

            // A job that is not paused gets a pause button, and a paused job gets a play button in
            // the same place. The sunken variant is drawn when the parent view has recorded a
            // press on that button for this row.
            if (activeJob.getState() != JobState.PAUSED) {
                if (parent.getButtonPushed(index.row()) == ButtonState.PAUSE_PUSHED) {
                    pauseButtonDepressed.setRect(new QRect(option.rect()
                            .right() - horizontalPlayPauseOffset, standardYPos,
                            buttonSize, buttonSize));
                    QApplication.style().drawControl(
                            ControlElement.CE_PushButton, pauseButtonDepressed,
                            painter, parent);
                } else {
                    pauseButton
                            .setRect(new QRect(option.rect().right()
                                    - horizontalPlayPauseOffset, standardYPos,
                                    buttonSize, buttonSize));
                    QApplication.style().drawControl(
                            ControlElement.CE_PushButton, pauseButton, painter,
                            parent);
                }
            } else {
                if (parent.getButtonPushed(index.row()) == ButtonState.START_PUSHED) {
                    playButtonDepressed.setRect(new QRect(option.rect()
                            .right() - horizontalPlayPauseOffset, standardYPos,
                            buttonSize, buttonSize));
                    QApplication.style().drawControl(
                            ControlElement.CE_PushButton, playButtonDepressed,
                            painter, parent);
                } else {
                    playButton.setRect(new QRect(option.rect().right()
                            - horizontalPlayPauseOffset, standardYPos,
                            buttonSize, buttonSize));
                    QApplication.style().drawControl(
                            ControlElement.CE_PushButton, playButton, painter,
                            parent);
                }
            }

            // Stop is drawn whatever the job state, sunken while a stop press is pending.
            if (parent.getButtonPushed(index.row()) == ButtonState.STOP_PUSHED) {
                stopButtonDepressed.setRect(new QRect(option.rect().right()
                        - horizontalStopButtonOffset, standardYPos,
                        buttonSize, buttonSize));
                QApplication.style().drawControl(ControlElement.CE_PushButton,
                        stopButtonDepressed, painter, parent);
            } else {
                stopButton.setRect(new QRect(option.rect().right() - horizontalStopButtonOffset,
                        standardYPos, buttonSize, buttonSize));
                QApplication.style().drawControl(ControlElement.CE_PushButton,
                        stopButton, painter, parent);
            }

            // The bar is drawn after the buttons but occupies a separate area, so the order does
            // not overlap anything.
            QApplication.style().drawControl(
                    ControlElement.CE_ProgressBar, progressBar, painter, parent);

            // File downloads with a build sheet show bytes done, the total and the percentage,
            // plus a remaining time unless the job is paused. Without a build sheet the text is
            // empty, and a zero total or another job type falls back to the bare percentage.
            if (activeJob instanceof FileDownloadJob) {
                if (((FileDownloadJob) activeJob).getBuildsheet() == null) {
                    buildSheetMesg = "";
                } else {
                    long expectedBytes = ((FileDownloadJob) activeJob)
                            .getExpectedBytes();
                    // With zero expected bytes there is nothing to scale the percentage by, so
                    // only the percentage is shown.
                    if (expectedBytes == 0) {
                        buildSheetMesg = String.format("%s%%",
                                progressComponent.getPercentDone(),
                                DisplayMessageService.getString(Bundle.CONTENT,
                                activeJob.getState().toString()));
                    } else if (activeJob.getState() == JobState.PAUSED) {
                    	// Bytes done are estimated from the percentage. For example, 40 percent of
                    	// 1,000,000 expected bytes rounds to 400,000, which is then formatted as a
                    	// size.
                    	buildSheetMesg = DisplayMessageService.getString(
                                Bundle.CONTENT, "sizeProgressDisplayPaused",
                                StringFormatter.getSizeForBytes(Math.round(progressComponent.getPercentDone() * 0.01 * expectedBytes), "0"),
                                StringFormatter.getSizeForBytes(expectedBytes),
                                progressComponent.getPercentDone());
                    } else {
                        // The running form also appends the progress component's ETA, converted
                        // from milliseconds into readable duration text.
                        buildSheetMesg = DisplayMessageService.getString(
                                Bundle.CONTENT, "sizeProgressDisplay",
                                StringFormatter.getSizeForBytes(Math.round(progressComponent.getPercentDone() * 0.01 * expectedBytes), "0"),
                                StringFormatter.getSizeForBytes(expectedBytes),
                                progressComponent.getPercentDone(),
                                StringFormatter.getDurationFromMilliseconds(
                                        progressComponent.getEta(), 100));
                    }
                }
            } else {
                buildSheetMesg = String.format("%s%%",
                        progressComponent.getPercentDone(),
                        DisplayMessageService.getString(Bundle.CONTENT,
                        activeJob.getState().toString()));
            }
        }

        // Completed rows place the result text just under the name, in the spot the controls would
        // take. In-progress rows place it below the controls.
        if (completedJob != null) {
            detailMesg = buildFriendlyVerbiage(completedJob);
            painter.drawText(option.rect().topLeft().x(), standardYPos, option
                    .rect().width(), option.rect().height() - progressBaryHeight,
                    0, detailMesg, option.rect());
        } else {
            detailMesg = buildSheetMesg;
            painter.drawText(option.rect().topLeft().x(), standardYPosStatus, option
                    .rect().width(), option.rect().height() - progressBaryHeight,
                    0, detailMesg, option.rect());
        }

        // Resetting bold leaves the painter's font plain for whatever is drawn next.
        boldFont.setBold(false);
        painter.setFont(boldFont);
    }

    /**
     * A helper method to build an appropriate status message for the downloaded
     * item.
     * 
     * @param completedJob
     *            A completed job with end status information.
     * @return
     *         A User-friendly final display for the Job.
     */
    private String buildFriendlyVerbiage(CompletedJob completedJob) {
        DateTime today = new DateTime();
        String friendlyDate;

        // Without a completion date, only the localized job state is returned, with no age suffix.
        if (completedJob.getCompletionDate() != null) {
            DateTime completionDate = new DateTime(
                    completedJob.getCompletionDate());
            Duration diff = new Duration(completionDate, today);

            // Age is measured as elapsed time since completion, not in calendar days. So 20 hours
            // ago reads "today", 30 hours reads "yesterday", and 50 hours gives 50*3600/86400 = 2
            // days ago after integer division.
            if (diff.isShorterThan(Duration.standardDays(1))) {
                friendlyDate = DisplayMessageService.getString(Bundle.CONTENT,
                        "today");
            } else if (diff.isShorterThan(Duration.standardDays(2))) {
                friendlyDate = DisplayMessageService.getString(Bundle.CONTENT,
                        "yesterday");
            } else {
                friendlyDate = DisplayMessageService.getString(Bundle.CONTENT,
                        "daysAgo", diff.getStandardSeconds() / 86400);
            }

            // The job state's name doubles as the message key for its localized label.
            return String.format("%s - %s", DisplayMessageService.getString(
                    Bundle.CONTENT, completedJob.getJobState().toString()),
                    friendlyDate);
        } else {
            return String.format("%s", DisplayMessageService.getString(
                    Bundle.CONTENT, completedJob.getJobState().toString()));
        }
    }

    /**
     * Determines the size hint for each item of the model/view architecture.
     * 
     * @param option
     *            The style options for this item.
     * @param index
     *            The index of the item in the Model/View architecture.
     */
    @Override
    public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
        // Rows with a progress component are one button height taller. With a font height of 14
        // that is 14*2+16+10 = 54 pixels instead of 38, and the width is fixed at 220 either way.
        ProgressComponent progressComponent = (ProgressComponent) index
        .model()
        .data(index, 34);
        
        if(progressComponent != null)
        	return new QSize(220, option.fontMetrics().height() * 2 + buttonSize + 10);
        else
        	return new QSize(220, option.fontMetrics().height() * 2 + 10);
    }

    /**
     * A click acts only if the press and the release both fall on the same button. The press
     * stores the button in the parent view, where paint reads it to draw the button sunken. The
     * release calls the job only if the stored state still matches, and each unmatched left-button
     * release clears the stored state.
     */
    @Override
    public boolean editorEvent(QEvent event, QAbstractItemModel model,
            QStyleOptionViewItem option, QModelIndex index) {
        QMouseEvent mouseEvent;
        // The y of the button row is recomputed from this row's top. The x comes from the shared
        // button rectangles as paint last set them.
        int standardYPos = option.rect().top()
                + option.fontMetrics().height() + 5;

        if (event.type() == QEvent.Type.MouseButtonPress) {
            mouseEvent = (QMouseEvent) event;
            if (mouseEvent.button() == MouseButton.LeftButton) {
                ActiveJob activeJob = (ActiveJob) index.model().data(index, 32);
                // A row without an active job has no buttons, so the press is declined without
                // touching the stored state.
                if(activeJob == null)
                    return false;

                // Play and pause share one position, so the job state decides which button a hit
                // means. Stop matches in any state.
                if (activeJob.getState() == JobState.PAUSED
                        && new QRect(playButton.rect().left(), standardYPos,
                                buttonSize, buttonSize).contains(mouseEvent
                                .pos())) {
                	// Returning true consumes the press, so the view does not also treat it as a
                	// selection click.
                	parent.setButtonPushed(index.row(), ButtonState.START_PUSHED);
                    return true;
                } else if (activeJob.getState() == JobState.ACTIVE
                        && new QRect(pauseButton.rect().left(), standardYPos,
                                buttonSize, buttonSize).contains(mouseEvent
                                .pos())) {
                	parent.setButtonPushed(index.row(), ButtonState.PAUSE_PUSHED);
                    return true;
                } else if (new QRect(stopButton.rect().left(), standardYPos,
                        buttonSize, buttonSize).contains(mouseEvent.pos())) {
                	parent.setButtonPushed(index.row(), ButtonState.STOP_PUSHED);
                    return true;
                }
            }
        } else if (event.type() == QEvent.Type.MouseButtonRelease) {
            mouseEvent = (QMouseEvent) event;
            if (mouseEvent.button() == MouseButton.LeftButton) {
                ActiveJob activeJob = (ActiveJob) index.model().data(index, 32);

                // On release, a row without an active job still clears any recorded press before
                // declining the event.
                if(activeJob == null) {
                	parent.clearClicks();
                	return false;
                }

                if (activeJob.getState() == JobState.PAUSED
                        && new QRect(playButton.rect().left(), standardYPos,
                                buttonSize, buttonSize).contains(mouseEvent
                                .pos())
                                && parent.getButtonPushed(index.row()) == ButtonState.START_PUSHED) {
                    // Each action clears the recorded press, so paint draws the button raised
                    // again.
                    activeJob.unpause();
                    parent.clearClicks();
                    return true;
                } else if (activeJob.getState() == JobState.ACTIVE
                        && new QRect(pauseButton.rect().left(), standardYPos,
                                buttonSize, buttonSize).contains(mouseEvent
                                .pos())
                                && parent.getButtonPushed(index.row()) == ButtonState.PAUSE_PUSHED) {
                    activeJob.pause();
                    parent.clearClicks();
                    return true;
                } else if (new QRect(stopButton.rect().left(), standardYPos,
                        buttonSize, buttonSize).contains(mouseEvent.pos())
                        && parent.getButtonPushed(index.row()) == ButtonState.STOP_PUSHED) {
                    activeJob.stop();
                    parent.clearClicks();
                    return true;
                }
            }
        } else {
            // Events other than mouse press and release, such as moves and double clicks, get the
            // default handling.
            return super.editorEvent(event, model, option, index);
        }
        
        // Reached by other mouse buttons and by clicks outside the controls. Clearing here cancels
        // a press that was released somewhere else.
        parent.clearClicks();
        return false;
    }
}
