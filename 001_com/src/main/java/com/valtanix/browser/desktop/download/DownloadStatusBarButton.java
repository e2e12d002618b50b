package com.valtanix.browser.desktop.download;

import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.ActiveJobServiceJobIndexerUpdatedEvent;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * <p/>
 * Button in the status bar showing the download status.
 */
public class DownloadStatusBarButton extends QPushButton implements SignalManager, FontChangeSizeReceiver
{
   /**
    * Logger.
    */
   private static final Logger log = Logger.getLogger(DownloadStatusBarButton.class);

   /**
    * Loaded once in the constructor and reused by buildUI, so rebuilding the UI never reloads the
    * image.
    */
   private final QIcon downloadIcon;

   /**
    * Guards connectSignals so it runs once, on the first paint, however many paint events arrive.
    */
   private boolean initialized;
   /**
    * The preferred font delta is applied only on the first show; later changes arrive through
    * textDisplaySizeChanged.
    */
   private boolean initializedFonts;

   // Signal connected during the delayed init of the button.
   private QSignalEmitter.Signal1<Integer> textDisplaySizeChanged;

   /**
    * Constructs the download status bar button.
    *
    * @param textDisplaySizeChanged signal fired when the text display size changes.
    * @param parent the parent widget.
    */
   public DownloadStatusBarButton(boolean active,
                                  Signal1<Integer> textDisplaySizeChanged,
                                  QWidget parent)
   {
      super();

      this.setObjectName("downloadStatusBarButton");

      // Signals are connected lazily on the first paint event.
      this.initialized = false;

      // The "classpath:" prefix makes Qt Jambi read the image from the Java classpath rather than
      // the file system.
      downloadIcon = new QIcon(new QPixmap("classpath:icons/icon_download_16x16.png"));

      // Now build up the widget
      buildUI();

      // connectSignals reads this field on the first paint, so it must be set before the widget
      // can be painted.
      this.textDisplaySizeChanged = textDisplaySizeChanged;
   }

   /**
    * Handles paint events to this component. We need to handle these to ensure
    * the button has been properly initialized.
    *
    * @param paintEvent the paint event.
    *
    * @see QWidget
    */
   @Override
   protected void paintEvent(QPaintEvent paintEvent)
   {
      /**
       * Initialize this button if required.
       */
      init();

      // Signals are connected before the button is drawn, so a click on a visible button always
      // reaches openDownloadsPanel.
      super.paintEvent(paintEvent);
   }

   /**
    * Initialize the button.
    */
   private final void init()
   {
      // Connecting twice would run openDownloadsPanel and changeFontSize twice per signal.
      if (!initialized) {
         connectSignals();

         /**
          * Button is now initialized.
          */
         initialized = true;
      }
   }

   /**
    * Listener to handle user selecting open downloads area on this button.
    * 
    * Kicks off OpenDownloadPanelAction
    */
   private void openDownloadsPanel()
   {
      new OpenDownloadPanelAction(BrowserMainWindow.getMainWindowOf(this)).execute();
   }

   @Override
   public void connectSignals()
   {
      // Registers the @EventSubscriber methods with the event bus; until then, job events do not
      // update the text set by buildUI.
      AnnotationProcessor.process(this);

      released.connect(this, "openDownloadsPanel()");
      // The slot string must match the changeFontSize(int) signature exactly, or the connection
      // fails at runtime.
      textDisplaySizeChanged.connect(this, "changeFontSize(int)");
   }

   @Override
   public void disconnectSignals()
   {
      AnnotationProcessor.unprocess(this);

      released.disconnect(this, "openDownloadsPanel()");
      textDisplaySizeChanged.disconnect(this, "changeFontSize(int)");
   }

   @Override
   protected void disposed()
   {
      // Event bus and signal registrations are removed before the native widget is released, so no
      // late handler touches it.
      disconnectSignals();
      super.disposed();
   }

   /**
    * Builds up UI.
    */
   public void buildUI()
   {
      setIcon(downloadIcon);
      // Shows the number of active indexed jobs at the moment of building; later updates come from
      // the job indexer event.
      setText(generateButtonText());
      setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL,
                                                 "downloadsButtonTooltip"));
   }

   /**
    * Generates the button text
    *
    * @return the button text.
    */
   private String generateButtonText()
   {
      // With no active job service, the button shows a count of 0.
      ActiveJobService activeJobService = WorkEngineController.getActiveJobService();

      return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "downloads",
                                             (activeJobService == null
                                                      ? 0
                                                      : activeJobService.getActiveIndexedJobs().size()));
   }

   /**
    * React to either the job indexer being updated or a job being added/removed to
    * or from the indexed jobs.
    *
    * @param event the active job service job indexer updated event.
    */
   @EventSubscriber(eventClass = ActiveJobServiceJobIndexerUpdatedEvent.class)
   public void onActiveJobServiceJobIndexerUpdatedEvent(ActiveJobServiceJobIndexerUpdatedEvent event)
   {
      // INDEX_UPDATED does not change the job count, so only added or removed jobs refresh the
      // text.
      if (event.getAction() != ActiveJobServiceJobIndexerUpdatedEvent.Action.INDEX_UPDATED) {

         // The strings are computed on the event thread and captured as finals; only the widget
         // calls run on the GUI thread.
         final String text = generateButtonText();
         final String tooltip = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL,
                                                                "downloadsButtonTooltip");

         ThreadUtils.invokeLaterOnGuiThread(log, new Runnable()
         {
            @Override
            public void run()
            {
               setText(text);
               setToolTip(tooltip);
            }
         });
      }
   }

   /**
    * Listener for show events to this widget. It checks to see if the fonts have not been
    * initialized. If they haven't, then it sets them to the preferred font size.
    * Otherwise, it does nothing and lets {@link QWidget#showEvent(QShowEvent)} do its
    * thing.
    *
    * @param showEvent the show event to process.
    */
   @Override
   protected void showEvent(QShowEvent showEvent)
   {
      // Applied once because the delta is relative; repeating it on every show would keep growing
      // or shrinking the font.
      if (!initializedFonts) {
         changeFontSize(Browser.getInstance().getPreferredFontDelta());

         initializedFonts = true;
      }

      super.showEvent(showEvent);
   }

   /**
    * Apply font delta to all of the child items of this widget.
    *
    * @param delta the amount by which to adjust font sizes in this tree.
    */
   public void changeFontSize(int delta)
   {
      log.info("Propagating font size change : " + delta);

      FontAdjuster.changeFont(this, delta);
   }
}
