/*
 * Paints the subscription column of the newsgroup list as a button image and turns mouse releases
 * in that column into the model's default action. For each cell, paint looks up the row's
 * newsgroup in the panel's model and asks the newsgroup service for all subscriptions. It then
 * draws one of two lazily built SubscriptionButton instances through paintStyleOption. Cell text
 * and editors are both suppressed, so the cell shows only the painted button.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.MainApplication;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.Subscription;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class SubscriptionDelegate extends QStyledItemDelegate {
  private final MainApplication mainApplication;
  private final NewsgroupListPanelWidget newsgroupListPanel;


  protected QWidget editor = null;
  protected QModelIndex clickedIndex = null;
  /**
   * One cached button per state, used here only as a painting template; each is created the first
   * time a row in that state is painted.
   */
  private SubscriptionButton subscribeButton, unsubscribeButton;

  public SubscriptionDelegate(NewsgroupListPanelWidget newsgroupListPanel) {
    mainApplication = Browser.getInstance();
    this.newsgroupListPanel = newsgroupListPanel;
  }

  /***************************************************************************
   *
   * Disable any text which should be displayed within the cell.  We'll instead
   * paint rectangles via a set of buttons.
   *
   *
   *************************************************************************/
  @Override
  public String displayText(Object value, QLocale locale) {
    // Returning null leaves the base delegate no text to draw, so only the button image appears in
    // the cell.
    return null;
  } // EOF displayText

  @Override
  public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
    // The base paint still draws the cell background and selection before the button is painted
    // over it.
    super.paint(painter, option, index);

    Newsgroup newsgroup = newsgroupListPanel.getModel().getNewsgroup(index.row());
    Subscription subscription = new Subscription(newsgroup);
    // The full subscription list is fetched for every painted cell. The row counts as subscribed
    // when it contains a Subscription equal to one built from that row's newsgroup.
    List<Subscription> subscriptions = CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions();

    SubscriptionButton currentButton;

    if (subscriptions.contains(subscription)) {
      // Built once and reused for every later subscribed row, since painting reads only its text,
      // icon and icon size.
      if (unsubscribeButton == null) {
        unsubscribeButton = new SubscriptionButton(newsgroupListPanel, newsgroup, true);
      }
      currentButton = unsubscribeButton;
    } else {
      if (subscribeButton == null) {
        subscribeButton = new SubscriptionButton(newsgroupListPanel, newsgroup, false);
      }
      currentButton = subscribeButton;
    }

    QRect rect = option.rect();
    // Shrinks the target area by one pixel at the bottom; for example, a 20-pixel-tall cell
    // rectangle becomes 19 pixels tall.
    rect.adjust(0, 0, 0, -1);
    // Caps the button's height at the cell's adjusted height.
    currentButton.setMaximumHeight(rect.height());
    currentButton.paintStyleOption(painter, rect);

  } // EOF paint

  /***************************************************************************
   *
   * Disable the ability to edit the cell.
   *
   *
   *************************************************************************/
  @Override
  public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
    // No editor widget is ever created, so the view cannot enter edit mode on this cell.
    return null;
  } // EOF createEditor

  @Override
  public boolean editorEvent(QEvent event, QAbstractItemModel model, QStyleOptionViewItem option, QModelIndex index) {
    // Only a mouse release triggers the model's default action for the row; presses and other
    // events are ignored. The model must be a NewsgroupListModel for the cast to succeed.
    // Returning false reports the event as not consumed.
    if (event.type() == QEvent.Type.MouseButtonRelease) {
      ((NewsgroupListModel) model).executeDefaultAction(index);
    }
    return false;
  } // EOF editorEvent

} // EOF SubscriptionDelegate
