package com.valtanix.browser.desktop.task;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.task.Status;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An extension of {@link QStyledItemDelegate} which paints the appropriate {@link TaskActionButton}
 * based on a given task {@link Status}.
 */
public abstract class DownloadButtonDelegate extends QStyledItemDelegate
{
	private static final Logger log = Logger.getLogger(DownloadButtonDelegate.class);
	
	private static final QPixmap PROCESSING_BUTTON_PIXMAP = new QPixmap("classpath:icons/icon_statuspending_clock_16x16.png");

	protected DisplayComponent parentDisplayComponent;
	protected QWidget editor = null;
	
	/**
	 * One button per status, created on first use and then shared by every row painted with that
	 * status by this delegate.
	 */
	private Map<Status, TaskActionButton> taskActionButtonMap = new HashMap<Status, TaskActionButton>();

	public DownloadButtonDelegate(DisplayComponent parentDisplayComponent)
	{
		this.parentDisplayComponent = parentDisplayComponent;
	}

	/**
	 * Returns <code>null</code>, in order to disable the text label on actions.
	 */
	@Override
	public String displayText(Object value, QLocale locale)
	{
		return null;
	}

	/**
	 * Renders a finished task button for the given {@link QPainter} and {@link QRect}.
	 */
	protected void paintFinishedTaskButton(QPainter painter, QRect styleOption)
	{
		// Builds a new button on every call and uses the full rect height, unlike the other paint
		// methods.
		TaskActionButton btnFinishedTask = new TaskActionButton(Status.SUCCESS);
        btnFinishedTask.setMaximumHeight(styleOption.height());
        btnFinishedTask.paintStyleOption(painter, styleOption);
	}

	/**
	 * Renders an error button for the given {@link QPainter} and {@link QStyleOptionViewItem}.
	 */
	protected void paintErrorTaskButton(QPainter painter, QStyleOptionViewItem styleOptions)
	{
		TaskActionButton btnErrorTask = new TaskActionButton(Status.ERROR);
		
		QRect rect = styleOptions.rect();
		// Trims one pixel from the bottom edge, so a 24-pixel row paints a 23-pixel button.
		rect.adjust(0, 0, 0, -1);
		
		btnErrorTask.setMaximumHeight(rect.height());
        btnErrorTask.paintStyleOption(painter, rect);
	}
	
	/**
	 * Renders a task button for the given {@link QPainter} and {@link QStyleOptionViewItem}
	 */
	protected void paintTaskButton(QPainter painter, QStyleOptionViewItem styleOptions, Status status)
	{
		paintTaskButton(painter, styleOptions, status, null);
	}
	
	protected void paintTaskButton(QPainter painter, QStyleOptionViewItem styleOptions, 
		Status status, Integer percent)
	{
		TaskActionButton btnTask = taskActionButtonMap.get(status);
		if (btnTask == null)
		{
			btnTask = new TaskActionButton(status);
			taskActionButtonMap.put(status, btnTask);
		}
		
		QRect rect = styleOptions.rect();
		rect.adjust(0, 0, 0, -1);
		
		btnTask.setMaximumHeight(rect.height());
		
		// The progress bar is drawn first so that the button label is painted over it.
		if (percent != null)
		{
			btnTask.paintProgressStyleOption(parentDisplayComponent, percent, painter, rect);
		}
		
        btnTask.paintStyleOption(painter, rect);
	}

	/**
	 * Renders a running task button with a progress bar.
	 */
	protected void paintProcessingButton(int percent, QPainter painter, QStyleOptionViewItem styleOptions)
	{
		paintTaskButton(painter, styleOptions, Status.RUNNING, percent);
	}

	/**
	 * Paints as RUNNING, which has no icon, with the progress bar, then draws "||" centered over
	 * it to mark the pause.
	 */
	protected void paintPausedProcessingButton(int percent, QPainter painter, QStyleOptionViewItem styleOptions)
	{
		paintTaskButton(painter, styleOptions, Status.RUNNING, Integer.valueOf(percent));
		painter.drawText(new QRectF(styleOptions.rect()), Qt.AlignmentFlag.AlignCenter.value(), "||");

	}

	/**
	 * Always returns null
	 */
	@Override
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index)
	{
		// No editor widget is ever created, so cells are only painted and react to events.
		return null;
	}

	/**
	 * Returns true if a given event represents a left mouse button release.
	 */
	protected boolean isLeftClickEvent(QEvent event)
	{
		// The type is checked before the cast, so non-mouse events never reach the cast.
		return event.type() == QEvent.Type.MouseButtonRelease && 
			((QMouseEvent)event).button() == Qt.MouseButton.LeftButton;
	}
}
