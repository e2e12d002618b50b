/*
 * When triggered, this action reads a collection of Content from the action's data() and asks in a
 * window-modal Yes/No box whether to block every listed author. On Yes it emits
 * blockPostersRequested with that same collection, and listeners do the actual blocking. The
 * caller must store a Collection<Content> as the action's data before it fires. The constructor
 * wires triggered to blockPoster, and disposed removes that wiring.
 */
package com.valtanix.browser.desktop.content.action;

import com.valtanix.browser.content.Content;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public class BlockMultiplePostersAction extends QAction {

	/**
	 * Carries the collection as read from data() when the user accepts.
	 */
	public final QSignalEmitter.Signal1<Collection<Content>> blockPostersRequested = new QSignalEmitter.Signal1<Collection<Content>>();

	private static final QPixmap BLOCK_POSTER_PIXMAP = new QPixmap("classpath:icons/icon_block_poster_16x16.png");
	
	public BlockMultiplePostersAction(QObject parent) {
		super(parent);
		setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPosters"));
		setIcon(BLOCK_POSTER_PIXMAP);
		triggered.connect(this, "blockPoster(Boolean)");
	}

	@SuppressWarnings("unchecked")
	private void blockPoster(Boolean checked) {
		// check if the user wants to really block them all
		Collection<String> authorNames = CollectionUtils.collect((Collection<Content>) data(), new Transformer(){
			// Maps each Content to its author, so an author with several items appears once per
			// item in the message.
			public Object transform(Object input) {
				return ((Content) input).getAuthor();
			}});
		final String messageBoxTitle = DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPoster");
		// Authors are joined with ", ", so two items by a and b read "a, b".
		final String messageBoxMessage = DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "blockPosterMessage", StringUtils.join(authorNames, ", "));
		final QMessageBox messageBox = new QMessageBox(QMessageBox.Icon.Question, messageBoxTitle, messageBoxMessage);
		
		final QPushButton no = messageBox.addButton(QMessageBox.StandardButton.No);
		final QPushButton yes = messageBox.addButton(QMessageBox.StandardButton.Yes);
		messageBox.addButton(no, QMessageBox.ButtonRole.NoRole);
		messageBox.addButton(yes,QMessageBox.ButtonRole.YesRole);
		
		// No is the default, so pressing Enter does not block anyone.
		messageBox.setDefaultButton(no);
		messageBox.setWindowModality(Qt.WindowModality.WindowModal);

		// Connected only around exec, so acceptance of this box alone triggers the emit.
		messageBox.accepted.connect(this, "blockPosterMsgBoxAccepted()");

		// exec blocks until the box closes, and accepted fires inside it, so the signal is emitted
		// before exec returns.
		messageBox.exec();

		messageBox.accepted.disconnect(this, "blockPosterMsgBoxAccepted()");
	}

	@Override
	protected void disposed() {
		triggered.disconnect(this, "blockPoster(Boolean)");
		super.disposed();
	}

	@SuppressWarnings("unchecked")
	private void blockPosterMsgBoxAccepted() {
		Collection<Content> contents = (Collection<Content>) data();
		blockPostersRequested.emit(contents);
	}

}
