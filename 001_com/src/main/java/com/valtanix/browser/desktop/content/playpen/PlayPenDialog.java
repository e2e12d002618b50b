/*
 * A non-modal dialog that lists nodes of the group "alt.test.z" in a table backed by PlayPenModel.
 * A button builds a synthetic image node with one element and saves it through the node DAO. The
 * model counts its top-level rows only once, so nodes saved here do not appear as new rows in the
 * table that is already open.
 */
package com.valtanix.browser.desktop.content.playpen;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Date;

public class PlayPenDialog extends QDialog {

	QTableView treeView;
	QPushButton addNodeButton;
	
	public PlayPenDialog() { 

		QLabel label = new QLabel("Hi there", this);
		
		setLayout(new QVBoxLayout(this));
		layout().addWidget(label);
		
		addNodeButton = new QPushButton("Eat Me", this);
		layout().addWidget(addNodeButton);
		addNodeButton.clicked.connect(this, "addNewNode()");
		
		treeView = new QTableView(this);
		treeView.setShowGrid(false);
		treeView.setAlternatingRowColors(true);
		// The row-number header is disabled and hidden, so only the model's columns show.
		treeView.verticalHeader().setDisabled(true);
		treeView.verticalHeader().hide();
		
		// Parented to the dialog, so the model is released along with it.
		PlayPenModel model = new PlayPenModel(this, "alt.test.z");
		treeView.setModel(model);

		layout().addWidget(treeView);
		setModal(false);
	}
	
	public void addNewNode() {
		// The current time in milliseconds makes the subject text differ between clicks that fall
		// in different milliseconds.
		Node node = new Node("Subject " + System.currentTimeMillis(), new Date(), ContentType.IMAGE, "mimo.test", "ThisIsASubjectLine" + System.currentTimeMillis(), "me", null, (long) 500, (long) 1);
		Element element = new Element(node, "element " + System.currentTimeMillis(), (long) 0);
		// The counters describe a node expecting one element and 500 bytes, with no children or
		// unread children.
		element.setNumberOfAvailableArticles((long) 0);
		node.addElement(element);
		node.setExpectedSize((long) 500);
		node.setNumberOfChildren(0);
		node.setNumberOfUnreadChildren(0);
		node.setNumberOfExpectedElements((long) 1);
		CoreServicesProviderImpl.get().getNodeDao().save(node);
	}
	
	@Override
	protected void disposed() {
		addNodeButton.clicked.disconnect(this, "addNewNode()");
		super.disposed();
	}
	
}
