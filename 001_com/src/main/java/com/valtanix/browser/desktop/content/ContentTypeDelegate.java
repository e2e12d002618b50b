/*
 * Draws a content-type column as an icon with no text. displayText returns null so the base
 * painting adds no text, and paint then draws the icon for the cell's ContentType using the
 * push-button label style, with a plain, never-shown button as the style template. The parent
 * delegate is built with doBold false, so the column is never bolded, and no in-place editor is
 * created.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.content.ContentType;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class ContentTypeDelegate extends ContentThreadPanelWidgetDelegate {

    private static final Logger log = Logger.getLogger(ContentTypeDelegate.class);
    
    /**
     * This widget is never shown; it exists only so initFrom can copy a push button's palette and
     * state into the style option.
     */
    QPushButton styleExampleAttachmentButton = new QPushButton();

    public ContentTypeDelegate() {
        super(null, false);
    }

    @Override
    public String displayText(Object value, QLocale locale) {
        return null;
    }

    @Override
    public void paint(QPainter p, QStyleOptionViewItem option, QModelIndex index) {
        super.paint(p, option, index);
        
        
        Object contentTypeObject = index.data();
        
        // A cell whose display data is not a ContentType is logged and keeps only the base
        // painting.
        if (contentTypeObject instanceof ContentType) {
            ContentType contentType = (ContentType) contentTypeObject;
            if (null == contentType) {
                contentType = ContentType.UNKNOWN;
            }

            QStyleOptionButton styles = new QStyleOptionButton();
            styles.initFrom(styleExampleAttachmentButton);
            // The icon is drawn at 16 by 16 within the full cell rect.
            styles.setIconSize(new QSize(16, 16));
            styles.setRect(option.rect());
            
            boolean thumbnailAvailable = false;
            // The thumbnail role is read only when the model is a ContentDisplayModel. Any other
            // model gets the icon drawn without a thumbnail.
            if (index.model() instanceof ContentDisplayModel) {
                thumbnailAvailable = (Boolean)index.data(46); // thumbnail available role
            }

            styles.setIcon(ContentTypeIcons.getIcon(contentType, thumbnailAvailable));
            
            // Drawing through the application style makes the icon look like a push-button label
            // under the current theme.
            QApplication.style().drawControl(QStyle.ControlElement.CE_PushButtonLabel, styles, p);
        } else {
            log.error("Received a " + contentTypeObject + " in response to index " + index);
            return;
        }
    }
    
    @Override
    public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
        // Returning null means the cell cannot be edited in place.
        return null;
    }
    
    @Override
    public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
        return super.sizeHint(option, index);
    }

}
