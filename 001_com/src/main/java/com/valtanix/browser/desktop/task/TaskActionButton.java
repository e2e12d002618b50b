/*
 * Gives a push button a per-status icon and icon size, then paints that look, or a percentage
 * progress bar, straight into a caller's painter and rectangle. setStatus picks the icon, size and
 * empty text. paintStyleOption then draws only the button's label through the application style,
 * and paintProgressStyleOption draws a 0–100 bar with a percent label. For RUNNING no icon is set,
 * so a caller that draws progress and then the label gets the bar with only empty label content
 * over it.
 */
package com.valtanix.browser.desktop.task;

import com.valtanix.browser.task.Status;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QStyleOptionProgressBarV2;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class TaskActionButton extends QPushButton
{
	private static final Logger log = Logger.getLogger(TaskActionButton.class);
	
    /**
     * The five icons are loaded for every instance. Java runs these initializers after
     * super(parentWidget) returns and before the constructor calls setStatus, so they exist when
     * setStatus uses them.
     */
    private final QIcon downloadIcon = new QIcon(
    	new QPixmap(
       		"classpath:icons/button_download_arrowgreen_28x16.png"
       	)
    );
    
    private final QIcon pauseIcon = new QIcon(
	    new QPixmap(
   			"classpath:icons/icon_pause_twolines_16x16.png"
   		)
    );

    private final QIcon pendingIcon = new QIcon(
    	new QPixmap(
   			"classpath:icons/icon_statuspending_hourglass_16x16.png"
    	)
	);
    
    private final QIcon checkIcon = new QIcon(
	    new QPixmap(
   			"classpath:icons/button_downloadcomplete_checkmarkfolder_28x16.png"
   		)
	);
    
    private final QIcon errorIcon = new QIcon(
    	new QPixmap(
   			"classpath:icons/button_error_warningsign_28x16.png"
    	)
	);
    
    public TaskActionButton(QWidget parentWidget, Status status)
    {
        super(parentWidget);

        setStatus(status);
    }

    public TaskActionButton(Status status)
    {
    	this(null, status);
    }
    
    @Override
    protected void disposed() {
    	super.disposed();
    }
  
    /**
     * Sets the display status of the button
     * @param status Status
     */
    public void setStatus(Status status) {
	    // A null status throws a NullPointerException here. The 28x16 images get a 28x16 icon size
	    // and the others 16x16; unlisted statuses leave the current icon, size and text as they
	    // were.
	    switch (status) {
			case RUNNING:
	            // No icon while running, which leaves the cell to the progress bar that the
	            // delegate's processing paths draw.
	            setIcon(null);
	            setIconSize(new QSize(16, 16));
	            setText("");
				break;
			case PENDING:
	            setIcon(pendingIcon);
		        setIconSize(new QSize(16, 16));
		        setText("");
				break;
			case STOPPED:
	            setIcon(downloadIcon);
	            setIconSize(new QSize(28, 16));
	            setText("");
				break;
			case SUCCESS:
	            setIcon(checkIcon);
	            setIconSize(new QSize(28, 16));
	            setText("");
				break;
			case ERROR:
	            setIcon(errorIcon);
	            setIconSize(new QSize(28, 16));
	            setText("");
				break;
			default:
				break;
	    }
    }

    /**
     * Paint a progress bar inside the given rectangle
     * @param parentWidget
     * @param percentage int
     * @param painter QPainter
     * @param styleOption QRect
     */
    public void paintProgressStyleOption(QWidget parentWidget, int percentage, QPainter painter, 
		QRect styleOption)
    {
        QStyleOptionProgressBarV2 progressStyleOption = new QStyleOptionProgressBarV2();

        // initFrom copies the parent widget's state and palette so the bar matches it, and the
        // fixed 0–100 range lets percentage be read directly as a percent.
        progressStyleOption.initFrom(parentWidget);
        progressStyleOption.setMinimum(0);
        progressStyleOption.setMaximum(100);
        progressStyleOption.setProgress(percentage);
        progressStyleOption.setText(percentage+"%");
        // Insets the bar 1 px on the left and 2 px on the top, right and bottom, so a 100x20 rect
        // at the origin becomes 97x16 starting at (1,2).
        progressStyleOption.setRect(styleOption.adjusted(1, 2, -2, -2));
        
        // Contents are drawn before the label, so text such as "42%" lands on top of the filled
        // bar; no groove is drawn.
        QApplication.style().drawControl(QStyle.ControlElement.CE_ProgressBarContents, progressStyleOption, painter);
        QApplication.style().drawControl(QStyle.ControlElement.CE_ProgressBarLabel, progressStyleOption, painter);
    }

    /**
     * Render this button containing the appropriate icon and text in the given styleOption
     * @param painter QPainter
     * @param styleOption
     */
    public void paintStyleOption(QPainter painter, QRect styleOption)
    {
        QStyleOptionButton opt = new QStyleOptionButton();
        // Only the label element is drawn below, giving icon and text without a button frame or
        // bevel; initFrom takes this button's state and palette.
        opt.initFrom(this);
        opt.setIcon(icon());
        opt.setIconSize(iconSize());
        opt.setText(text());
        opt.setRect(styleOption);
        
        QApplication.style().drawControl(
            QStyle.ControlElement.CE_PushButtonLabel, opt, painter);
    }
}
