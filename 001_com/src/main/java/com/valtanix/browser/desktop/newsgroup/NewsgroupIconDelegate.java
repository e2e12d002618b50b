/*
 * Paints each cell with a 16x16 newsgroup icon styled as a push-button label. The base delegate
 * paints the cell first and gets no text from displayText. The icon is then drawn over the cell
 * rectangle by the application style. A hidden example button supplies the widget state that the
 * style option is initialised from.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;

public class NewsgroupIconDelegate extends QStyledItemDelegate {
	
	/**
	 * This button is never shown; it exists only so that initFrom has a widget to copy palette,
	 * font and state from.
	 */
	QPushButton styleExampleNewsgroupButton = new QPushButton();
	QIcon newsgroupIcon = new QIcon(new QPixmap("classpath:icons/icon_groups_16x16.png"));
	
	public NewsgroupIconDelegate() {
		styleExampleNewsgroupButton.setIcon(newsgroupIcon);
	}
	
	@Override
	public String displayText(Object value, QLocale locale) {
		// Returns null instead of the value's text, so the base painting in paint gets no label
		// text for the cell.
		return null;
	}
	
    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        // The base paint runs first and draws the background and selection, so the icon drawn
        // afterwards sits on top of them.
        super.paint(painter, option, index);
        
        // button style
        QStyleOptionButton styleOptionButton = new QStyleOptionButton();

        styleOptionButton.initFrom(styleExampleNewsgroupButton);
        styleOptionButton.setIconSize(new QSize(16, 16));
        styleOptionButton.setRect(option.rect());
        styleOptionButton.setIcon(newsgroupIcon);
        
        // CE_PushButtonLabel draws only the icon and label, without the button bevel, so the cell
        // shows an icon rather than a framed button.
        QApplication.style().drawControl(QStyle.ControlElement.CE_PushButtonLabel, styleOptionButton, painter);
    }
}
