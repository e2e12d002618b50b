/*
 * Paints each cell of a download list's progress column: a state icon at the left, then a styled
 * progress bar with its percentage. paint reads three values from the model for the index: a
 * progress component under the default role, an active job under role 32 and a completed job under
 * role 33. From these it picks an icon and a percentage, then hands off to drawPixmap and
 * drawProgressBar. One style option object is shared and rewritten for every cell. The busy icon
 * is one of 90 prebuilt rotated frames chosen from the clock, so it turns only as often as the
 * view repaints the cell.
 */
package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.progress.ProgressComponent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemDelegate;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionProgressBarV2;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QTransform;

import org.apache.log4j.Logger;

public class ProgressColumnDelegate extends QAbstractItemDelegate {
	
    private static final Logger log = Logger.getLogger(ProgressColumnDelegate.class);

    private static final QPixmap CHECK_MARK_PIXMAP = new QPixmap(
            "classpath:icons/icon_statusdone_checkmarkgreen_16x16.png");

	private static final QPixmap ERROR_PIXMAP = new QPixmap(
            "classpath:icons/icon_error_warningsignred_16x16.png");

    /**
     * The 32x32 logo is scaled to 16x16 to match the other state icons.
     */
    private static final QPixmap PINWHEEL_PIXMAP = new QPixmap(
            "classpath:icons/mimo_logomark_32x32.png").scaled(16, 16);

    private static final QPixmap GRAYPINWHEEL_PIXMAP = new QPixmap(
            "classpath:icons/mimo_logomark_grayscale_32x32.png").scaled(16, 16);

    /**
     * Shared by all cells; drawProgressBar overwrites its rect, progress and text before each
     * draw.
     */
    private final QStyleOptionProgressBarV2 progressOption;

	/**
	 * Taken from a real QProgressBar's size hint, so the painted bar has the native widget's
	 * height.
	 */
	private final int progressBarHeight;

    private final QAbstractItemView parent;

	/** Pre-rotated pinwheel frames for the busy animation. */
	private final QPixmap[] rotations;

	private final QProgressBar progressBarForAnimationAndSize;

	/** Whether the percentage is drawn beside the bar, for platforms whose progress bar shows none. */
	private final boolean drawText;

	/**
	 * Point-size offset added to the application font, used only for the percentage text drawn
	 * beside the bar.
	 */
	private int fontSizeDelta = 0;

    public ProgressColumnDelegate(QAbstractItemView rParent) {
        super(rParent);
        
        this.parent = rParent;
        this.progressBarForAnimationAndSize = new QProgressBar();
        
        // Ninety frames at 360 / 90 = 4 degrees apart.
        rotations = new QPixmap[90];

        for (int i = 0; i < rotations.length; i++) {
            QTransform t = new QTransform();
            t.translate(PINWHEEL_PIXMAP.width(), PINWHEEL_PIXMAP.height());
            // Frame i is rotated by 360 - 4*i degrees, so frame 0 is a full turn and frame 1 is
            // 356. Angles that are not multiples of 90 give frames wider than 16 pixels, which
            // paint recentres.
            t.rotate(360 - (360 / rotations.length) * i);
            rotations[i] = PINWHEEL_PIXMAP.transformed(t, Qt.TransformationMode.SmoothTransformation);
        }
        
        progressOption = new QStyleOptionProgressBarV2();
        progressOption.setMinimum(0);
        progressOption.setMaximum(100);
        progressOption.setTextAlignment(Qt.AlignmentFlag.AlignRight);
        progressOption.setTextVisible(true);

        // Measured once, so later style or font changes do not alter the bar height.
        progressBarHeight = progressBarForAnimationAndSize.sizeHint().height();
        // Platforms whose native bar already shows a percentage skip the extra label.
        drawText = !PlatformProvider.getPlatform().progressBarHasText();
    }

    /**
     * Deltas add up: calling with +1 twice gives +2 points.
     */
    public void changeFontSize(int delta) {
    	fontSizeDelta = fontSizeDelta + delta;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        QPixmap pixmap = null;

        ProgressComponent progressComponent = (ProgressComponent) index.model().data(index);
        // Casts assume roles 32 and 33 hold these job types; the else branch below needs
        // completedJob to be non-null whenever activeJob is null.
        ActiveJob activeJob = (ActiveJob) index.model().data(index, 32);
        CompletedJob completedJob = (CompletedJob) index.model().data(index, 33);

        // The highlight is filled first so the icon and bar are painted on top of it.
        if (option.state().isSet(QStyle.StateFlag.State_Selected)) {
            painter.fillRect(option.rect(), option.palette().highlight());
        }

        int startX = option.rect().x() + 1;
        // The icon starts 1 pixel in, and the bar starts 21 pixels after it, which leaves room for
        // a 16-pixel icon.
        int progressStartX = startX + 21;
        // With no progress component, the bar shows full.
        int percentDone = 100;

        if (progressComponent != null) {
            percentDone = progressComponent.getPercentDone();
        }

        if (activeJob != null) {
            switch (activeJob.getState()) {
                case PAUSED:
                    // Any job with activities in progress spins, whether paused or not; a paused
                    // idle job shows the gray icon, and any other idle job the coloured one.
                    if (activeJob.isHasInProgressActivities()) {
                        // The frame advances every 15 ms and wraps every 90 * 15 = 1350 ms; at
                        // 1500 ms the index is 100 % 90 = 10.
                        pixmap = rotations[(int) ((System.currentTimeMillis() / 15) % rotations.length)];
                    } else {
                        pixmap = GRAYPINWHEEL_PIXMAP;
                    }
                    break;
                default:
                    if (activeJob.isHasInProgressActivities()) {
                        pixmap = rotations[(int) ((System.currentTimeMillis() / 15) % rotations.length)];
                    } else {
                        pixmap = PINWHEEL_PIXMAP;
                    }
                    break;
            }
        } else {
            switch (completedJob.getJobState()) {
                case ACTIVE:
                case PAUSED:
                    log.error("What?  A CompletedJob in ACTIVE or PAUSED state?");
                    pixmap = ERROR_PIXMAP;
                    // Failed and impossible states show an empty bar beside the error icon.
                    percentDone = 0;
                    break;
                case COMPLETE_FAILURE:
                    pixmap = ERROR_PIXMAP;
                    percentDone = 0;
                    break;
                case COMPLETE_SUCCESS:
                    pixmap = CHECK_MARK_PIXMAP;
                    break;
                case STOPPED:
                    pixmap = GRAYPINWHEEL_PIXMAP;
                    percentDone = 0;
                    break;
                // An unknown state leaves pixmap null, so no icon is drawn and the component's
                // percentage is kept.
                default:
                    log.error("Unknown state " + completedJob.getJobState());
                    break;
            }
        }

        if (pixmap != null) {
            int x = startX;
            
            // Rotated frames are wider than 16, so x moves left by half the excess; a 22-pixel
            // frame starts at startX - 3.
            if (pixmap.width() != 16) {
            	x = x - ((pixmap.width() - 16) / 2);
            }

            drawPixmap(painter, x, option.rect(), pixmap);
        }

        drawProgressBar(painter, progressStartX, option.rect(), percentDone);
    }

    private void drawProgressBar(QPainter painter, int x, QRect boundingRect, int percentDone) {
        // The bar area is the cell inset by 2 pixels at the top and bottom.
        QRect progressRect = new QRect(boundingRect.left(), boundingRect.top() + 2, boundingRect
                .width(), boundingRect.height() - 4);
    	
    	int sizeOfProgressText = 0;

        if (drawText) {
    		QFont fontToUse = new QFont(QApplication.font());
    		fontToUse.setPointSize(fontToUse.pointSize() + fontSizeDelta);
    		painter.setFont(fontToUse);

    		QFontMetrics metrics = painter.fontMetrics();

    		// We need to leave room for the text.
    		sizeOfProgressText = metrics.width("100%") + 5;
    	}

    	// With right 400, x 22 and text 35, the width is 400 - 22 - 35 - 5 = 338.
    	int progressWidth = progressRect.right() - x - sizeOfProgressText - 5;
        int progressY = progressRect.top();

        // The bar is centred when the area is taller than its natural height; otherwise it starts
        // at the top.
        if (progressBarHeight < progressRect.height()) {
            progressY = progressY + ((progressRect.height() - progressBarHeight) / 2);
        }

        // Copies the view's palette and state into the option before each draw.
        progressOption.initFrom(parent);
        progressOption.setRect(new QRect(x, progressY, progressWidth, progressBarHeight));
        progressOption.setProgress(percentDone);
        progressOption.setText(String.format("%d%%", percentDone));

        QApplication.style().drawControl(QStyle.ControlElement.CE_ProgressBar, progressOption,
                painter, parent);

        if (drawText) {
            // The label is right-aligned in the reserved strip that starts where the bar ends.
            painter.drawText(new QRect(x + progressWidth, progressRect.top(), sizeOfProgressText,
                    progressRect.height()), Qt.AlignmentFlag.AlignRight.value()
                | Qt.AlignmentFlag.AlignVCenter.value(), progressOption.text());
        }
    }

    private int drawPixmap(QPainter painter, int x, QRect boundingRect, QPixmap pixmap) {
        // Centres the pixmap vertically when it is shorter than the cell; otherwise it is aligned
        // to the cell's top. The returned advance is not used by paint.
        painter.drawPixmap(x, pixmap.height() < boundingRect.height() ? ((boundingRect.height() - pixmap
                .height()) / 2)
            + boundingRect.y() : boundingRect.y(), pixmap);

        return pixmap.width() + 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
        // The hint is just the option rect's size; native exceptions are logged, then rethrown.
        try {
            return new QSize(option.rect().width(), option.rect().height());
        } catch (RuntimeException rex) {
            log.error("Exception in native code", rex);
            throw rex;
        }
        
    }
}
