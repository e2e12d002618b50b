/*
 * Drives the message editor end to end on a running desktop. The class setup posts a question to
 * the TEXT group, starts the reading fixture, and installs an application-wide event filter that
 * records every object receiving a show event. Tests find the windows they opened through
 * lastShown and reach private widgets by name through field. The methods run in name order, so the
 * a_ test, which expects the configuration window when no identity exists, runs before b_ saves an
 * identity, posts, replies from the preview and reads the quoted reply back.
 */
package com.valtanix.browser.desktop.posting;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.RUN;
import static com.valtanix.browser.desktop.content.ReadingFixture.TEXT;
import static com.valtanix.browser.desktop.content.ReadingFixture.html;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.configuration.ConfigurationWindow;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.content.ContentDisplayModel;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.content.ReadingFixture;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QToolButton;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The message editor: without an identity the Identity section; a new post and a quoted reply posted and read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageEditorTest {

	/**
	 * Every object that got a QShowEvent, in arrival order; a copy-on-write list, so a scan in
	 * lastShown works on a snapshot even while the filter appends.
	 */
	static final List<QObject> shown = new CopyOnWriteArrayList<QObject>();

	@BeforeClass
	public static void start() throws Exception {
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		// Posts the question the b_ test replies to. RUN makes subject, body and Message-ID unique
		// per run, so rows left in the group by earlier runs are not matched.
		ReadingFixture.post(TEXT, ("question of run " + RUN + "\r\n").getBytes("ISO-8859-1"), "From: Quinn <q." + RUN + "@mimo.test>",
				"Subject: question " + RUN, "Message-ID: <me1." + RUN + "@mimo.test>");
		ReadingFixture.start();
		// Installed on the application instance, so it sees show events of every object, including
		// windows opened by code the tests hold no reference to.
		QApplication.instance().installEventFilter(new QObject() {
			@Override
			public boolean eventFilter(QObject watched, QEvent event) {
				if (event instanceof QShowEvent) {
					shown.add(watched);
				}
				// Returning false lets every event go on to its target; the filter only records.
				return false;
			}
		});
	}

	/**
	 * Walks the record backwards so the most recently shown instance of the type wins, and gives
	 * null if none was shown; for example [editor1, config, editor2] yields editor2 for
	 * MessageEditorWidget.
	 */
	static <T> T lastShown(Class<T> type) {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i))) {
				return type.cast(shown.get(i));
			}
		}
		return null;
	}

	/** Clicks Post and waits for the editor to close after the POST job succeeded. */
	static void post(final MessageEditorWidget editor) throws Exception {
		((QToolButton) field(editor, "postButton")).click();
		// Polls until the editor is no longer visible; since it closes only after the job
		// succeeded, a failed post makes this assertion fail.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return !editor.isVisible();
			}
		}));
	}

	@Test
	public void a_withoutAnIdentityTheIdentitySectionOpens() throws Exception {
		// No identity is saved yet, because b_ runs later, so opening a new post is expected to
		// show the configuration window rather than an editor.
		MessageEditorWidget.open(null);
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return lastShown(ConfigurationWindow.class) != null;
			}
		}));
		// The window must open on the identities section, and no editor may have been shown at
		// all.
		assertEquals(SectionIdentifier.IDENTITIES, lastShown(ConfigurationWindow.class).getCurrentSection());
		assertEquals(null, lastShown(MessageEditorWidget.class));
		lastShown(ConfigurationWindow.class).close();
	}

	@Test
	public void b_newPostAndQuotedReplyArePostedAndReadBack() throws Exception {
		// Gives the primary configuration a user name and an e-mail carrying RUN, and saves it, so
		// the next open finds an identity and the From line can be checked.
		UserConfiguration uc = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
		uc.setUserName("Ed Itor");
		uc.setUserEmail("editor." + RUN + "@mimo.test");
		CoreServicesProviderImpl.get().getUserConfigurationService().saveUserConfiguration(uc);

		// a new post to the group, from the main window
		ReadingFixture.start().activateWindow();
		MessageEditorWidget.open(null);
		// open returns nothing to hold, so the new editor is taken from the show record.
		MessageEditorWidget editor = lastShown(MessageEditorWidget.class);
		assertTrue(((BrowserLineEdit) field(editor, "fromLine")).text().contains("editor." + RUN + "@mimo.test"));
		((QComboBox) field(editor, "groupBox")).setEditText(TEXT);
		((BrowserLineEdit) field(editor, "subjectLine")).setPlainText("new post " + RUN);
		((QTextEdit) field(editor, "messageEditor")).setPlainText("the body of run " + RUN);
		post(editor);

		// a reply to the question from the preview
		final ContentThreadPanelWidget panel = ReadingFixture.openGroup(TEXT);
		ReadingFixture.row(panel, "new post " + RUN);
		final Object view = field(panel, "contentPaneView");
		ReadingFixture.click(panel, ReadingFixture.row(panel, "question " + RUN));
		// The reply-to-group action carries the node it acts on as its data; waiting until that
		// node is the question makes sure the trigger below replies to it.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object node = ((QAction) field(view, "replyToGroupAction")).data();
				return node != null && ((Node) node).getDisplaySubject().equals("question " + RUN);
			}
		}));
		ReadingFixture.start().activateWindow();
		((QAction) field(view, "replyToGroupAction")).trigger();
		MessageEditorWidget reply = lastShown(MessageEditorWidget.class);
		// The reply must be a newly shown editor, not the one already posted.
		assertTrue(reply != editor);
		assertEquals(TEXT, ((QComboBox) field(reply, "groupBox")).currentText());
		assertTrue(((BrowserLineEdit) field(reply, "subjectLine")).text().contains("question " + RUN));
		String quoted = ((QTextEdit) field(reply, "messageEditor")).toPlainText();
		assertTrue(quoted, quoted.contains("> question of run " + RUN));
		post(reply);

		// read back: the tab's "get newest" fetch shows the reply (under the question when threaded), quoting it
		final ContentThreadPanelWidget again = panel;
		((QPushButton) field(again, "getNewestButton")).click();
		final ContentDisplayModel model = ReadingFixture.model(again);
		// One-element array, so the anonymous Callable can hand the found index out.
		final QModelIndex[] replyRow = new QModelIndex[1];
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				QModelIndex question = ReadingFixture.row(again, "question " + RUN);
				// Threaded, the reply is the only child of the question row; otherwise it is a
				// top-level row matching the question text whose subject column (2) is not exactly
				// the question subject.
				if (model.rowCount(question) == 1) {
					replyRow[0] = model.index(0, 0, question);
				} else {
					for (QModelIndex row : ReadingFixture.rows(model, "question " + RUN)) {
						if (!("question " + RUN).equals(model.index(row.row(), 2, null).data())) {
							replyRow[0] = row;
						}
					}
				}
				return replyRow[0] != null;
			}
		}));
		// Only logged: parent() is null for a top-level row, so this tells which layout the fetch
		// produced without failing either way.
		System.out.println("reply threaded under the question: " + (replyRow[0].parent() != null));
		QModelIndex child = replyRow[0];
		final Object againView = field(again, "contentPaneView");
		ReadingFixture.click(again, child);
		// The quote is checked in the rendered HTML, where > appears escaped as &gt;.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html(againView, "messageWebView").contains("&gt; question of run " + RUN);
			}
		}));
	}
}
