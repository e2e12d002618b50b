/*
 * Push button whose icon shows whether a content node can be fetched whole: a download arrow when
 * all its articles are available and a warning arrow otherwise. paintStyleOption lets callers draw
 * the same icon and text with any painter and rectangle without the widget painting itself.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.content.Node;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QWidget;

public class BinaryContentActionButton extends QPushButton {

  private final QIcon downloadIcon = new QIcon(
      new QPixmap("classpath:icons/button_download_arrowgreen_28x16.png"));

  private final QIcon incompleteIcon = new QIcon(
      new QPixmap("classpath:icons/button_incomplete_arrowwarningsign_28x16.png"));
  
  public BinaryContentActionButton(QWidget parent, Node node) {

    super(parent);
    
    // A null node is shown as incomplete.
    if (node == null) {
      setCompletenessState(false);
    } else {
      setCompletenessState(node.isAllArticlesAvailable());
    }
  }
  
  public BinaryContentActionButton(Node node) {
    
    this(null, node);
  }

  /**
   * Both states use a 28x16 icon size and empty text, so only the icon differs between them.
   */
  private void setCompletenessState(boolean complete) {
    
    if (complete) {
      setIcon(downloadIcon);
      setIconSize(new QSize(28, 16));
      setText("");
    } else {
      setIcon(incompleteIcon);
      setIconSize(new QSize(28, 16));
      setText("");
    }
  }
  
  @Override
  protected void disposed() {
    super.disposed();
  }

  /**
   * Copies the widget's current state, icon, icon size and text into a style option, then draws
   * only the push-button label part with the application style, so no button frame is drawn.
   */
  public void paintStyleOption(QPainter painter, QRect rect) {
    QStyleOptionButton buttonOption = new QStyleOptionButton();
    buttonOption.initFrom(this);
    buttonOption.setIcon(this.icon());
    buttonOption.setIconSize(this.iconSize());
    buttonOption.setText(this.text());
    buttonOption.setRect(rect);

    QApplication.style().drawControl(
        QStyle.ControlElement.CE_PushButtonLabel, buttonOption, painter);
  }
}
