/*
 * Holds the user's block list as a Qt item model with one item per row, and each item carries a
 * whole BlockListEntry as its data. The constructor registers the model for event bus
 * subscriptions and then fills it from the user configuration service for user id 0. save() maps
 * the localized condition labels in each entry back to fixed stored tokens, drops incomplete
 * entries and overwrites the stored list on a background thread. Entries announced by a
 * BlockListEntriesAddedEvent are appended on the GUI thread between the layout signals, so views
 * connected to layoutChanged redraw.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.event.events.configuration.BlockListEntriesAddedEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QStandardItem;
import com.trolltech.qt.gui.QStandardItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

public class BlockListModel extends QStandardItemModel {

	private static final Logger log = Logger.getLogger(BlockListModel.class);

	/**
	 * These localized labels are what the panel's combo boxes display, and save() compares entry
	 * fields against them, ignoring case, to restore the stored tokens.
	 */
	public static String AUTHOR_CONDITION = DisplayMessageService.getString(
			DisplayMessageService.Bundle.CONFIGURATION, "AuthorCondition");
	public static String SUBJECT_CONDITION = DisplayMessageService.getString(
			DisplayMessageService.Bundle.CONFIGURATION, "SubjectCondition");
	public static String ALL_NEWSGROUPS_CONDITION = DisplayMessageService
			.getString(DisplayMessageService.Bundle.CONFIGURATION,
					"AllNewsgroupsCondition");
	public static String SUBSCRIBED_NEWSGROUPS_CONDITION = DisplayMessageService
			.getString(DisplayMessageService.Bundle.CONFIGURATION,
					"SubscribedNewsgroupsCondition");

	public BlockListModel(QObject parent) {
		// Starts with zero rows and seven columns; appendRow with a single item puts each entry in
		// column 0 of its row.
		super(0, 7, parent);
		// Must run before any event is published so that onBlockListEntriesAdded is subscribed.
		AnnotationProcessor.process(this);
		populate();
	}

	private void populate() {
		List<BlockListEntry> blockList = CoreServicesProviderImpl.get()
				.getUserConfigurationService()
				.getBlockListForUserId(0L);
		if (!blockList.isEmpty()) {
			for (Iterator<BlockListEntry> iterator = blockList.iterator(); iterator
					.hasNext();) {
				BlockListEntry blockListEntry = iterator.next();
				QStandardItem item = new QStandardItem();
				item.setData(blockListEntry);
				appendRow(item);
			}
		}
	}

	/**
	 * Reads the stored list from the service on each call, so it reflects what was last saved and
	 * not the rows currently held in this model.
	 */
	public List<BlockListEntry> getBlockListEntries() {
		return CoreServicesProviderImpl.get().getUserConfigurationService()
				.getBlockListForUserId(0L);
	}

	public void appendEntry(BlockListEntry blockListEntry) {
		QStandardItem rowItem = new QStandardItem();
		rowItem.setData(blockListEntry);

		this.appendRow(rowItem);
	}

	/**
	 * For TextAlignmentRole, column 0 is centered vertically and column 1 both ways; every other
	 * role, and alignment for other columns, falls through to the BlockListEntry stored on the
	 * row's item, looked up by row only.
	 */
	public Object data(QModelIndex index, int role) {
		if (role == Qt.ItemDataRole.TextAlignmentRole) {
			switch (index.column()) {
			case 0:
				return Qt.AlignmentFlag.AlignVCenter.value();
			case 1:
				return Qt.AlignmentFlag.AlignCenter.value();
			}
		}

		return item(index.row()).data();
	}

	public void save() {

		final List<BlockListEntry> blockList = new ArrayList<BlockListEntry>();
		for (int i = 0; i < rowCount(); i++) {
			// Entries are modified in place, so after save the model's own items also hold the
			// stored tokens instead of the localized labels.
			BlockListEntry entry = (BlockListEntry) item(i).data();

			// transform
			// - All Newsgroups => [ALL NEWSGROUPS]
			// - Subscribed Newsgroups => [SUBSCRIBED NEWSGROUPS]
			if (entry.getNewsgroupName().equalsIgnoreCase(
					ALL_NEWSGROUPS_CONDITION)) {
				entry.setNewsgroupName("[ALL NEWSGROUPS]");
			} else if (entry.getNewsgroupName().equalsIgnoreCase(
					SUBSCRIBED_NEWSGROUPS_CONDITION)) {
				entry.setNewsgroupName("[SUBSCRIBED NEWSGROUPS]");
			}

			// transform
			// - AUTHOR_CONDITION => AUTHOR
			// - SUBJECT_CONDITION => SUBJECT
			if (entry.getAuthorOrSubject().equalsIgnoreCase(AUTHOR_CONDITION)) {
				entry.setAuthorOrSubject("AUTHOR");
			} else if (entry.getAuthorOrSubject().equalsIgnoreCase(
					SUBJECT_CONDITION)) {
				entry.setAuthorOrSubject("SUBJECT");
			}

			// Example: an entry with a blank keyword is left out of the saved list but stays as a
			// row in this model.
			if (StringUtils.isNotBlank(entry.getAuthorOrSubject())
					&& StringUtils.isNotBlank(entry.getNewsgroupName())
					&& StringUtils.isNotBlank(entry.getKeyword()))
				blockList.add(entry);
		}

		// Overwrite block list for user
		ThreadUtils.invokeLaterOnBackgroundThread(log, new Runnable() {
			@Override
			public void run() {
				CoreServicesProviderImpl
						.get()
						.getUserConfigurationService()
						.overwriteBlockListForUserId(blockList, 0L);
			}
		});
	}

	@EventSubscriber(eventClass = BlockListEntriesAddedEvent.class)
	public void onBlockListEntriesAdded(
			final BlockListEntriesAddedEvent blockListEntriesAddedEvent) {
		log.info("Received block list entries event");
		// The model is changed only on the GUI thread; emitting layoutAboutToBeChanged before the
		// appends and layoutChanged after them makes a connected BlockListPanel redraw once for
		// the whole batch.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			@Override
			public void run() {
				layoutAboutToBeChanged.emit();
				for (BlockListEntry entry : blockListEntriesAddedEvent
						.getBlockListEntries()) {
					appendEntry(entry);
				}
				layoutChanged.emit();
			}
		});
	}

}
