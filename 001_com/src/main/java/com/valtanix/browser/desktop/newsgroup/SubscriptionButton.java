/*
 * Shows a subscribe or unsubscribe button for one newsgroup. The constructor picks the initial
 * label and icon from isSubscribed. toggleSubscription later checks the newsgroup service's
 * subscription list, adds or removes the subscription, and switches the label to the opposite
 * action. The constructor also wraps a SubscribeAction and an UnsubscribeAction as menu items, and
 * buildUI puts each into its own menu. paintStyleOption lets another component draw the button's
 * label and icon into any rectangle, using the button's current state.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.Subscription;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionButton;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.apache.log4j.Logger;

/**
 ** This class implements the business/presentation logic behind a newsgroup
 ** subscription button.
 *
 */
public class SubscriptionButton extends QPushButton {

  private static final Logger log = Logger.getLogger(SubscriptionButton.class);

  /**
   * A new Subscription is built from this newsgroup on every toggle. Whether it equals an entry in
   * the service's list decides if the toggle adds or removes.
   */
  private final Newsgroup newsgroup;
  private final QMenu subscribeMenu, unsubscribeMenu;
  /**
   * Menu-item wrappers around the subscribe and unsubscribe actions. toggleSubscription also
   * reuses their icons.
   */
  private final QAction subscribeDelegator, unsubscribeDelegator;

  public SubscriptionButton(QWidget parent, Newsgroup newsgroup, boolean isSubscribed) {
    this.newsgroup = newsgroup;

    subscribeDelegator = WidgetUtils.createMenuItem(this, new SubscribeAction(newsgroup.getName()));
    unsubscribeDelegator = WidgetUtils.createMenuItem(this, new UnsubscribeAction(newsgroup.getName()));

    // The text names the action a click performs, so an already subscribed newsgroup starts with
    // "unsubscribe" and the wide 28x16 icon.
    if (isSubscribed) {
      this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unsubscribe"));
      this.setIcon(new QIcon("classpath:icons/button_unsubscribe_minussign_28x16.png"));
      this.setIconSize(new QSize(28, 16));
    } else {
      this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "subscribe"));
      this.setIcon(new QIcon("classpath:icons/button_subscribe_plussignwordbubble_28x16.png"));
      this.setIconSize(new QSize(28, 16));
    }

    // The menus are created last because buildUI, called next, adds the delegators into them;
    // calling buildUI before this point would dereference null menus.
    subscribeMenu = new QMenu();
    subscribeMenu.setObjectName("subscribeMenu");
    unsubscribeMenu = new QMenu();
    unsubscribeMenu.setObjectName("unsubscribeMenu");

    buildUI();
  }

  /***************************************************************************
   *
   * Build up the UI components.
   *
   *
   **************************************************************************/
  public void buildUI() {
    // Each menu holds exactly one item: its matching delegator.
    subscribeMenu.addAction(subscribeDelegator);
    unsubscribeMenu.addAction(unsubscribeDelegator);
  }

  /***************************************************************************
   *
   * Toggle the subscription.
   *
   *
   **************************************************************************/
  void toggleSubscription() {
    try {
      NewsgroupService newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
      Subscription subscription = new Subscription(newsgroup);
      // The list is fetched fresh on each toggle, so a subscription changed elsewhere is seen.
      // contains relies on Subscription equality with the newly built instance.
      List<Subscription> subscriptions = newsgroupService.findAllSubscriptions();
      // Not yet subscribed: add the subscription and relabel the button to "unsubscribe". If it is
      // already present, the else branch unsubscribes and relabels to "subscribe".
      if (!subscriptions.contains(subscription)) {
        newsgroupService.addSubscription(subscription);
        this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "unsubscribe"));
        this.setIcon(subscribeDelegator.icon());
        // After a toggle the icon comes from a 16x16 menu action, so the size drops from the 28x16
        // used at construction.
        this.setIconSize(new QSize(16, 16));
      } else {
        newsgroupService.unsubscribe(subscription);
        this.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "subscribe"));
        this.setIcon(unsubscribeDelegator.icon());
        this.setIconSize(new QSize(16, 16));
      }
      // Repaints so anything drawing this button through paintStyleOption picks up the new text
      // and icon.
      repaint();

    } catch (Exception exception) {
      // A failure in the service is only logged. If addSubscription or unsubscribe throws, the
      // text and icon lines after it never run, so the button keeps its old state.
      log.error("Unable to persist newsgroup subscription", exception);
    }
  } // EOF toggleSubscription

  /**
   * A click on the main button performs a single toggle.
   */
  protected void mainButtonClicked() {
    toggleSubscription();
  }

  /**
   * Draws only the push-button label element (icon and text), not the bevel, into the rectangle
   * the caller gives. It uses the application-wide style and the button's current icon and icon
   * size.
   */
  public void paintStyleOption(QPainter painter, QRect rect) {
    QStyleOptionButton option = new QStyleOptionButton();
    // initFrom copies this widget's state, palette and font; the icon, icon size and rectangle are
    // then overridden for the target area.
    option.initFrom(this);
    option.setIcon(this.icon());
    option.setIconSize(this.iconSize());
    option.setRect(rect);
    QStyle style = QApplication.style();
    style.drawControl(QStyle.ControlElement.CE_PushButtonLabel, option, painter);
  } // EOF paintStyleOption

} // EOF SubscriptionButton
