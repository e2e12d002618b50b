/*
 * When triggered, this action opens the message editor as a reply to the Node stored in the
 * action's data(). First it re-attaches that node to a session through the node DAO.
 */
package com.valtanix.browser.desktop.content.action;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.posting.MessageEditorWidget;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;

public class ReplyToGroupAction extends QAction {

	private static final QPixmap REPLY_TO_GROUP_PIXMAP = new QPixmap("classpath:icons/modern/reply16.png");

	private String body;
	private Node node;

	public ReplyToGroupAction(QObject parent) {
		super(parent);
		setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "replyToGroupActionText"));
		setIcon(REPLY_TO_GROUP_PIXMAP);
		triggered.connect(this, "replyToGroup(Boolean)");
	}
	
	public void replyToGroup(Boolean bool) {
		// the current node we have may not be reconnected to a session and we want
		// to make sure it is
		Node reconnectedNode = CoreServicesProviderImpl.get().getNodeDao().reconnect((Node) data());
		// The editor gets the reconnected node returned by the DAO, not the object that was in
		// data().
		MessageEditorWidget.open(this.parentWidget(), reconnectedNode);
	}

	@Override
	protected void disposed() {
		// Undoes the constructor's connection before the Qt object is released.
		triggered.disconnect(this, "replyToGroup(Boolean)");
		super.disposed();
	}
	
	public void setNode(Node node) {
		this.node = node;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
}
