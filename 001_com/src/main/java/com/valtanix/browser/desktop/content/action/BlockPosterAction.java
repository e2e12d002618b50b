/*
 * When triggered, this action builds a BlockListEntry for the poster of the node given through
 * setNode, asks the user to confirm, and on Yes emits blockListEntryCreated with that entry. The
 * blockListEntry field is the state shared between blockPoster and blockPosterMsgBoxAccepted. It
 * holds an entry only while the confirmation box is open. setNode must be called before the action
 * fires, because blockPoster reads the poster and group straight from the node.
 */
package com.valtanix.browser.desktop.content.action;

import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;

public class BlockPosterAction extends QAction {

	private static final QPixmap BLOCK_POSTER_PIXMAP = new QPixmap("classpath:icons/icon_block_poster_16x16.png");
	
	public final QSignalEmitter.Signal1<BlockListEntry> blockListEntryCreated = new QSignalEmitter.Signal1<BlockListEntry>();
	
	private Node node;
	/**
	 * Non-null only between the start of blockPoster and the end of its exec call.
	 */
	private BlockListEntry blockListEntry = null;

	public BlockPosterAction(QObject parent) {
		super(parent);
		setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPosterActionText"));
		setIcon(BLOCK_POSTER_PIXMAP);
		triggered.connect(this, "blockPoster(Boolean)");
	}

	private void blockPoster(Boolean checked) {
		// The entry blocks by author, with the node's poster as the keyword, limited to the node's
		// newsgroup.
		blockListEntry = new BlockListEntry();
		blockListEntry.setAuthorOrSubject("AUTHOR");
		blockListEntry.setKeyword(this.node.getPoster());
		blockListEntry.setNewsgroupName(this.node.getGroupName());

		final String messageBoxTitle = DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPoster");
		final String messageBoxMessage = DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPosterMessage", blockListEntry.getKeyword());
		final QMessageBox messageBox = new QMessageBox(QMessageBox.Icon.Question, messageBoxTitle, messageBoxMessage);
		
		final QPushButton no = messageBox.addButton(QMessageBox.StandardButton.No);
		final QPushButton yes = messageBox.addButton(QMessageBox.StandardButton.Yes);
		messageBox.addButton(no, QMessageBox.ButtonRole.NoRole);
		messageBox.addButton(yes,QMessageBox.ButtonRole.YesRole);
		
		messageBox.setDefaultButton(no);
		messageBox.setWindowModality(Qt.WindowModality.WindowModal);

		// The connection exists only for this exec, so only this box's acceptance emits the entry.
		messageBox.accepted.connect(this, "blockPosterMsgBoxAccepted()");

		messageBox.exec();

		messageBox.accepted.disconnect(this, "blockPosterMsgBoxAccepted()");
		
		// Cleared after the box closes, so the field never keeps the last entry; listeners keep
		// the reference that was emitted to them.
		blockListEntry = null;
	}

	@Override
	protected void disposed() {
		triggered.disconnect(this, "blockPoster(Boolean)");
		super.disposed();
	}

	private void blockPosterMsgBoxAccepted() {
		blockListEntryCreated.emit(blockListEntry);
	}

	public void setNode(Node node) {
		this.node = node;
	}

}
