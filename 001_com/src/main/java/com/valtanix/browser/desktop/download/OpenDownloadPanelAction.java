package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.tabs.OpenSingleTabAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import org.apache.log4j.Logger;

/**
 * Either opens a new tab or makes an existing tab focused containing a download panel.
 * <p/>
 * If a download panel is already open, then it is made active.
 */
public class OpenDownloadPanelAction extends OpenSingleTabAction
{
   private static final Logger log = Logger.getLogger(OpenDownloadPanelAction.class);

   /**
    * Constructs a new action for opening a single downloads tab.
    *
    * @param mainWindow the main window owning this action.
    */
   public OpenDownloadPanelAction(BrowserMainWindow mainWindow)
   {
      super(mainWindow);
   }

   /**
    * Gets the title of the tab to be opened.
    *
    * @return the title.
    */
   @Override
   protected String getTabTitle()
   {
      // The tab title is read from the GLOBAL message bundle.
      return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloadsPanelTabTitle");
   }

   /**
    * Gets the content which is to be held in the downloads panel.
    *
    * @return the downloads panel content.
    */
   @Override
   protected DisplayComponent getTabContents()
   {
      if (log.isDebugEnabled()) {
         log.debug("Opening downloads panel");
      }
      // Returns a fresh DownloadPanelWidget on every call; nothing in this class keeps or reuses
      // one.
      return new DownloadPanelWidget();
   }
}
