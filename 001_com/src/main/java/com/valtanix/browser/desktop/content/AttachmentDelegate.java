/*
 * Item delegate for an attachment-count column: it hides the count text and draws a paperclip icon
 * over the default cell painting when the count is positive. The icon is drawn as a push-button
 * label, and no editor is offered.
 */
package com.valtanix.browser.desktop.content;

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
import com.trolltech.qt.gui.QWidget;

public class AttachmentDelegate extends QStyledItemDelegate {

  /**
   * Never shown; it exists only so that initFrom can copy a button's palette and state into the
   * style option.
   */
  QPushButton styleExampleAttachmentButton = new QPushButton();
  QIcon attachmentIcon = new QIcon(new QPixmap("classpath:icons/icon_attachment_paperclip_16x16.png"));

  public AttachmentDelegate() {
    styleExampleAttachmentButton.setIcon(attachmentIcon);
  }
  
  @Override
  public String displayText(Object value, QLocale locale) {
    // Null text keeps the count itself from being shown, so the icon alone marks the attachments.
    return null;
  }  
  
  @Override
  public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
    
    // The default painting supplies the background and selection, and the icon is drawn on top of
    // them.
    super.paint(painter, option, index);

    // The index data must be an Integer; null or any other type makes this line throw.
    int numberOfAttachments = (Integer)index.data();
    if (numberOfAttachments > 0) {

      QStyleOptionButton buttonOption = new QStyleOptionButton();      
      buttonOption.initFrom(styleExampleAttachmentButton);
      buttonOption.setIconSize(new QSize(16,16));
      // The label area spans the whole cell rectangle.
      buttonOption.setRect(option.rect());
      buttonOption.setIcon(attachmentIcon);

      QApplication.style().drawControl(
          QStyle.ControlElement.CE_PushButtonLabel, buttonOption, painter);
    }
  }
  
  @Override
  public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
    return null;
  }
  
}
