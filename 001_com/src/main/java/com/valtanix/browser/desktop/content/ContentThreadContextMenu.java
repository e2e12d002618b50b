/*
 * Builds the right-click menu for one newsgroup's thread tree and decides which actions it offers
 * from the current selection. The actions sit in three groups. The universal group (mark all read,
 * new post, subscribe toggle) is always shown. The single-row group is shown only when exactly one
 * distinct node is selected. The join group is shown when more than one selected row holds binary
 * content. updateWithSelection has to run before the menu opens, because it stores the selected
 * nodes as action data and the triggered handlers read that data back. Subscription lookups and
 * NZB joining run on a background thread, and anything that touches widgets or the clipboard is
 * posted back to the GUI thread, while subscription events from the event bus keep the subscribe
 * label in step with the service.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.content.NodeFileDownloadContent;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.SimpleFileDownloadContent;
import com.valtanix.browser.content.nzb.FileDownloadContentNzbWriter;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.action.BlockPosterAction;
import com.valtanix.browser.desktop.content.action.ReplyToGroupAction;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.email.ForwardViaEmailAction;
import com.valtanix.browser.desktop.email.ReplyViaEmailAction;
import com.valtanix.browser.desktop.posting.MessageEditorWidget;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.common.util.EnumUtils;
import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.events.newsgroup.SubscriptionAddedEvent;
import com.valtanix.workengine.event.events.newsgroup.SubscriptionRemovedEvent;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QActionGroup;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelection;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QTreeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class ContentThreadContextMenu extends QMenu implements SignalManager {

    private static final Logger log = Logger.getLogger(ContentThreadContextMenu.class);
    /**
     * Re-emits the entries produced by the block-poster action, so listeners connect here instead
     * of to the action itself; connectSignals sets up the forwarding.
     */
    public Signal1<BlockListEntry> blockListEntryCreated = new Signal1<BlockListEntry>();
    private final QActionGroup universalActionGroup;
    private final MarkAllContentAsReadAction markAllAsReadAction;
    private final QAction createNewPostAction;
    private final QAction subscribeUnsubscribeAction;
    private final QActionGroup singleRowActionGroup;
    private final ReplyToGroupAction replyToGroupAction;
    private final ReplyViaEmailAction replyViaEmailAction;
    private final ForwardViaEmailAction forwardViaEmailAction;
    private final BlockPosterAction blockPosterAction;
    private final QAction copyNzbToClipboardAction;
    private final QActionGroup multiBinaryActionGroup;
    private final QAction joinAndDownloadAction;
    private final QAction joinAndCopyNzbToClipboardAction;
    
    private final NewsgroupInfo newsgroupInfo;
    private final QTreeView treeView;
    /**
     * Holds the direction of the next collapse/expand toggle. The constructor sets it to true, so
     * the first toggle expands every thread.
     */
    private boolean allThreadsAreCollapsed;

    public ContentThreadContextMenu(final QTreeView treeView, NewsgroupInfo newsgroupInfo) {
        this.treeView = treeView;
        this.newsgroupInfo = newsgroupInfo;
        
        // Registers the @EventSubscriber methods below with the event bus, so subscription changes
        // for this group reach the menu.
        AnnotationProcessor.process(this);
        this.allThreadsAreCollapsed = true;

        /* Universal Actions */
        this.universalActionGroup = new QActionGroup(this);
        // An action built with a group as its parent joins that group. The order of construction
        // here becomes the order of entries in the menu, because buildUI adds each group's actions
        // list in turn.
        this.markAllAsReadAction = new MarkAllContentAsReadAction(universalActionGroup, newsgroupInfo.getName());
        this.createNewPostAction = new QAction(universalActionGroup);
        this.subscribeUnsubscribeAction = new QAction(universalActionGroup);
        
        /* Single Row Actions */
        this.singleRowActionGroup = new QActionGroup(this);
        // The single-row group starts with a separator action, so the separator hides and shows
        // together with the group's actions.
        new QAction(singleRowActionGroup).setSeparator(true);
        this.replyToGroupAction = new ReplyToGroupAction(singleRowActionGroup);
        this.replyViaEmailAction = new ReplyViaEmailAction(singleRowActionGroup);
        this.forwardViaEmailAction = new ForwardViaEmailAction(singleRowActionGroup);
        this.blockPosterAction = new BlockPosterAction(singleRowActionGroup);
        this.copyNzbToClipboardAction = new QAction(singleRowActionGroup);
        
        /* Multi Binary Actions */
        this.multiBinaryActionGroup = new QActionGroup(this);
        // As with the single-row group, the leading separator follows the visibility of the join
        // actions.
        new QAction(multiBinaryActionGroup).setSeparator(true);
        this.joinAndDownloadAction = new QAction(multiBinaryActionGroup);
        this.joinAndCopyNzbToClipboardAction = new QAction(multiBinaryActionGroup);
        
        // buildUI must run after every action exists, because it sets their texts and icons and
        // adds each group's actions to the menu.
        buildUI();
        connectSignals();
    }

    /**
     * Connects each triggered signal to its private handler by a signature string. Qt Jambi
     * resolves these strings by name, so they must match the handler declarations exactly,
     * including the spelling onSubscribeUnsubcribeActionTriggered.
     */
    public void connectSignals() {
        createNewPostAction.triggered.connect(this, "onCreateNewPostActionTriggered(Boolean)");
        subscribeUnsubscribeAction.triggered.connect(this, "onSubscribeUnsubcribeActionTriggered(Boolean)");
        joinAndDownloadAction.triggered.connect(this, "onJoinAndDownloadActionTriggered(Boolean)");
        copyNzbToClipboardAction.triggered.connect(this, "onCopyNzbToClipboard(Boolean)");
        joinAndCopyNzbToClipboardAction.triggered.connect(this, "onJoinAndCopyNzbToClipboard(Boolean)");
        blockPosterAction.blockListEntryCreated.connect(blockListEntryCreated);
    }

    /**
     * Removes every connection made in connectSignals. When an action is added or removed, both
     * lists must be changed together.
     */
    public void disconnectSignals() {
        createNewPostAction.triggered.disconnect(this, "onCreateNewPostActionTriggered(Boolean)");
        subscribeUnsubscribeAction.triggered.disconnect(this, "onSubscribeUnsubcribeActionTriggered(Boolean)");
        joinAndDownloadAction.triggered.disconnect(this, "onJoinAndDownloadActionTriggered(Boolean)");
        copyNzbToClipboardAction.triggered.disconnect(this, "onCopyNzbToClipboard(Boolean)");
        joinAndCopyNzbToClipboardAction.triggered.disconnect(this, "onJoinAndCopyNzbToClipboard(Boolean)");
        blockPosterAction.blockListEntryCreated.disconnect(blockListEntryCreated);
    }

    /**
     * Runs when the SignalManager widget is disposed, so the actions and the block-poster signal
     * stop calling into this menu.
     */
    @Override
    public void disposed() {
        disconnectSignals();
    }

    private void buildUI() {
        createNewPostAction.setText(DisplayMessageService.getString(Bundle.CONTENT, "createNewPost"));
        createNewPostAction.setIcon(new QPixmap("classpath:icons/mimo_textbubble_16x16.png"));
        
        // The label starts as unsubscribe. The background lookup at the end of buildUI switches it
        // to subscribe only when the service has no subscription for this group.
        subscribeUnsubscribeAction.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "unsubscribe"));
        subscribeUnsubscribeAction.setIcon(new QPixmap("classpath:icons/icon_unsubscribefromgroup_wordbubbleminussign_16x16.png"));
        // The universal group is added first, then the single-row group, then the join group.
        // Texts set after addActions still show, because the menu holds the same action objects.
        addActions(universalActionGroup.actions());
        addActions(singleRowActionGroup.actions());
        
        copyNzbToClipboardAction.setText(DisplayMessageService.getString(Bundle.GLOBAL, "copyNzbToClipboard"));
        
        joinAndCopyNzbToClipboardAction.setText(DisplayMessageService.getString(Bundle.GLOBAL, "copyNzbToClipboard"));
        joinAndDownloadAction.setText(DisplayMessageService.getString(Bundle.GLOBAL, "joinAndDownload"));
        joinAndDownloadAction.setIcon(new QPixmap("classpath:icons/icon_download_16x16.png"));
        
        addActions(multiBinaryActionGroup.actions());
        
        // findSubscription runs off the GUI thread. The label change is then applied through
        // invokeAndWaitOnGuiThread, because Qt widgets may only be changed on the GUI thread.
        ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
            @Override
            public void run() {
                Subscription s = CoreServicesProviderImpl.get().getNewsgroupService().findSubscription(newsgroupInfo.getName());
                if (s == null) {
                    ThreadUtils.invokeAndWaitOnGuiThread(log, new Runnable() {
                        @Override
                        public void run() {
                            subscribeUnsubscribeAction.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "subscribe"));
                            subscribeUnsubscribeAction.setIcon(new QPixmap("classpath:icons/icon_subscribetogroup_wordbubbleplussign_16x16.png"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the rows from the tree view's selection model; the selection argument is not read.
     * Nodes are gathered in a HashSet, so duplicate rows count once for the single-node test,
     * while totalBinaryNodes counts every selected row whose type is one of the eight binary
     * types. Example: one message row and two video rows give three nodes and a binary count of 2,
     * so the single-row group stays hidden and the join group appears.
     */
    void updateWithSelection(QItemSelection selection) {
        Collection<Node> displayNodes = new HashSet<Node>();
        int totalBinaryNodes = 0;
        for (QModelIndex index : treeView.selectionModel().selectedRows()) {
            Node displayNode = (Node) index.data(37); // node role
            // The set keeps the node returned by the DAO's reconnect, while the binary check below
            // uses the node read straight from the model.
            displayNodes.add(CoreServicesProviderImpl.get().getNodeDao().reconnect(displayNode));
            if (EnumUtils.anyMatch(displayNode.getContentType(), ContentType.APPLICATION, ContentType.UNKNOWN, 
                    ContentType.ARCHIVE, ContentType.AUDIO, ContentType.DOCUMENT, 
                    ContentType.IMAGE, ContentType.RECOVERY, ContentType.VIDEO)) {
                totalBinaryNodes++;
            }
        }

        /* Enable universal actions */
        universalActionGroup.setVisible(true);
        // The single-row group is hidden on every call so that data from an earlier selection is
        // never offered. It is shown again only when exactly one node is selected.
        singleRowActionGroup.setVisible(false);

        if (displayNodes.size() == 1) {
            Node displayNode = displayNodes.iterator().next();
            String replyBody = null;
            // When several processed contents have the MESSAGE type, the last one read
            // successfully sets the body. A read failure is only logged, and the body keeps its
            // earlier value or stays null, which the reply and forward actions then receive.
            for (ProcessedContent processedContent : displayNode.getProcessedContents()) {
                if (processedContent.getType() == ContentType.MESSAGE) {
                    try {
                        // The Commons IO call without a charset argument decodes the file with the
                        // platform default encoding.
                        replyBody = FileUtils.readFileToString(processedContent.getFile());
                    } catch (IOException ex) {
                        log.info("Failed to open the file for the reply body : " + processedContent.getFile());
                    }
                }
            }

            replyToGroupAction.setData(displayNode);
            replyViaEmailAction.setNode(displayNode);
            replyViaEmailAction.setBody(replyBody);
            forwardViaEmailAction.setNode(displayNode);
            forwardViaEmailAction.setBody(replyBody);
            blockPosterAction.setNode(displayNode);
            singleRowActionGroup.setVisible(true);
            
            copyNzbToClipboardAction.setData(displayNode);
            // The copy action stays in the single-row group but is disabled unless the node's type
            // is in the same binary set used for counting above.
            copyNzbToClipboardAction.setDisabled(EnumUtils.noneMatch(displayNode.getContentType(), ContentType.APPLICATION, ContentType.UNKNOWN, 
                    ContentType.ARCHIVE, ContentType.AUDIO, ContentType.DOCUMENT, 
                    ContentType.IMAGE, ContentType.RECOVERY, ContentType.VIDEO));
        }

        // Joining needs at least two binary rows; a single binary row is handled by
        // copyNzbToClipboardAction instead. The whole node set is stored, so any non-binary nodes
        // selected with them are passed on too.
        if (totalBinaryNodes > 1) {
            joinAndDownloadAction.setData(displayNodes);
            joinAndCopyNzbToClipboardAction.setData(displayNodes);
            multiBinaryActionGroup.setVisible(true);
        } else {
            multiBinaryActionGroup.setVisible(false);
        }
    }

    private void onCreateNewPostActionTriggered(Boolean checked) {
        MessageEditorWidget.open(this);
    }

    /**
     * Works as a toggle. The handler asks the service again on a background thread at click time,
     * instead of relying on the label, and then either unsubscribes or adds a new subscription.
     * The label is not changed here; the event handlers below update it when the service reports
     * the change.
     */
    private void onSubscribeUnsubcribeActionTriggered(Boolean checked) {
        ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
            @Override
            public void run() {
                Subscription s = CoreServicesProviderImpl.get().getNewsgroupService().findSubscription(newsgroupInfo.getName());
                //Unsubscribe
                if (s != null) {
                    CoreServicesProviderImpl.get().getNewsgroupService().unsubscribe(s);
                } else {
                    Subscription newSubscription = new Subscription(newsgroupInfo.getName());
                    CoreServicesProviderImpl.get().getNewsgroupService().addSubscription(newSubscription);
                }
            }
        });
    }

    /**
     * The event bus calls this for every added subscription. Only one whose newsgroup name equals
     * this menu's group changes the label, and the change is posted to the GUI thread because Qt
     * widgets must be updated there.
     */
    @EventSubscriber(eventClass=SubscriptionAddedEvent.class)
    public void onSubscriptionAdded(SubscriptionAddedEvent event) {
        if (event.getSubscription().getNewsgroupName().equals(newsgroupInfo.getName())) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                @Override
                public void run() {
                    subscribeUnsubscribeAction.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "unsubscribe"));
                    subscribeUnsubscribeAction.setIcon(new QPixmap("classpath:icons/icon_unsubscribefromgroup_wordbubbleminussign_16x16.png"));
                }
            });
        }
    }

    /**
     * Mirrors onSubscriptionAdded: a removal for this group switches the action back to subscribe.
     */
    @EventSubscriber(eventClass=SubscriptionRemovedEvent.class)
    public void onSubcriptionRemoved(SubscriptionRemovedEvent event) {
        if (event.getSubscription().getNewsgroupName().equals(newsgroupInfo.getName())) {
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                @Override
                public void run() {
                    subscribeUnsubscribeAction.setText(DisplayMessageService.getString(Bundle.NEWSGROUP, "subscribe"));
                    subscribeUnsubscribeAction.setIcon(new QPixmap("classpath:icons/icon_subscribetogroup_wordbubbleplussign_16x16.png"));
                }
            });
        }
    }
    /**
     * Alternates between expanding and collapsing the whole tree, and flips the flag after each
     * call so the next call does the opposite.
     */
    private void onCollapseExpandThreadAction(Boolean checked) {
        if (allThreadsAreCollapsed) {
            treeView.expandAll();
        } else {
            treeView.collapseAll();
        }
        allThreadsAreCollapsed = !allThreadsAreCollapsed;
    }

    /**
     * Reads back the node set stored by updateWithSelection and does nothing if none was stored.
     * On a background thread it wraps each node in a NodeFileDownloadContent and joins the parts
     * into one SimpleFileDownloadContent. It then requests an indexed-download job with the joined
     * NZB text as bytes and the joined name. Only after the request does it open the download
     * panel on the GUI thread.
     */
    private void onJoinAndDownloadActionTriggered(Boolean checked) {
        final Collection<Node> displayNodes = (Collection<Node>) joinAndDownloadAction.data();
        if (displayNodes != null) {
            ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
                @Override
                public void run() {
                    List contents = new ArrayList<>();
                    for (Node node : displayNodes) {
                        contents.add(new NodeFileDownloadContent(node));
                    }
                    SimpleFileDownloadContent joinedContent = SimpleFileDownloadContent.joinContent(contents);
                    
                    WorkEngineController.getActiveJobService().requestJob(JobType.INDEXED_DOWNLOAD_FILE, 
                            new FileDownloadJobParameters(FileDownloadContentNzbWriter.toNzb(joinedContent).getBytes(), joinedContent.getName()));
                    
                    /* Show the download panel */
                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        @Override
                        public void run() {
                            // The main window is looked up from the tree view, so the panel opens
                            // in the window that holds this thread view.
                            OpenDownloadPanelAction openDownloadPanelAction = new OpenDownloadPanelAction(BrowserMainWindow.getMainWindowOf(treeView));
                            Browser.getInstance().getActionProcessor().processAction(openDownloadPanelAction);
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Performs the same join as onJoinAndDownloadActionTriggered, but places the NZB text on the
     * system clipboard instead of requesting a job. Only the clipboard write is posted to the GUI
     * thread.
     */
    private void onJoinAndCopyNzbToClipboard(Boolean checked) {
        final Collection<Node> displayNodes = (Collection<Node>) joinAndCopyNzbToClipboardAction.data();
        if (displayNodes != null) {
            ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
                @Override
                public void run() {
                    List contents = new ArrayList<>();
                    for (final Node node : displayNodes) {
                        contents.add(new NodeFileDownloadContent(node));
                    }
                    SimpleFileDownloadContent joinedContent = SimpleFileDownloadContent.joinContent(contents);
                    final String nzbContent = FileDownloadContentNzbWriter.toNzb(joinedContent);
                    
                    ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                        @Override
                        public void run() {
                            QApplication.clipboard().setText(nzbContent);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs entirely on the GUI thread. It turns the single node stored by updateWithSelection into
     * an NZB covering that node alone.
     */
    private void onCopyNzbToClipboard(Boolean checked) {
        final Node node = (Node) copyNzbToClipboardAction.data();
        NodeFileDownloadContent singlePartFileDownloadContent = new NodeFileDownloadContent(node);
        
        QApplication.clipboard().setText(FileDownloadContentNzbWriter.toNzb(singlePartFileDownloadContent));
    }
}
