/*
 * Opens a new getting started window on each run, centred over the main window passed to the
 * constructor. execute builds the window, positions it, then shows it.
 */
package com.valtanix.browser.desktop.uiaction;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.GettingStartedWindow;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.gui.QMainWindow;

import org.apache.log4j.Logger;

/**
 * Action for opening the getting started window.
 */
public class OpenGettingStartedAction  extends BaseAction {
  private final BrowserMainWindow mainWindow;

  private static final Logger log = Logger.getLogger(OpenGettingStartedAction.class);

  public OpenGettingStartedAction(final BrowserMainWindow mainWindow) {
    this.mainWindow = mainWindow;

  }

  @Override
  public void execute() {
    // Open the getting started window

        GettingStartedWindow gettingStartedWindow = new GettingStartedWindow();

    centerConfigWindowAgainstMainWindow(gettingStartedWindow);
    gettingStartedWindow.show();
  }

  /**
   * The first setGeometry keeps the current position and sets a width of pos().x()+400 and a
   * height of pos().y()+300, as its last two arguments are width and height; the second only moves
   * the window, keeping that size.
   */
  private void centerConfigWindowAgainstMainWindow(final QMainWindow gettingStartedWindow) {
        gettingStartedWindow.setGeometry(gettingStartedWindow.pos().x(), gettingStartedWindow.pos().y(), gettingStartedWindow.pos().x() + 400, gettingStartedWindow.pos().y() + 300);
    final QPoint mainWindowTopLeftPoint = this.mainWindow.pos();
        // Offsets that center the window against the main window
        final int xOffset = Math.round((float)this.mainWindow.size().width()/2f - (float)gettingStartedWindow.size().width()/2f);
        final int yOffset = Math.round((float)this.mainWindow.size().height()/2f - (float)gettingStartedWindow.size().height()/2f);
        gettingStartedWindow.setGeometry(
      mainWindowTopLeftPoint.x() + xOffset, mainWindowTopLeftPoint.y() + yOffset,
            gettingStartedWindow.size().width(), gettingStartedWindow.size().height());
  }
}
