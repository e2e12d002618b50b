/*
 * Paints the download cell of a search result row and starts a download on a left click. paint
 * chooses one of five looks from the cell's model data: the green arrow when there is no job and
 * the row is not pending, the pending button, success or error for a finished job, the paused
 * button, or the running button with progress. editorEvent writes a flag into the model and emits
 * dataChanged, so the view repaints the cell through paint.
 */
package com.valtanix.browser.desktop.search;

import com.valtanix.browser.desktop.task.DownloadButtonDelegate;
import com.valtanix.browser.task.Status;
import com.valtanix.workengine.job.filedownload.FileDownloadJob;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionViewItem;

import org.apache.log4j.Logger;

public class SearchResultDownloadButtonDelegate extends DownloadButtonDelegate {

    private static final Logger log = Logger.getLogger(SearchResultDownloadButtonDelegate.class);

    /**
     * Loaded once, when the class is initialised, and shared by every delegate instance.
     */
    private static final QPixmap DOWNLOAD_BUTTON_PIXMAP = new QPixmap("classpath:icons/button_download_arrowgreen_28x16.png");

    public SearchResultDownloadButtonDelegate(SearchWidget searchWidget) {
        super(searchWidget);
    }

    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        super.paint(painter, option, index);
        // The saved state is restored in the finally block, so painter changes made by the button
        // helpers do not carry over to the next cell, even when painting throws.
        painter.save();
        try {
            // A null job under role 34 means no download has been created for this row yet.
            FileDownloadJob downloadJob = (FileDownloadJob) index.model().data(index, 34);
            if (downloadJob == null) {
                // the job has not been started yet
                boolean pending = (Boolean) index.model().data(index, 36);
                if (pending) {
                    paintTaskButton(painter, option, Status.PENDING);
                }
                else {
                    paintDownloadButton(painter, option);
                }
            }
            else {
                if (downloadJob.isComplete()) {
                    if (downloadJob.isSuccess()) {
                        paintTaskButton(painter, option, Status.SUCCESS);
                    }
                    else {
                        paintTaskButton(painter, option, Status.ERROR);
                    }
                }
                else if (downloadJob.isPaused()) {
                    // Role 35 holds the progress value as an Integer, and it is used by both the
                    // paused and the running button.
                    paintPausedProcessingButton((Integer) index.data(35), painter, option);
                }
                else {
                    paintTaskButton(painter, option, Status.RUNNING, (Integer) index.data(35));
                }

            }
        }
        catch (RuntimeException e) {
            // The exception is logged and then rethrown unchanged to the caller.
            log.error("", e);
            throw e;
        }
        finally {
            painter.restore();
        }
    }

    protected void paintDownloadButton(QPainter painter, QStyleOptionViewItem option) {
        QStyle style = QApplication.style();
        style.drawItemPixmap(painter, option.rect(), Qt.AlignmentFlag.AlignCenter.value(), DOWNLOAD_BUTTON_PIXMAP);
    }

    @Override
    public boolean editorEvent(QEvent event, QAbstractItemModel model, QStyleOptionViewItem option, QModelIndex index) {
        if (isLeftClickEvent(event)) {
            // mark the download as pending when a left click is received
            model.setData(index, true, 32);
            // Emitting dataChanged for just this index makes the view repaint only this cell, and
            // returning true marks the click as handled.
            model.dataChanged.emit(index, index);
            return true;
        }
        return false;
    }
}
