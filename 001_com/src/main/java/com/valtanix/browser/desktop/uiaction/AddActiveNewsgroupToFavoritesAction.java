/*
 * Offers to add the newsgroup shown in the active main tab to the favorites by subscribing to it.
 * The constructor reads the active tab's title and keeps it only if the newsgroup service finds a
 * newsgroup under that title. execute then asks the user to confirm and, on Ok, adds a
 * subscription holding that name; when no name was kept, it only tells the user that none is
 * selected.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.Subscription;
import com.trolltech.qt.gui.QMessageBox;

import org.apache.log4j.Logger;

public class AddActiveNewsgroupToFavoritesAction extends BaseAction {
  private static final Logger log = Logger.getLogger(AddActiveNewsgroupToFavoritesAction.class);
  protected BrowserMainWindow mainWindow;
  /**
   * Set once by the constructor; null means the active tab title matched no newsgroup, which
   * execute turns into the none-selected message.
   */
  String newsgroupName;

  public AddActiveNewsgroupToFavoritesAction(final BrowserMainWindow mainWindow) {
    this.mainWindow = mainWindow;
    // The title is read when the action is built, so switching tabs before execute does not change
    // which newsgroup is offered.
    final String currentTabName = mainWindow.getMainTabComponent().getTabWidget().tabText(
        mainWindow.getMainTabComponent().getTabWidget().currentIndex());
    if (CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(currentTabName) != null) {
      log.info("got newsgroupName " + currentTabName);
      newsgroupName = currentTabName;
    } else {
      log.info("currentTabName not a newsgroup: " + currentTabName);
      newsgroupName = null;
    }

  }

  @Override
  public void execute() {
    final QMessageBox msgBox = new QMessageBox();
    msgBox.setWindowTitle(DisplayMessageService.getString(DisplayMessageService.Bundle.MENU_BAR, "addFavoriteNewsgroupActName"));
    if (newsgroupName != null) {
      msgBox.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.MENU_BAR, "addFavoriteNewsgroup", newsgroupName));
      msgBox.setStandardButtons(QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Cancel);
      msgBox.exec();
      // Only an Ok click adds the subscription; any other outcome leaves the favorites unchanged.
      if (msgBox.clickedButton() == msgBox.button(QMessageBox.StandardButton.Ok)) {
        log.info("adding to favorites");
        final Subscription subscription = new Subscription();
        subscription.setNewsgroupName(newsgroupName);
        CoreServicesProviderImpl.get().getNewsgroupService().addSubscription(subscription);
      } else if (msgBox.clickedButton() == msgBox.button(QMessageBox.StandardButton.Cancel)) {
        log.info("adding favorites Cancel");
      }
    } else {
      msgBox.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.MENU_BAR,
          "addFavoriteNewsgroupNoneSelected"));
      msgBox.setStandardButtons(QMessageBox.StandardButton.Ok);
      msgBox.exec();
    }
  }

}
