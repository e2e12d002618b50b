/*
 * Checks the mailto: URL built for reply and forward by e-mail from a group's preview pane. Setup
 * posts two text articles, one with a Reply-To header and one without, starts the reading fixture
 * and opens the text group. mailto selects a row, waits until the preview shows it, triggers an
 * action of the preview view, and reads back the URL the program printed after "open url: ". The
 * last test calls the Mac OS X encoder directly on an EmailData.
 */
package com.valtanix.browser.desktop.email;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.RUN;
import static com.valtanix.browser.desktop.content.ReadingFixture.TEXT;
import static com.valtanix.browser.desktop.content.ReadingFixture.html;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.content.ReadingFixture;
import com.trolltech.qt.gui.QAction;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reply and forward by e-mail from the preview: the mailto: URL handed to QDesktopServices.openUrl. */
public class EmailReplyForwardTest {

	/**
	 * Thread panel of the text group, shared by all tests.
	 */
	static ContentThreadPanelWidget panel;

	@BeforeClass
	public static void start() throws Exception {
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		// Bodies are sent as ISO-8859-1 bytes with CRLF line ends; RUN appears in every address,
		// subject and Message-ID, so the tests pick out exactly these articles.
		ReadingFixture.post(TEXT, ("first line " + RUN + "\r\nsecond line\r\n").getBytes("ISO-8859-1"), "From: Mel <m." + RUN + "@mimo.test>",
				"Reply-To: answers." + RUN + "@mimo.test", "Subject: mail me " + RUN, "Message-ID: <em1." + RUN + "@mimo.test>");
		ReadingFixture.post(TEXT, ("plain " + RUN + "\r\n").getBytes("ISO-8859-1"), "From: nore." + RUN + "@mimo.test",
				"Subject: no reply-to " + RUN, "Message-ID: <em2." + RUN + "@mimo.test>");
		ReadingFixture.start();
		panel = ReadingFixture.openGroup(TEXT);
	}

	/** Shows the row in the preview and triggers the preview's action; returns the decoded URL opened. */
	static String mailto(final String subject, String action) throws Exception {
		final Object view = field(panel, "contentPaneView");
		ReadingFixture.click(panel, ReadingFixture.row(panel, subject));
		// The wait needs both the body text in the web view and the reply action holding the node
		// with this subject, so the action cannot act on the row shown before.
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Node node = field(field(view, "replyViaEmailAction"), "node");
				return html(view, "messageWebView").contains(RUN + "\r\n") && node != null && subject.equals(node.getDisplaySubject());
			}
		}));
		// Marks the end of the captured output, so only lines printed after this trigger are
		// searched.
		int from = ReadingFixture.out.length();
		((QAction) field(view, action)).trigger();
		String printed = ReadingFixture.out.substring(from);
		int at = printed.indexOf("open url: ");
		assertTrue(printed, at >= 0);
		// The URL starts 10 characters after the match, the length of "open url: ", and runs to
		// the end of that line.
		String url = printed.substring(at + 10, printed.indexOf('\n', at)).trim();
		System.out.println("decoded: " + URLDecoder.decode(url, "UTF-8"));
		return URLDecoder.decode(url, "UTF-8");
	}

	@Test
	public void replyGoesToReplyToWithQuotedBody() throws Exception {
		String url = mailto("mail me " + RUN, "replyViaEmailAction");
		// The address comes from Reply-To, the subject gains RE: and the body is quoted with "> ".
		assertTrue(url, url.startsWith("mailto:answers." + RUN + "@mimo.test?"));
		assertTrue(url, url.contains("subject=RE: mail me " + RUN));
		assertTrue(url, url.contains("> first line " + RUN));
	}

	@Test
	public void replyWithoutReplyToGoesToThePoster() throws Exception {
		String url = mailto("no reply-to " + RUN, "replyViaEmailAction");
		// Without Reply-To the From address is used.
		assertTrue(url, url.startsWith("mailto:nore." + RUN + "@mimo.test?"));
	}

	@Test
	public void forwardHasNoRecipient() throws Exception {
		String url = mailto("mail me " + RUN, "forwardViaEmailAction");
		// A forward has an empty address part and a FWD: subject.
		assertTrue(url, url.startsWith("mailto:?"));
		assertTrue(url, url.contains("subject=FWD: mail me " + RUN));
		assertTrue(url, url.contains("first line " + RUN));
	}

	@Test
	public void macEncoderKeepsDelimitersInSubjectAndBody() throws Exception {
		EmailData data = new EmailData();
		data.setRecipient("q&a@mimo.test");
		data.setSubject("R&D? #1 at 100%");
		data.setBody("a=1&b=2");
		data.setOriginalAuthor("Tom & Jerry");
		data.setOriginalPostDateString("today");
		String url = new MacOSXMailtoUrlEncoder().encodeMailtoUrl(data);
		// Only delimiters are escaped: & as %26, ? as %3f, # as %23 and % as %25, while spaces
		// stay as they are; the author appears with & escaped and the body ends with its quoted
		// line.
		assertTrue(url, url.startsWith("mailto:q%26a@mimo.test?subject=R%26D%3f %231 at 100%25&body="));
		assertTrue(url, url.contains("Tom %26 Jerry") && url.endsWith("> a=1%26b=2"));
	}
}
