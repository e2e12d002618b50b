/*
 * A status-bar frame showing the current NNTP transfer rate as text, plus either a line graph of
 * that rate or a histogram of per-connection measurements. The constructor builds the widgets,
 * wires the Qt signals and event-bus subscriptions, and registers each existing connection's
 * Measurable with a compound collector. It then schedules an updater once per second. Each tick
 * moves to the GUI thread, feeds the histogram while it is visible, converts the collector's bytes
 * per second to bits, and writes the value to the label and line graph. Connection start and death
 * events keep the collector's sources current, and disposed tears down signals, subscriptions and
 * the schedule.
 */
package com.valtanix.browser.desktop.nntp;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.graphing.HistogramWidget;
import com.valtanix.browser.desktop.graphing.LineGraphWidget;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.uiaction.base.DelegatingAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.MouseableLabel;
import com.valtanix.common.metrics.CompoundMeasurementCollector;
import com.valtanix.common.metrics.Measurable;
import com.valtanix.common.text.RateFormat;
import com.valtanix.workengine.WorkEngineInfo;
import com.valtanix.workengine.event.events.NntpConnectionStartedEvent;
import com.valtanix.workengine.event.events.nntp.NntpConnectionDeathEvent;
import com.valtanix.workengine.worker.nntp.NntpConnection;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QWidget;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 ** The client activity panel shows the user the NNTP connection activity
 ** as a transfer rate together with a line graph or a per-connection
 ** histogram.
 **
 *
 */
public class ClientActivityWidget extends QFrame implements SignalManager {

  private static final Logger log = Logger.getLogger(ClientActivityWidget.class);
  /**
   * Built once for the class, with localized unit names from the GLOBAL bundle; it formats the
   * bits-per-second values computed by the updater.
   */
  private static final RateFormat RATE_FORMAT = new RateFormat(
      1,
      DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "kbps"),
      DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "mbps"),
      DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "gbps"));
  /**
   * Multiplier from bytes to bits: 1500 bytes per second becomes 12000 bits per second.
   */
  private final int NUMBER_OF_BITS = 8;

  private final LineGraphWidget lineGraphWidget;
  private final HistogramWidget histogramWidget;
  private final MouseableLabel rateLabel;
  private final BaseAction showAsLineGraphAction;
  private final BaseAction showAsHistgramAction;
  private final ClientActivityUpdater updater;
  /**
   * Kept so that disposed can cancel the repeating update.
   */
  private final ScheduledFuture<?> updaterFuture;
  private final CompoundMeasurementCollector compoundMeasurer;
  /**
   * Mirrors the sources registered with compoundMeasurer so disconnectSignals can unregister each
   * one. Being a HashSet, it holds one entry per equal Measurable.
   */
  private final Set<Measurable> measurables = new HashSet<Measurable>();
  private final QAction openServerSettingsAction;
  private final QSignalEmitter.Signal1<Integer> textDisplaySizeChanged;

  public ClientActivityWidget(QWidget parent, QSignalEmitter.Signal1<Integer> textDisplaySizeChanged) {
    super(parent);
    setObjectName("clientActivityWidget");

    this.textDisplaySizeChanged = textDisplaySizeChanged;
    // Switching views is posted to the GUI thread, where it hides one graph and shows the other.
    // The graph fields are read when that runnable runs, after the constructor has assigned them.
    this.showAsLineGraphAction = new BaseAction() {
      public void execute() {
        ThreadUtils.invokeLaterOnGuiThread(ClientActivityWidget.log, new Runnable() {
          public void run() {
            histogramWidget.hide();
            lineGraphWidget.show();
          } // EOF run
        });
      } // EOF execute
    };
    this.showAsLineGraphAction.setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "showNetworkActivity"));

    this.showAsHistgramAction = new BaseAction() {
      public void execute() {
        ThreadUtils.invokeLaterOnGuiThread(ClientActivityWidget.log, new Runnable() {
          public void run() {
            lineGraphWidget.hide();
            histogramWidget.show();
          } // EOF run
        });
      } // EOF execute
    };
    this.showAsHistgramAction.setLabel(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "showConnectionActivity"));

    lineGraphWidget = new LineGraphWidget(this);
    lineGraphWidget.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "nntpActivity"));
    lineGraphWidget.setObjectName("lineGraphWidget");
    histogramWidget = new HistogramWidget(this);
    histogramWidget.setToolTip(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "connectionActivity"));
    histogramWidget.setObjectName("histograWidget");
    rateLabel = new MouseableLabel(this);
    rateLabel.setObjectName("rateLabel");
    openServerSettingsAction = new QAction(this);
    compoundMeasurer = new CompoundMeasurementCollector();

    // buildUI needs the graphs, label and action created above; connectSignals needs them and
    // textDisplaySizeChanged already set.
    buildUI();
    connectSignals();

    // Connections that already exist are registered here; later ones arrive through
    // onNntpConnectionStartedEvent, which connectSignals has just subscribed.
    for (NntpConnection connection : WorkEngineInfo.getInstance().getNntpConnections()) {
      Measurable measurable = connection.getMeasurable();
      measurables.add(measurable);
      compoundMeasurer.collectMeasurementsFrom(measurable);
    }

    updater = new ClientActivityUpdater();
    // Runs immediately and then every 1000 ms on the shared executor's thread, so the updater
    // itself only posts work to the GUI thread.
    updaterFuture = CoreServicesProviderImpl.get().getScheduledExecutor()
        .scheduleAtFixedRate(updater, 0L, 1000L, TimeUnit.MILLISECONDS);
  }

  // ===========================================================================
  // SignalManager
  // ===========================================================================
  /***************************************************************************
   *
   * Build the UI elements.
   *
   *
   ***************************************************************************/
  public void buildUI() {
    QHBoxLayout mainLayout = new QHBoxLayout();
    // No margin or spacing; the stretchy widget added first pushes the label and graph to the
    // right edge.
    mainLayout.setMargin(0);
    mainLayout.setWidgetSpacing(0);
    mainLayout.addWidget(new BrowserMainWindow.HorizontalStretchy());
    // Shows a zero rate until the first update tick replaces it.
    rateLabel.setText(RATE_FORMAT.format(0));
    mainLayout.addWidget(rateLabel);

    lineGraphWidget.buildUI();
    // A custom context menu policy makes right-clicks emit customContextMenuRequested, which
    // connectSignals routes to the menu builders below.
    lineGraphWidget.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
    lineGraphWidget.setBackgroundColor(QColor.black);
    lineGraphWidget.setLinePen(new QPen(QColor.green));
    // Equal minimum and maximum fix the graph at 40 pixels wide; the histogram below uses the same
    // width.
    lineGraphWidget.setMinimumWidth(40);
    lineGraphWidget.setMaximumWidth(40);
    mainLayout.addWidget(lineGraphWidget);

    histogramWidget.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
    histogramWidget.setMinimumWidth(40);
    histogramWidget.setMaximumWidth(40);
    mainLayout.addWidget(histogramWidget);
    // Both views sit in the layout, but the line graph is the default and only one is shown at a
    // time, switched by the two actions.
    histogramWidget.hide();

    setLayout(mainLayout);

    // The localized throttle-bandwidth text gets "..." appended because the entry opens the
    // configuration window.
    openServerSettingsAction.setText(String.format("%s...",
        DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "throttleBandwidth")));
  }

  /***************************************************************************
   *
   * Connect the signals to the UI elements.
   *
   *
   ***************************************************************************/
  public void connectSignals() {
    // Registers this object's @EventSubscriber methods for connection start and death events.
    AnnotationProcessor.process(this);
    lineGraphWidget.customContextMenuRequested.connect(this, "lineGraphWidgetCustomContextMenuRequested(QPoint)");
    histogramWidget.customContextMenuRequested.connect(this, "histogramWidgetCustomContextMenuRequested(QPoint)");
    // Text size changes from the owner are forwarded to the rate label's changeFontSize slot.
    textDisplaySizeChanged.connect(rateLabel, "changeFontSize(int)");
    openServerSettingsAction.triggered.connect(this, "openServerSettings()");
  }

  /***************************************************************************
   *
   * Disconnect the signals to the UI elements.
   *
   *
   ***************************************************************************/
  public void disconnectSignals() {
    // Besides the event-bus subscriptions, also stops collecting from every tracked Measurable,
    // undoing what the constructor and the start events registered.
    AnnotationProcessor.unprocess(this);
    for (Measurable measurable : measurables) {
      compoundMeasurer.stopCollectingMeasurementsFrom(measurable);
    }
    lineGraphWidget.customContextMenuRequested.disconnect(this, "lineGraphWidgetCustomContextMenuRequested(QPoint)");
    histogramWidget.customContextMenuRequested.disconnect(this, "histogramWidgetCustomContextMenuRequested(QPoint)");
    textDisplaySizeChanged.disconnect(rateLabel, "changeFontSize(int)");
    openServerSettingsAction.triggered.disconnect(this, "openServerSettings()");
  }

  /**
   * A new menu is built on each request. The item for the view already shown is disabled, leaving
   * only the switch to the histogram and the server settings entry active.
   */
  private void lineGraphWidgetCustomContextMenuRequested(QPoint point) {
    QMenu menu = new QMenu(this);
    QAction a1 = WidgetUtils.createMenuItem(this, showAsLineGraphAction);
    DelegatingAction a2 = WidgetUtils.createMenuItem(this, showAsHistgramAction);

    a1.setDisabled(true);
    menu.addAction(a1);
    menu.addAction(a2);
    menu.addAction(openServerSettingsAction);
    WidgetUtils.popupContextMenu(menu, lineGraphWidget, point);
  }

  /**
   * Mirror of the line-graph menu, with the histogram item disabled.
   */
  private void histogramWidgetCustomContextMenuRequested(QPoint point) {
    QMenu menu = new QMenu(this);
    DelegatingAction a1 = WidgetUtils.createMenuItem(this, showAsLineGraphAction);
    QAction a2 = WidgetUtils.createMenuItem(this, showAsHistgramAction);

    a2.setDisabled(true);
    menu.addAction(a1);
    menu.addAction(a2);
    menu.addAction(openServerSettingsAction);
    WidgetUtils.popupContextMenu(menu, histogramWidget, point);
  }

  @Override
  protected void disposed() {
    // Signals and subscriptions are dropped first, then the schedule is cancelled without
    // interrupting a tick in progress. A tick already posted to the GUI thread may still run,
    // which is why the updater checks the native pointers of the histogram and the label.
    disconnectSignals();
    updaterFuture.cancel(false);
    super.disposed();
  }

  // ===========================================================================
  // Local Classes
  // ===========================================================================
  /**
   ** Updates the load chart every interval.
   *
   */
  private class ClientActivityUpdater implements Runnable {

    /**
     * Called on the executor thread; all widget access is posted to the GUI thread.
     */
    public void run() {
      ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
        public void run() {
          try {
            // The histogram gets per-connection values only while it exists natively and is
            // visible.
            if (histogramWidget != null
                && histogramWidget.nativePointer() != null
                && histogramWidget.isVisible()) {
              histogramWidget.setBarValues(compoundMeasurer.getMeasurements());
            }
            // For example, a rate of 250000 bytes per second gives 2000000 bits per second, which
            // RATE_FORMAT renders with its localized unit.
            long bytesPerSecond = compoundMeasurer.getRate();
            long bitsPerSecond = bytesPerSecond * NUMBER_OF_BITS;
            if (rateLabel.nativePointer() != null) {
              rateLabel.setText(RATE_FORMAT.format(bitsPerSecond));
            }
            if (rateLabel.nativePointer() != null) {
              rateLabel.setText(RATE_FORMAT.format(bitsPerSecond));
            }
            // The line graph receives a sample on every tick even while hidden, so its history
            // continues when it is shown again.
            lineGraphWidget.addSampleValue(bitsPerSecond);
          } catch (Exception exception) {
            // A failure in one tick is logged and stays inside the GUI-thread task, so the next
            // scheduled tick still posts a new update.
            log.error("Unable to add sample value", exception);
          }
        } // EOF run
      });
    }
  } // EOF ClientActivityUpdater

  // ===============================================================================
  // Events
  // ===============================================================================
  /***************************************************************************
   *
   * Monitors and maintains the currently available NNTP connections.
   *
   *
   * @param event the event encapsulating the newly added connection
   ***************************************************************************/
  @EventSubscriber(eventClass = NntpConnectionStartedEvent.class)
  public void onNntpConnectionStartedEvent(NntpConnectionStartedEvent event) {
    // A new connection's Measurable is added to both the tracking set and the collector, so it
    // counts toward the rate from the next tick.
    Measurable measurable = event.getNntpConnection().getMeasurable();
    measurables.add(measurable);
    compoundMeasurer.collectMeasurementsFrom(measurable);
  }

  /***************************************************************************
   *
   * Monitors and maintains the currently available NNTP connections.
   *
   *
   * @param event the event encapsulating the newly removed connection
   ***************************************************************************/
  @EventSubscriber(eventClass = NntpConnectionDeathEvent.class)
  public void onNnntpConnectionDeathEvent(NntpConnectionDeathEvent event) {
    Measurable measurable = event.getNntpConnection().getMeasurable();
    // Removed from both places, so disconnectSignals will not try to unregister it a second time.
    measurables.remove(measurable);
    compoundMeasurer.stopCollectingMeasurementsFrom(measurable);
  }

  private void openServerSettings() {
    // Opens the configuration window of the active main window at its servers section.
    BrowserMainWindow.getActiveMainWindow().openConfigurationWindow(SectionIdentifier.SERVERS);
  }

} // EOF ClientActivityWidget
