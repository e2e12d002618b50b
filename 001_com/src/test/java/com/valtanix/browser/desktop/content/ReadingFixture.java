package com.valtanix.browser.desktop.content;

import static org.junit.Assert.assertTrue;

import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.BrowserTabWidget;
import com.valtanix.testsupport.YencEncoder;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QShowEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocketFactory;


/**
 * Reading jobs behind the licence gate: the main window (BehindTheGate), a group list update, raw
 * TLS posts with the headers a fixture needs, and a group opened in a thread view tab.
 */
public final class ReadingFixture {

	public static final String TEXT = "alt.mimo.test";
	public static final String BINARIES = "alt.binaries.mimo.test";
	/** Makes this run's subjects and posters unique. */
	public static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static BrowserMainWindow window;

	private ReadingFixture() {
	}

	/** The main window behind the gate, after a GROUPLIST_UPDATE job. */
	public static BrowserMainWindow start() throws Exception {
		if (window == null) {
			window = BehindTheGate.start();
			MimoTestEngine.run(JobType.GROUPLIST_UPDATE, null, 90);
		}
		return window;
	}

	/** Posts one article over TLS; headers are "Name: value" lines without the line ends. */
	public static void post(String group, byte[] body, String... headers) throws Exception {
		Socket socket = SSLSocketFactory.getDefault().createSocket("localhost", 563);
		try {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String[] expect = { "20", "381", "281", "340", "240" };
			ByteArrayOutputStream article = new ByteArrayOutputStream();
			StringBuilder head = new StringBuilder("Newsgroups: " + group + "\r\n");
			for (String header : headers) {
				head.append(header).append("\r\n");
			}
			article.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
			boolean lineStart = true;
			for (byte b : body) {
				if (lineStart && b == '.') {
					article.write('.');
				}
				article.write(b);
				lineStart = b == '\n';
			}
			article.write(((lineStart ? "" : "\r\n") + ".\r\n").getBytes("ISO-8859-1"));
			Object[] sends = { null, "AUTHINFO USER mimo\r\n", "AUTHINFO PASS mimo-test\r\n", "POST\r\n", article.toByteArray() };
			for (int i = 0; i < sends.length; i++) {
				if (sends[i] != null) {
					out.write(sends[i] instanceof String ? ((String) sends[i]).getBytes("ISO-8859-1") : (byte[]) sends[i]);
					out.flush();
				}
				String reply = readLine(in);
				assertTrue(reply, reply.startsWith(expect[i]));
			}
		} finally {
			socket.close();
		}
	}

	private static String readLine(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Posts a yEnc file in parts with subjects "prefix [file/files] - "name" yEnc (k/n)". */
	public static void postYenc(String from, String prefix, int file, int files, String name, byte[] data, int partSize) throws Exception {
		List<byte[]> parts = YencEncoder.encode(name, data, partSize);
		for (int k = 1; k <= parts.size(); k++) {
			post(BINARIES, parts.get(k - 1), "From: " + from, "Subject: " + prefix + " [" + file + "/" + files + "] - \"" + name
					+ "\" yEnc (" + k + "/" + parts.size() + ")", "Message-ID: <" + name + "." + k + "." + RUN + "@mimo.test>");
		}
	}

	public static BrowserTabWidget tabs(BrowserMainWindow w) {
		return w.getMainTabComponent().getTabWidget();
	}

	public static Object currentBody(BrowserMainWindow w) {
		return ((BrowserTabPanel) tabs(w).currentWidget()).getBodyComponent();
	}

	/** Opens the group (OpenNewsgroupAction: a new tab, or its open tab), waits for that tab, then for a row of this run. */
	public static ContentThreadPanelWidget openGroup(final String group) throws Exception {
		Browser.getInstance().getActionProcessor().processAction(new OpenNewsgroupAction(window, group));
		assertTrue(BehindTheGate.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				Object body = currentBody(window);
				return body instanceof ContentThreadPanelWidget && group.equals(((ContentThreadPanelWidget) body).getNewsgroup());
			}
		}));
		final ContentThreadPanelWidget panel = (ContentThreadPanelWidget) currentBody(window);
		assertTrue("no rows of run " + RUN, BehindTheGate.waitFor(90, new Callable<Boolean>() {
			public Boolean call() {
				return !rows(model(panel), RUN).isEmpty();
			}
		}));
		return panel;
	}

	public static ContentDisplayModel model(ContentThreadPanelWidget panel) {
		return (ContentDisplayModel) panel.getContentModel();
	}

	/** The top-level rows (column 0) whose subject or poster contains the text, in model order. */
	public static List<QModelIndex> rows(QAbstractItemModel model, String text) {
		List<QModelIndex> found = new ArrayList<QModelIndex>();
		for (int row = 0; row < model.rowCount(null); row++) {
			QModelIndex index = model.index(row, 0, null);
			Object subject = model.index(row, 2, null).data();
			Object poster = model.index(row, 5, null).data();
			if (subject != null && subject.toString().contains(text) || poster != null && poster.toString().contains(text)) {
				found.add(index);
			}
		}
		return found;
	}

	/** The user: answers the next message box shown with the button of that text (e.g. "Yes"). */
	public static void answerNextBox(final String buttonText) {
		QApplication.instance().installEventFilter(new QObject() {
			private boolean answered;

			@Override
			public boolean eventFilter(QObject watched, QEvent event) {
				if (!answered && watched instanceof QMessageBox && event instanceof QShowEvent) {
					for (QObject child : watched.children()) {
						if (child instanceof QPushButton && buttonText.equals(((QPushButton) child).text())) {
							((QMessageBox) watched).setDefaultButton((QPushButton) child);
							answered = true;
						}
					}
				}
				return false;
			}
		});
	}

	/** Clicks the row in the thread view's tree, which loads it into the preview. */
	public static void click(ContentThreadPanelWidget panel, QModelIndex index) throws Exception {
		com.trolltech.qt.gui.QTreeView tree = BehindTheGate.field(panel, "treeView");
		tree.clicked.emit(index);
	}

	/** The HTML a web view of the preview was given. */
	public static String html(Object contentPaneView, String webView) throws Exception {
		return BehindTheGate.field(BehindTheGate.field(contentPaneView, webView), "html");
	}

	/** Standard output is copied here too (QDesktopServices.openUrl prints "open url: ..."). */
	public static final StringBuffer out = new StringBuffer();

	static {
		final java.io.PrintStream original = System.out;
		System.setOut(new java.io.PrintStream(new OutputStream() {
			public void write(int b) {
				original.write(b);
				out.append((char) b);
			}
		}, true));
	}

	/** Waits for a top-level row whose subject or poster contains the text. */
	public static QModelIndex row(final ContentThreadPanelWidget panel, final String text) throws Exception {
		if (!BehindTheGate.waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return !rows(model(panel), text).isEmpty();
			}
		})) {
			StringBuilder all = new StringBuilder();
			for (QModelIndex index : rows(model(panel), "")) {
				all.append('\n').append(index.model().index(index.row(), 2, null).data()).append(" | ").append(index.model().index(index.row(), 5, null).data());
			}
			throw new AssertionError("no row " + text + " in" + all);
		}
		return rows(model(panel), text).get(0);
	}
}
