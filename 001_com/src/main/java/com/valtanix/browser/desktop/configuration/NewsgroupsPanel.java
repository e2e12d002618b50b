/*
 * Shows the user's newsgroup subscriptions in a read-only, one-column table and keeps that table
 * in step with the newsgroup service. The constructor only creates the view and model. buildUI
 * must run afterwards: it loads the current subscriptions, configures the view, registers the
 * listener and installs the layout. The inner listener turns subscribe and unsubscribe events into
 * row changes, and it posts each change to the GUI thread. Model data changes mark the owning
 * section dirty, and disposed unregisters the listener.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.newsgroup.SubscribeEvent;
import com.valtanix.browser.newsgroup.Subscription;
import com.valtanix.browser.newsgroup.UnsubscribeEvent;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.List;

import org.apache.log4j.Logger;

public class NewsgroupsPanel extends ConfigurationDisplayComponent {
	private final static Logger log = Logger.getLogger(NewsgroupsPanel.class);
	/**
	 * Kept only so it can be handed to the model.
	 */
	private final ConfigurationWidget config;
	/**
	 * The owning section, whose markDirty slot is connected to the model's dataChanged signal in
	 * buildUI.
	 */
	private final ConfigurationSection section;
	
	private final QTableView subscriptionsTableView;
	private final SubscriptionModel subscriptionsTableModel;
	private final SubscriptionsTableModelUpdateEvent subscriptionsTableModelUpdateEvent;
	
	public NewsgroupsPanel(ConfigurationWidget config, ConfigurationSection section) {
		this.config = config;
		this.section = section;
		
		// The view is parented to this panel, and the model below is parented to the view, so both
		// are owned by the panel's widget tree.
		this.subscriptionsTableView = new QTableView(this);
		this.subscriptionsTableView.setObjectName("subscriptionsTableView");
		this.subscriptionsTableModel = new SubscriptionModel(subscriptionsTableView, config);
		// A single listener instance is held in a field so that disposed unregisters the same
		// object that buildUI registered.
		this.subscriptionsTableModelUpdateEvent = new SubscriptionsTableModelUpdateEvent();
	}
	
	public void buildUI() {
		// Rows are appended in the order the service returns them, but this is not what the user
		// sees, because the view sorts them by column 0 in descending order once sorting is
		// enabled and the model is attached.
		List<Subscription> subscriptions =CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions();
		if(!subscriptions.isEmpty()) {
			for(Subscription subscription : subscriptions) {
				subscriptionsTableModel.appendRow(subscription);
			}
		}
		
		QVBoxLayout vboxLayout= new QVBoxLayout();
		
		// The sort indicator is set before sorting is enabled, so the first sort is descending
		// rather than the default order.
		this.subscriptionsTableView.horizontalHeader().setSortIndicator(0, Qt.SortOrder.DescendingOrder);
		this.subscriptionsTableView.setSortingEnabled(true);
		this.subscriptionsTableView.horizontalHeader().setResizeMode(0, QHeaderView.ResizeMode.Stretch);
		this.subscriptionsTableView.resizeColumnsToContents();
		this.subscriptionsTableView.verticalHeader().setDefaultSectionSize(25); 
		// The table has no row numbers, no grid, only whole-row single selection, and no editing,
		// so it works purely as a list.
		this.subscriptionsTableView.verticalHeader().hide();
		this.subscriptionsTableView.setShowGrid(false);
		this.subscriptionsTableView.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding));
		this.subscriptionsTableView.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		this.subscriptionsTableView.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);
		// The model is attached only after the view is configured; this includes the sorting set
		// above.
		this.subscriptionsTableView.setModel(this.subscriptionsTableModel);
		this.subscriptionsTableView.setEditTriggers(QAbstractItemView.EditTrigger.NoEditTriggers);
		this.subscriptionsTableView.horizontalHeader().setResizeMode(0, QHeaderView.ResizeMode.Stretch);
		this.subscriptionsTableView.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		
		// Registration here is matched by unregistration in disposed, so buildUI must run at most
		// once per panel.
		CoreServicesProviderImpl.get().getNewsgroupService().registerListener(this.subscriptionsTableModelUpdateEvent);

		vboxLayout.addWidget(this.subscriptionsTableView);
		this.setLayout(vboxLayout);
		
		// Edits reported by the model mark the newsgroups section dirty through Qt's string-based
		// slot lookup.
		this.subscriptionsTableModel.dataChanged.connect(section, "markDirty()");
	}
	
	/**
	 * Receives newsgroup service events and changes model rows only on the GUI thread; it ignores
	 * every event type other than subscribe and unsubscribe.
	 */
	public class SubscriptionsTableModelUpdateEvent implements EventListener {
		public void receiveEvent(Event event) {
			if(subscriptionsTableModel != null) {
				if(event instanceof SubscribeEvent) {
					final SubscribeEvent addedEvent = (SubscribeEvent) event;
					
					// The row append is queued instead of done directly, because the Qt model must
					// only be touched on the GUI thread.
					ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
						@Override
						public void run() {
							subscriptionsTableModel.appendRow(addedEvent.getSubscription());
						}
					});
				} else if(event instanceof UnsubscribeEvent) {
					final UnsubscribeEvent removedEvent = (UnsubscribeEvent) event;
					
					ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
						@Override
						public void run() {
							// Finds the row by a linear scan that compares column 0 text with the
							// newsgroup name, and it removes only the first match. For example,
							// with rows "a", "b", "b", unsubscribing "b" removes row 1 and leaves
							// row 2. The break stops the loop after removal, when the indexes have
							// shifted.
							for(int i=0; i<subscriptionsTableModel.rowCount(); i++) {
								if(((String)subscriptionsTableModel.data(i, 0)).equals(removedEvent.getSubscription().getNewsgroupName())) {
									subscriptionsTableModel.removeRow(i);
									break;
								}
							}
						}
					});
				}
			}
		}
	}
	
	@Override
	protected void disposed() {
		super.disposed();
		
		// Stops the service from delivering events to a disposed panel.
		CoreServicesProviderImpl.get().getNewsgroupService().unregisterListener(this.subscriptionsTableModelUpdateEvent);
	}
}
