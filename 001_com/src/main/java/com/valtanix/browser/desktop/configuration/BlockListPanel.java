/*
 * Shows the block list as an editable stack of row frames inside a scroll area, one per model row.
 * Each row lets the user set a keyword, choose author or subject, and pick a newsgroup condition
 * or type a newsgroup name. The model is the store between redraws: before adding a row, removing
 * a row or saving, the panel clears the model and refills it from the entries read back out of the
 * on-screen rows, then drawRows rebuilds every row from the model. Edits in any row mark the
 * owning section dirty, so the section's validateAndSave reaches save(). A layoutChanged signal
 * from the model, such as after entries arrive by event, redraws the rows and scrolls to the last
 * one.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QToolButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BlockListPanel extends ConfigurationDisplayComponent implements
		SignalManager {
	private static final Logger log = Logger.getLogger(BlockListPanel.class);

	private final ConfigurationSection section;
	private final BlockListModel blockListModel;
	/**
	 * The row frames currently shown, in model order; drawRows refills it, and
	 * updateModelFromScreen reads the entries back out of it.
	 */
	private final List<BlockListEntryRow> visualRowList;
	private final QScrollArea rowArea;

	public BlockListPanel(ConfigurationWidget parent,
			ConfigurationSection section) {
		this.section = section;
		blockListModel = new BlockListModel(this);
		rowArea = new QScrollArea();
		visualRowList = new ArrayList<BlockListPanel.BlockListEntryRow>();
		buildUI();
		connectSignals();
	}

	@Override
	public void connectSignals() {
		blockListModel.layoutChanged.connect(this,
				"blockListModelLayoutChanged()");
	}

	@Override
	public void disconnectSignals() {
		blockListModel.layoutChanged.disconnect(this,
				"blockListModelLayoutChanged()");
	}

	@Override
	protected void disposed() {
		disconnectSignals();
		super.disposed();
	}

	/**
	 * One editable block condition; the index it was built with is what its remove signal reports,
	 * so that index is only meaningful until the next drawRows.
	 */
	private class BlockListEntryRow extends QFrame {
		private BlockListEntry entry;
		private BrowserLineEdit keywordLine;
		private QComboBox authorOrSubjectBox;
		private QComboBox newsgroupBox;
		private QToolButton removeRecordButton;
		private final int listNum;

		public QSignalEmitter.Signal1<Integer> removeSignal = new QSignalEmitter.Signal1<Integer>();
		public QSignalEmitter.Signal0 dataChanged = new QSignalEmitter.Signal0();

		private void dataChanged() {
			dataChanged.emit();
		}

		/**
		 * Reports this row's own index; the panel connects this signal to removeRow.
		 */
		private void removeRecordClicked(Boolean clicked) {
			removeSignal.emit(listNum);
		}

		public BlockListEntryRow(int newsgroupListNum) {
			this.listNum = newsgroupListNum;

			// Minimum and maximum are both five text lines high, so rows keep a fixed height
			// inside the scroll container.
			setMinimumHeight(fontMetrics().height() * 5);
			setMaximumHeight(fontMetrics().height() * 5);

			QGridLayout layout = new QGridLayout();

			QLabel messagesContainingLabel = new QLabel(
					DisplayMessageService.getString(
							DisplayMessageService.Bundle.CONFIGURATION,
							"BlockMessagesContaining"));

			keywordLine = new BrowserLineEdit();
			keywordLine.textChanged.connect(this, "dataChanged()");

			QLabel asTheLabel = new QLabel(DisplayMessageService.getString(
					DisplayMessageService.Bundle.CONFIGURATION, "asThe"));

			authorOrSubjectBox = new QComboBox();
			authorOrSubjectBox.addItem(BlockListModel.AUTHOR_CONDITION);
			authorOrSubjectBox.addItem(BlockListModel.SUBJECT_CONDITION);
			authorOrSubjectBox.currentIndexChanged.connect(this,
					"dataChanged()");

			QLabel inLabel = new QLabel(DisplayMessageService.getString(
					DisplayMessageService.Bundle.CONFIGURATION, "in"));

			newsgroupBox = new QComboBox();
			newsgroupBox.setEditable(true);
			newsgroupBox.addItem(BlockListModel.ALL_NEWSGROUPS_CONDITION);
			newsgroupBox.addItem(BlockListModel.SUBSCRIBED_NEWSGROUPS_CONDITION);
			newsgroupBox.currentIndexChanged.connect(this, "dataChanged()");

			authorOrSubjectBox.currentStringChanged.connect(this,
					"dataChanged()");
			// Typing a newsgroup name marks the section dirty directly instead of going through
			// this row's dataChanged signal.
			newsgroupBox.editTextChanged.connect(this,
					"newsgroupBoxTextChanged(String)");

			removeRecordButton = new QToolButton();
			removeRecordButton.setIcon(new QIcon(
					"classpath:icons/icon_closetab_xgrey_16x16.png"));
			removeRecordButton.setSizePolicy(
					QSizePolicy.Policy.Expanding,
					QSizePolicy.Policy.MinimumExpanding);
			removeRecordButton.clicked.connect(this,
					"removeRecordClicked(Boolean)");

			// Shows the 1-based position, for example listNum 0 is labelled "1.".
			layout.addWidget(new QLabel(String.valueOf(listNum + 1) + "."), 0,
					0, 1, 1);
			layout.addWidget(messagesContainingLabel, 0, 1, 1, 1);
			layout.addWidget(keywordLine, 0, 2, 1, 3);
			layout.addWidget(asTheLabel, 1, 1, 1, 1);
			layout.addWidget(authorOrSubjectBox, 1, 2, 1, 1);
			layout.addWidget(inLabel, 1, 3, 1, 1);
			layout.addWidget(newsgroupBox, 1, 4, 1, 1);
			// The remove button spans both grid rows in column 5.
			layout.addWidget(removeRecordButton, 0, 5, 2, 1);

			this.setLayout(layout);
		}

		private void newsgroupBoxTextChanged(String text) {
			section.markDirty();
		}

		/**
		 * Precondition: the entry's newsgroup name and author-or-subject are non-null, because
		 * equalsIgnoreCase is called on both. "[ALL NEWSGROUPS]" or an empty name selects index 0,
		 * and "[SUBSCRIBED NEWSGROUPS]" selects index 1. Any other name is inserted at the front
		 * and selected. "AUTHOR" selects index 0; any other value, including "SUBJECT", selects
		 * index 1.
		 */
		public void setEntry(BlockListEntry entry) {
			this.entry = entry;
			keywordLine.setText(entry.getKeyword());

			// USE ALL NEWSGROUPS if no data
			if (entry.getNewsgroupName().equalsIgnoreCase(
					"[ALL NEWSGROUPS]") ||
					entry.getNewsgroupName().equals("")) {
				newsgroupBox.setCurrentIndex(0);
			} else if (entry.getNewsgroupName().equalsIgnoreCase(
					"[SUBSCRIBED NEWSGROUPS]")) {
				newsgroupBox.setCurrentIndex(1);
			} else {
				newsgroupBox.insertItem(0, entry.getNewsgroupName());
				newsgroupBox.setCurrentIndex(0);
			}

			if (entry.getAuthorOrSubject().equalsIgnoreCase("AUTHOR")) {
				authorOrSubjectBox.setCurrentIndex(0);
			} else {
				authorOrSubjectBox.setCurrentIndex(1);
			}
		}

		/**
		 * Writes the widget values into the same entry object and returns it; the combo texts are
		 * localized labels or a typed name, and BlockListModel.save maps the labels back to
		 * tokens.
		 */
		public BlockListEntry getEntry() {
			entry.setKeyword(keywordLine.text());
			entry.setNewsgroupName(newsgroupBox.currentText());
			entry.setAuthorOrSubject(authorOrSubjectBox.currentText());
			return entry;
		}
	}

	/**
	 * Screen edits are pushed into the model first because drawRows rebuilds every row from the
	 * model; without this, typing in the existing rows would be lost.
	 */
	private void addBlankRow(Boolean clicked) {
		updateModelFromScreen();
		// A blank entry; if it is left unfilled, BlockListModel.save drops it from the stored
		// list.
		blockListModel.appendEntry(new BlockListEntry());
		drawRows(true);
	}

	private void removeRow(int row) {
		updateModelFromScreen();
		section.markDirty();
		// The index from the row matches the model row because the model was just refilled from
		// visualRowList in the same order.
		blockListModel.removeRow(row);
		// The redraw is queued instead of run inline, so the row whose button emitted the remove
		// signal is not replaced while its click is still being handled.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			@Override
			public void run() {
				drawRows(false);
			}

		});
	}

	/**
	 * Clears every model row and re-adds the entries from the visible rows in order, so the model
	 * order equals the on-screen order.
	 */
	private void updateModelFromScreen() {
		blockListModel.clear();
		for (BlockListEntryRow row : visualRowList) {
			blockListModel.appendEntry(row.getEntry());
		}
	}

	/**
	 * Builds a new container and new rows on each call, and setWidget swaps out the old container.
	 * With an empty model, row stays null and no scrolling happens.
	 */
	private void drawRows(boolean goToLast) {
		visualRowList.clear();

		QFrame container = new QFrame();
		QVBoxLayout layout = new QVBoxLayout();
		container.setLayout(layout);

		BlockListEntryRow row = null;
		for (int i = 0; i < blockListModel.rowCount(); i++) {
			row = new BlockListEntryRow(i);

			// The cast relies on BlockListModel.data returning the row's stored entry for any role
			// other than text alignment.
			row.setEntry((BlockListEntry) blockListModel.data(i, 0));
			layout.addWidget(row);
			row.removeSignal.connect(this, "removeRow(int)");
			// Any edit inside this row marks the owning section dirty.
			row.dataChanged.connect(section, "markDirty()");

			visualRowList.add(row);
		}

		rowArea.setWidget(container);

		// move scrollbar to last row
		if (goToLast && row != null) {
			rowArea.ensureWidgetVisible(row);
		}
	}

	public void buildUI() {
		QVBoxLayout layout = new QVBoxLayout();
		this.setLayout(layout);

		QFrame buttonBar = new QFrame();
		QHBoxLayout buttonBarLayout = new QHBoxLayout();
		buttonBar.setLayout(buttonBarLayout);

		QToolButton addNewsgroupButton = new QToolButton();
		addNewsgroupButton.setIcon(new QIcon(
				"classpath:icons/icon_plus_gray_16x16.png"));
		addNewsgroupButton
				.setText(DisplayMessageService.getString(
						DisplayMessageService.Bundle.CONFIGURATION,
						"AddCondition"));
		addNewsgroupButton.setToolButtonStyle(Qt.ToolButtonStyle.ToolButtonTextBesideIcon);
		addNewsgroupButton.clicked.connect(this, "addBlankRow(Boolean)");
		buttonBarLayout.addWidget(addNewsgroupButton);

		buttonBarLayout.addStretch();
		layout.addWidget(buttonBar);

		layout.addWidget(rowArea);

		// Draws the initial rows without scrolling.
		drawRows(false);
	}

	public void save() {
		List<String> newsgroupNamesList = new ArrayList<String>();

		String newsgroupName = "";
		for (BlockListEntry entry : blockListModel.getBlockListEntries()) {
			newsgroupName = entry.getNewsgroupName();

			if (!newsgroupNamesList.contains(newsgroupName)) {
				newsgroupNamesList.add(newsgroupName);
			}
		}

		// Edits exist only in the row widgets until this copy, so the model's save sees the
		// on-screen values.
		updateModelFromScreen();
		blockListModel.save();
	}

	/**
	 * Reached through the model's layoutChanged signal, for example after entries are added by
	 * event, and scrolls to the last row.
	 */
	private void blockListModelLayoutChanged() {
		drawRows(true);
	}
}
