/*
 * Shows the user's subscribed newsgroups in a list inside a side panel, and lets the user open or
 * unsubscribe them. The inner frame builds a tree model from the newsgroup service and registers a
 * listener. On any subscription or folder event, that listener rebuilds the tree and then clears
 * the selection and refreshes the view on the GUI thread. Double-click, the context menu, Delete
 * or Backspace, and the browser's shared text size signal are wired to actions or font changes.
 * Disposing the frame disconnects those signals and unregisters the listener. The outer panel only
 * exposes the toolbar, the frame and the title to the side panel host.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.SidePanel;
import com.valtanix.browser.desktop.SidePanelToggleAction;
import com.valtanix.browser.desktop.SidePanelWidget;
import com.valtanix.browser.desktop.util.FontAdjuster;
import com.valtanix.browser.desktop.util.FontChangeSizeReceiver;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.util.WidgetUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.SubscriptionEvent;
import com.valtanix.browser.newsgroup.SubscriptionFolder;
import com.valtanix.browser.newsgroup.SubscriptionFolderEvent;
import com.valtanix.browser.newsgroup.SubscriptionTree;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QToolBar;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QTreeModel;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class NewsgroupSidePanel extends DisplayComponent implements SidePanel {

  
  private static final Logger log = Logger.getLogger(NewsgroupSidePanel.class);
  
  private final BrowserMainWindow mainWindow;
  
  private final QMenu contextMenu;
  private final QToolBar commandToolBar;
  private final QFrame contentsFrame;
  private final String title;
  
  /**
   * Read and set by the inner frame's showEvent, so the preferred font delta is applied on the
   * first show only.
   */
  private boolean initializedFonts;
  
  public NewsgroupSidePanel(BrowserMainWindow mainWindow) {
    setStyleSheet(SidePanelWidget.STYLESHEET);
    
    this.mainWindow = mainWindow;
    
    contextMenu = new QMenu();
    contextMenu.setObjectName("contextMenu");
    
    commandToolBar = new QToolBar(this);
    commandToolBar.setObjectName("commandToolBar");
    
    // The frame connects to the browser's shared text size signal in its constructor, so font
    // changes reach it from then on.
    contentsFrame = new SubscriptionsFrame(this, Browser.getInstance().getTextDisplaySizeChangedSignal());

    this.title = DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "groups");
    buildUI();
  }
  
  public void buildUI() {
  }
  
  
  /**
   * Saves a folder with a fixed name through the newsgroup service. If the service then reports a
   * SubscriptionFolderEvent, the frame's listener rebuilds the list.
   */
  void createNewFolder(boolean isUseDefaultName) {
    SubscriptionFolder subscriptionFolder = new SubscriptionFolder();
    subscriptionFolder.setName("new folder");
    
    CoreServicesProviderImpl.get().getNewsgroupService().saveSubscriptionFolder(subscriptionFolder);
  }
  

  @Override
  public QToolBar getCommandToolBar() {
    return commandToolBar;
  }
  
  @Override
  public QFrame getContentsFrame() {
    return contentsFrame;
  }
  
  @Override
  public QToolButton getIconButton() {
    // The panel supplies no icon button, so callers get null here.
    return null;
  }
  
  @Override
  public String getTitle() {
    return title;
  }

  /**
   * Adapts a SubscriptionTree to Qt's item model. A null parent stands for the top level, a
   * SubscriptionFolder parent for that folder's entries, and any other item is a leaf. The lock is
   * held only while the tree reference is swapped.
   */
  private static class SubscriptionTreeModel extends QTreeModel {
    
    private SubscriptionTree subscriptionTree;
    private final ReentrantLock lock = new ReentrantLock();
    
    public SubscriptionTreeModel(QObject parent) {
      super(parent);
    }
    
    public void setSubscriptionTree(SubscriptionTree subscriptionTree) {
      lock.lock();
      try {
        this.subscriptionTree = subscriptionTree;
      } finally {
        lock.unlock();
      }
    }

    /**
     * Returns the top-level entry at row for a null parent, the folder's entry for a folder
     * parent, and null for anything else. Any exception is logged and yields null.
     */
    public Object child(Object parentItem, int row) {
      Object result = null;
      try {
        if (parentItem == null) {
          result = subscriptionTree.get(row);
        } else if (parentItem instanceof SubscriptionFolder) {
          result = ((SubscriptionFolder)parentItem).get(row);
        }
      } catch (Exception e) {
        log.error("", e);
      }
      return result;
    }
    
    /**
     * The top level counts loose and organized subscriptions together, e.g. 3 unorganized groups
     * and 2 folders give 5 rows. Leaves report 0, and an exception also yields 0.
     */
    public int childCount(Object parentItem) {
      int result = 0;
      try {
        if (parentItem == null) {
          result = subscriptionTree.getUnorganizedSubscriptions().size() + subscriptionTree.getOrganizedSubscriptions().size();
        } else if (parentItem instanceof SubscriptionFolder) {
          result = ((SubscriptionFolder)parentItem).size();
        }
      } catch (Exception e) {
        log.error("", e);
      }
      return result;
    }

    /**
     * The item's toString becomes its display label, so the group name used by the open and
     * unsubscribe actions comes from here. A null item gives null text.
     */
    public String text(Object item) {
      String result = null;
      try {
        if (item != null) {
          result = item.toString();
        }
      } catch (Exception e) {
        log.error("", e);
      }
      return result;
    }
  }
  
  /**
   * Holds the header label and the subscriptions list, keeps the model in step with the newsgroup
   * service, and turns user input into newsgroup actions.
   */
  private class SubscriptionsFrame extends QFrame implements SignalManager, FontChangeSizeReceiver {
    
    private final QLabel headerLabel;
    private final QListView subscriptionsView;
    private final SubscriptionTreeModel subscriptionsModel;
    private final EventListener subscriptionListener;
    
    private QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal;
    
    public SubscriptionsFrame(QWidget parent, QSignalEmitter.Signal1<Integer> textDisplaySizeChangedSignal) {
      super(parent);
      setObjectName("subscriptionsFrame");
      
      this.headerLabel = new QLabel();
      this.headerLabel.setObjectName("headerLabel");
      
      // Created with the outer panel as parent. The view moves into this frame once buildUI
      // installs the layout that holds it.
      this.subscriptionsView = new QListView(NewsgroupSidePanel.this);
      this.subscriptionsView.setObjectName("subscriptionsView");
      // Hides the macOS focus ring around the list.
      this.subscriptionsView.setAttribute(Qt.WidgetAttribute.WA_MacShowFocusRect, false);
      
      NewsgroupService newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
      this.subscriptionsModel = new SubscriptionTreeModel(this);
      // The first tree is built synchronously here, so the list is filled before the frame is ever
      // shown.
      subscriptionsModel.setSubscriptionTree(newsgroupService.buildSubscriptionTree());
      
      // Events of other types are ignored. The model swap runs on whatever thread delivers the
      // event, while clearing the selection and emitting layoutChanged are queued to the GUI
      // thread. Clearing first keeps any selected index from pointing into the old tree.
      newsgroupService.registerListener(subscriptionListener = new EventListener() {
        public void receiveEvent(Event evt) {
          if (evt instanceof SubscriptionEvent || evt instanceof SubscriptionFolderEvent) {
            SubscriptionTree subscriptionTree = CoreServicesProviderImpl.get().getNewsgroupService().buildSubscriptionTree();
            subscriptionsModel.setSubscriptionTree(subscriptionTree);
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
              public void run() {
                subscriptionsView.selectionModel().clearSelection();
                subscriptionsModel.layoutChanged.emit();
              }
            });
          }
        }
      });
      
      // Set before buildUI and connectSignals, because the view's selection model is only
      // available once a model is set.
      subscriptionsView.setModel(subscriptionsModel);
      
      buildUI();
      
      // Must be assigned before connectSignals, which connects to this signal.
      this.textDisplaySizeChangedSignal = textDisplaySizeChangedSignal;
      connectSignals();
    }
    
    public void buildUI() {
      QVBoxLayout subscriptionsFrameLayout = new QVBoxLayout();
      subscriptionsFrameLayout.setMargin(0);
      subscriptionsFrameLayout.setSpacing(0);
      subscriptionsFrameLayout.setAlignment(new Qt.Alignment(
          Qt.AlignmentFlag.AlignLeft,
          Qt.AlignmentFlag.AlignTop));

      // Makes the view emit customContextMenuRequested instead of showing a default menu.
      // connectSignals routes that signal to subscriptionsViewCustomContextMenuRequested.
      subscriptionsView.setContextMenuPolicy(Qt.ContextMenuPolicy.CustomContextMenu);
      // Extended selection allows several rows to be selected, which is what the multi-group
      // branch of the context menu depends on.
      subscriptionsView.setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
      subscriptionsView.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
      
      headerLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.NEWSGROUP, "subscribedGroups"));
      subscriptionsFrameLayout.addWidget(headerLabel);
      subscriptionsFrameLayout.addWidget(subscriptionsView);
      
      setLayout(subscriptionsFrameLayout);
    }
    
    @Override
    protected void keyPressEvent(QKeyEvent evt) {
      // Delete or Backspace unsubscribes the current row. Every other key goes to the default
      // handling.
      if (evt.key() == Qt.Key.Key_Delete.value() || evt.key() == Qt.Key.Key_Backspace.value()) {
        System.out.println("delete!");
        deleteCurrentIndex();
      } else {
        super.keyPressEvent(evt);
      }
    }
    
    /**
     * Acts on the current index only, not on every selected row. The row's display text is taken
     * as the group name, and the UnsubscribeAction is executed directly rather than through the
     * action processor.
     */
    private void deleteCurrentIndex() {
      // Without a current row there is nothing to unsubscribe.
      if (subscriptionsView.currentIndex() == null || subscriptionsView.currentIndex().data() == null) {
        return;
      }
      String name = subscriptionsView.currentIndex().data().toString();
      UnsubscribeAction action = new UnsubscribeAction(name);
      action.execute();
    }
    
    /**
     * The slots are named by signature strings, so renaming or changing the parameters of a
     * handler breaks the connection only at run time. disconnectSignals must use the same strings.
     */
    public void connectSignals() {
      this.subscriptionsView.customContextMenuRequested.connect(this, "subscriptionsViewCustomContextMenuRequested(QPoint)");
      this.subscriptionsView.doubleClicked.connect(this, "subscriptionsViewDoubleClicked(QModelIndex)");
      
      this.textDisplaySizeChangedSignal.connect(this, "changeFontSize(int)");
    }

    public void disconnectSignals() {
      this.subscriptionsView.customContextMenuRequested.disconnect(this, "subscriptionsViewCustomContextMenuRequested(QPoint)");
      this.subscriptionsView.doubleClicked.disconnect(this, "subscriptionsViewDoubleClicked(QModelIndex)");
      
      this.textDisplaySizeChangedSignal.disconnect(this, "changeFontSize(int)");
    }

    /**
     * Disconnects before super.disposed so the shared text size signal and the newsgroup service
     * no longer call into a disposed frame.
     */
    @Override
    protected void disposed() {
      disconnectSignals();
      CoreServicesProviderImpl.get().getNewsgroupService().unregisterListener(subscriptionListener);
      super.disposed();
    }
    
    @SuppressWarnings("unused")
    private void subscriptionsViewDoubleClicked(QModelIndex index) {
      final String newsgroupName = (String)subscriptionsModel.data(index);
      ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
        public void run() {
          OpenNewsgroupAction action = new OpenNewsgroupAction(
              mainWindow, 
              newsgroupName);
          
          Browser.getInstance().getActionProcessor().processAction(action);
        }
      });
    }

    @SuppressWarnings({ "unused" })
    private void subscriptionsViewCustomContextMenuRequested(QPoint event) {
      contextMenu.clear();

      if (subscriptionsView.indexAt(event) != null) {
        QItemSelectionModel itemSelectionModel = subscriptionsView.selectionModel();
        
        if (itemSelectionModel != null && itemSelectionModel.selectedRows() != null) {
          if (itemSelectionModel.selectedRows().size() == 1) {
            // With a single selection, the name is taken from the row under the cursor, which need
            // not be the selected row.
            String newsgroupName = (String)subscriptionsModel.data(subscriptionsView.indexAt(event));
            
            OpenNewsgroupAction action = new OpenNewsgroupAction(mainWindow, 
                newsgroupName); 
            contextMenu.addAction(WidgetUtils.createMenuItem(this, action));

            UnsubscribeAction action1 = new UnsubscribeAction(newsgroupName);
            contextMenu.addAction(WidgetUtils.createMenuItem(this, action1));
          } else if (itemSelectionModel.selectedRows().size() > 1) {
            Collection<String> nameList = new ArrayList<String>();
            for(QModelIndex index: itemSelectionModel.selectedRows()) {
              String text = (String)subscriptionsModel.data(index);
              nameList.add(text);
            }

            OpenNewsgroupMultiAction action = new OpenNewsgroupMultiAction(mainWindow, 
                nameList);
            UnsubscribeMultiAction action1 = new UnsubscribeMultiAction(nameList);
            contextMenu.addAction(WidgetUtils.createMenuItem(this, action));
            contextMenu.addAction(WidgetUtils.createMenuItem(this, action1));
          }
          
          contextMenu.addSeparator();
        }
      }
      
      OpenNewsgroupListAction action2 = new OpenNewsgroupListAction(mainWindow);
      contextMenu.addAction(WidgetUtils.createMenuItem(this, action2));
      
      SidePanelToggleAction action = new SidePanelToggleAction(mainWindow);
      contextMenu.addAction(WidgetUtils.createMenuItem(this, action));
      
      // The point is in view coordinates as delivered by customContextMenuRequested.
      WidgetUtils.popupContextMenu(contextMenu, this, event);
    }
    
    @Override
    protected void showEvent(QShowEvent evt) {
      if (!initializedFonts) {
        changeFontSize(Browser.getInstance().getPreferredFontDelta());
        initializedFonts = true;
      }
      
      super.showEvent(evt);
    }
    
    @SuppressWarnings("unused")
    public void changeFontSize(int fontDelta) {
      log.debug("Changing font size change by : " + fontDelta);
      FontAdjuster.changeFont(fontDelta, headerLabel, subscriptionsView);
    }
  }

}
