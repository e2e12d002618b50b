/*
 * Tests the preview pane of the thread view. The class setup posts a text message with a custom
 * header, then the same body followed by a uuencoded PNG, then a two-file yEnc set of a binary
 * file and an NFO file from one poster. Each test opens a group, clicks a row through
 * ReadingFixture.click and polls the HTML that a web view of the preview was given, read by
 * reflection, until the expected text appears. Only then are the details asserted.
 */
package com.valtanix.browser.desktop.contentpane;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.BINARIES;
import static com.valtanix.browser.desktop.content.ReadingFixture.RUN;
import static com.valtanix.browser.desktop.content.ReadingFixture.TEXT;
import static com.valtanix.browser.desktop.content.ReadingFixture.html;
import static com.valtanix.browser.desktop.content.ReadingFixture.model;
import static com.valtanix.browser.desktop.content.ReadingFixture.rows;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.content.ReadingFixture;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.UuEncoder;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.webkit.QWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The preview (ContentPaneView) of a message with an attachment and of a binary set with an NFO file. */
public class PreviewTest {

	/**
	 * This run-specific text is the NFO file's content. The binary test waits until it appears in
	 * the NFO web view.
	 */
	static final String NFO = "Release notes of run " + RUN;

	@BeforeClass
	public static void start() throws Exception {
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		// The buffer is reused: the attachment is appended after the first post. The second
		// message therefore carries the same text plus the uuencoded image.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("Have a look at <this> file, run " + RUN + "\r\n\r\n").getBytes("ISO-8859-1"));
		ReadingFixture.post(TEXT, body.toByteArray(), "From: Pia Preview <p." + RUN + "@mimo.test>",
				"Subject: preview " + RUN, "Message-ID: <pv1." + RUN + "@mimo.test>", "X-Mimo-Test: preview header");
		// Only the first element of the encoder's result list is appended to the body.
		body.write(UuEncoder.encode("pic-" + RUN + ".png", IOUtils.toByteArray(PreviewTest.class.getResourceAsStream("/icons/modern/refresh16.png")), 100).get(0));
		ReadingFixture.post(TEXT, body.toByteArray(), "From: Pia Preview <p." + RUN + "@mimo.test>",
				"Subject: attached " + RUN, "Message-ID: <pv2." + RUN + "@mimo.test>");
		// Both files share the prefix, poster and file count and are numbered 1/2 and 2/2. The
		// binary test finds the set by the poster's address part "p." plus the run id.
		ReadingFixture.postYenc("Pia Preview <p." + RUN + "@mimo.test>", "pv " + RUN, 1, 2, "pv-" + RUN + ".bin",
				MimoTestEngine.randomBytes(8, 3000), 2000);
		ReadingFixture.postYenc("Pia Preview <p." + RUN + "@mimo.test>", "pv " + RUN, 2, 2, "pv-" + RUN + ".nfo",
				NFO.getBytes("ISO-8859-1"), 2000);
		// Started after posting, so each test's openGroup finds rows of this run.
		ReadingFixture.start();
	}

	/**
	 * Checks that the subject, poster, group and body text appear in the message view. The angle
	 * brackets in the poster and in "<this>" must arrive as HTML entities. Triggering the headers
	 * action must then show the custom X-Mimo-Test value and the Message-ID.
	 */
	@Test
	public void messageRendersWithHeadersBodyAndAttachmentsAndFileInformation() throws Exception {
		ContentThreadPanelWidget panel = ReadingFixture.openGroup(TEXT);
		final Object view = field(panel, "contentPaneView");
		ReadingFixture.click(panel, ReadingFixture.row(panel, "preview " + RUN));
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html(view, "messageWebView").contains("Have a look");
			}
		}));
		String html = html(view, "messageWebView");
		System.out.println(html);
		assertTrue(html.contains("<td>preview " + RUN + "</td>"));
		assertTrue(html.contains("Pia Preview &lt;p." + RUN + "@mimo.test&gt;"));
		assertTrue(html.contains("alt.mimo.test"));
		assertTrue(html.contains("&lt;this&gt; file"));

		// file information: the headers of the message
		((QAction) field(view, "viewHeadersAction")).trigger();
		// The header view fills asynchronously, so it is polled for the custom header's value
		// before the Message-ID is checked.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html(view, "headerWebView").contains("preview header");
			}
		}));
		System.out.println(html(view, "headerWebView"));
		assertTrue(html(view, "headerWebView").contains("pv1." + RUN));
	}

	/**
	 * Checks that the attachment is shown as an image and that the raw uuencode "begin 644" line
	 * does not appear as text. The href of the link around the image is captured by the regex, the
	 * link is clicked, and its parent folder must then be opened.
	 */
	@Test
	public void messageWithAnImageAttachmentShowsIt() throws Exception {
		ContentThreadPanelWidget panel = ReadingFixture.openGroup(TEXT);
		final Object view = field(panel, "contentPaneView");
		ReadingFixture.click(panel, ReadingFixture.row(panel, "attached " + RUN));
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html(view, "messageWebView").contains("<img class=\"image\"");
			}
		}));
		String html = html(view, "messageWebView");
		System.out.println(html);
		assertTrue(html.contains("Have a look"));
		assertTrue(!html.contains("begin 644"));

		// a click on the image's link shows the folder that holds it
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"><img").matcher(html);
		assertTrue(html, link.find());
		// Capture starts before the click, so awaitOpened can observe the folder that the click
		// opens.
		BehindTheGate.capture();
		((QWebView) field(view, "messageWebView")).linkClicked.emit(new QUrl(link.group(1)));
		// new File(URI) accepts only a file: URI, so this also requires that the link points at a
		// local file.
		BehindTheGate.awaitOpened(new File(new URI(link.group(1))).getParentFile());
	}

	/**
	 * Clicks the set's row, waits up to 90 s for the NFO text, then gathers the text field of
	 * every QLabel in the file list. Both file names must be among them.
	 */
	@Test
	public void binarySetShowsItsFilesAndNfoText() throws Exception {
		ContentThreadPanelWidget panel = ReadingFixture.openGroup(BINARIES);
		final Object view = field(panel, "contentPaneView");
		ReadingFixture.click(panel, ReadingFixture.row(panel, "p." + RUN));
		assertTrue(waitFor(90, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html(view, "nfoFileWebView").contains(NFO);
			}
		}));
		QScrollArea files = field(view, "fileListScrollArea");
		StringBuilder names = new StringBuilder();
		for (QObject child : files.widget().children()) {
			if (child instanceof QLabel) {
				names.append((String) field(child, "text")).append('\n');
			}
		}
		// On failure the message shows all the label texts that were collected.
		assertTrue(names.toString(), names.toString().contains("pv-" + RUN + ".bin") && names.toString().contains("pv-" + RUN + ".nfo"));
	}
}
