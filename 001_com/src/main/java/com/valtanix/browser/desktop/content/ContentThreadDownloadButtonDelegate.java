/*
 * Paints and handles clicks for an action button in a fixed strip at the left of each thread row,
 * choosing the button by the row's state. After the base delegate paints the cell, paint narrows
 * the option rect to that strip, draws the button for the state the model reports (IDLE when there
 * is none) and then restores the rect. Message rows, image rows and rows whose data is not a Node
 * get no button. A left-button release inside the same strip writes to the model and tells the
 * owning panel through activatedViaDelegate.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.content.ContentDisplayModel.State;
import com.valtanix.browser.desktop.task.DownloadButtonDelegate;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.common.util.EnumUtils;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QStyleOptionViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class ContentThreadDownloadButtonDelegate extends DownloadButtonDelegate {

    private static final Logger log = Logger.getLogger(ContentThreadDownloadButtonDelegate.class);
    /**
     * Width in pixels of the button strip at the cell's left edge. paint and editorEvent both use
     * it, so the drawn area and the clickable area match.
     */
    private static final int ACTION_BUTTON_WIDTH = 28;
    private static final int BASE_INDENTATION = 10;
    private static final int ELISION_PADDING = 5;
    /**
     * The date pattern comes from the GLOBAL message bundle, so the layout follows the localized
     * string.
     */
    private final DateFormat dateFormat = new SimpleDateFormat(DisplayMessageService.getString(Bundle.GLOBAL, "BrowserDateFormat"));
    private final QProgressBar progressBarForAnimationAndSize = new QProgressBar();
    private ContentThreadPanelWidget parent;

    public ContentThreadDownloadButtonDelegate(ContentThreadPanelWidget parent) {
        super(parent);
        this.parent = parent;
        setObjectName("treeNameDelegate");
    }

    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        // The base delegate paints the cell first, so the button is drawn on top of it.
        super.paint(painter, option, index);
        
        Object data = index.data(37); // node role
        // A row with no Node under the node role is logged and keeps only the base painting.
        if (!(data instanceof Node)) {
            log.error("Received a " + data + " in response to index " + index);
            return;
        }
        if (EnumUtils.anyMatch(((Node) data).getContentType(), ContentType.MESSAGE, ContentType.IMAGE)) {
            return;
        }
        // The save and the restore in finally keep painter state from leaking into later cells,
        // even when a painter throws.
        painter.save();
        try {
            QRect rect = new QRect(option.rect().left(), option.rect().top(), ACTION_BUTTON_WIDTH, option.rect().height());
            // The full cell rect is kept so the option can be handed back unchanged after the
            // button painters have used the narrowed rect.
            final QRect previousRect = option.rect();
            
            /* Retrieve the node and its state from the item model */
            Node node = (Node) index.data(37);
            State state = (State)index.data(43);
            // A row the model holds no state for is treated as idle and gets the plain content
            // button.
            if (null == state) {
                state = State.IDLE;
            }
            
            /* Change the rect */
            option.setRect(rect);
                    
            // IDLE and STOPPED share the content button, and DOWNLOADING and PAUSED pass the
            // Integer held under role 41 to the progress painters. There is no default branch, so
            // any other State value draws nothing.
            switch(state) {
                case IDLE :
                case STOPPED:
                    paintBinaryContentButton(node, painter, rect);
                    break;
                case DOWNLOADING :
                    paintProcessingButton((Integer)index.data(41), painter, option);
                    break;
                case PAUSED :
                    paintPausedProcessingButton((Integer)index.data(41), painter, option);
                    break;
                case DOWNLOADED :
                    paintFinishedTaskButton(painter, option.rect());
                    break;
                case ERRORED :
                    paintErrorTaskButton(painter, option);
                    break;
            }
            
            /* Set the option rect back */
            option.setRect(previousRect);
        } catch (RuntimeException ex) {
            // The exception is logged with its stack trace and rethrown, so the view still sees
            // the failure.
            log.error("", ex);
            throw ex;
        } finally {
            painter.restore();
        }
    }

    /**
     * A new button widget is built on every paint and used only to draw its style into rect; its
     * height is capped to the row so it fits the cell.
     */
    protected void paintBinaryContentButton(Node node, QPainter painter, QRect rect) {
        if (node != null && node.isAllArticlesAvailable()) {
            BinaryContentActionButton button = new BinaryContentActionButton(node);
            button.setMaximumHeight(rect.height());
            button.paintStyleOption(painter, rect);
        } else {
            BinaryContentActionButton button = new BinaryContentActionButton(node);
            button.setMaximumHeight(rect.height());
            button.paintStyleOption(painter, rect);
        }
    }

    /**
     * Handles only mouse-button releases. A release on a non-message, non-image Node row is
     * consumed (returns true) wherever it lands in the cell, but only a left-button release whose
     * x is within ACTION_BUTTON_WIDTH of the cell's left edge triggers the action. Example: with
     * the cell's left edge at 40, x = 60 acts (60 ≤ 68), while x = 75 is swallowed without acting.
     */
    @Override
    public boolean editorEvent(QEvent event, QAbstractItemModel model, QStyleOptionViewItem option, QModelIndex index) {
        if (event.type() == QEvent.Type.MouseButtonRelease) {
            Object data = index.data(37);
            if (!(data instanceof Node)) {
                log.error("Inside editorEvent() Received a " + data + " in response to index " + index);
                return false;
            }
            Node node = (Node) data;
            QMouseEvent mouseEvent = (QMouseEvent) event;
            
            if (EnumUtils.anyMatch(node.getContentType(), ContentType.MESSAGE, ContentType.IMAGE)) {
                return false;
            }
            
            /* If the action itself is clicked */
            if (mouseEvent.button() == Qt.MouseButton.LeftButton && mouseEvent.x() <= option.rect().left() + ACTION_BUTTON_WIDTH) {
                // Writes true under role 32 and emits dataChanged for this one cell so views
                // refresh it; the panel is notified afterwards.
                model.setData(index, true, 32);
                model.dataChanged.emit(index, index);
                this.parent.activatedViaDelegate(index);
            }
            return true;
        }
        return false;
    }
}
