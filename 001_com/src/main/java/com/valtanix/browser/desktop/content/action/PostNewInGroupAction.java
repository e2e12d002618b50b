/*
 * When triggered, this action opens the message editor for a new post, with the action's parent
 * widget as the owner.
 */
package com.valtanix.browser.desktop.content.action;

import com.valtanix.browser.desktop.posting.MessageEditorWidget;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QPixmap;

public class PostNewInGroupAction extends QAction {

	private static final QPixmap POST_NEW_PIXMAP = new QPixmap("classpath:icons/modern/new_post25.png");
	
	public PostNewInGroupAction(QObject parent) {
		super(parent);
		setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "createNewPost"));
		setIcon(POST_NEW_PIXMAP);
		// The triggered signal's checked flag is not passed on, since postNew takes no arguments.
		triggered.connect(this, "postNew()");
	}
	
	public void postNew() {
		MessageEditorWidget.open(parentWidget());
	}
}
