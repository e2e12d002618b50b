/*
 * Passes Message bodies through AttachmentHandlingStage, which writes decoded files into a
 * temporary download folder. The tests then check which parts became attachments, what text stays
 * in the body and the bytes written to disk. Embedded uu and yEnc blocks come from the test
 * encoders, MIME bodies come with a multipart Content-Type header, and one case uses a plain file
 * as the folder to force a write failure. message(), stage() and saved() build each case and find
 * its output.
 */
package com.valtanix.browser.content.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.configuration.DownloadDirectoryImpl;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.UuEncoder;
import com.valtanix.testsupport.YencEncoder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Text messages split into text and attachments: embedded uu/yEnc (AttachmentHandlingStage) and MIME parts (MimeHandler). */
public class AttachmentHandlingStageTest {

	/**
	 * The body length passed is the char count. It equals the byte count here because every body
	 * is ASCII or decoded as ISO-8859-1, which maps one byte to one char.
	 */
	static Message message(String body) {
		return new Message("poster@mimo.test", "<t@mimo.test>", "alt.mimo.test", "with attachment", new Date(), body, body.length(), false);
	}

	static AttachmentHandlingStage stage(File dir) {
		return new AttachmentHandlingStage(new DownloadDirectoryImpl(dir.getAbsolutePath()));
	}

	static File saved(File dir, String name) {
		// Lists all files (null extensions) recursively, so the file is found whatever subfolders
		// the download directory uses.
		for (File f : FileUtils.listFiles(dir, null, true)) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		// Failing with the folder named shows where the stage wrote, or did not write.
		throw new AssertionError("no " + name + " under " + dir);
	}

	@Test
	public void embeddedUuAndYencAttachmentsAreSplitFromTheText() throws Exception {
		File dir = Files.createTempDirectory("mimo-text").toFile();
		byte[] uu = MimoTestEngine.randomBytes(1, 500);
		byte[] y = MimoTestEngine.randomBytes(2, 700);
		// Only the first encoded chunk is used. ISO-8859-1 turns each encoded byte into one char,
		// so the block survives inside the String unchanged.
		String body = "Hello,\r\nsee the files.\r\n" + new String(UuEncoder.encode("a.bin", uu, 100).get(0), "ISO-8859-1")
				+ "between\r\n" + new String(YencEncoder.encode("b.bin", y, 10000).get(0), "ISO-8859-1") + "bye\r\n";
		Message message = message(body);
		stage(dir).process(message);
		// Attachments are listed in the order their blocks appear in the body.
		assertEquals(2, message.getAttachments().size());
		assertEquals("a.bin", message.getAttachments().get(0).getName());
		assertEquals("b.bin", message.getAttachments().get(1).getName());
		String text = message.getBody();
		assertTrue(text, text.startsWith("Hello,\r\nsee the files.\r\n"));
		assertTrue(text, text.contains("between") && text.contains("bye"));
		// Both begin lines must be gone, so the whole encoded block was cut from the text, not
		// just decoded.
		assertFalse(text, text.contains("begin 644") || text.contains("=ybegin"));
		// The decoded files must hold exactly the original random bytes.
		assertArrayEquals(uu, FileUtils.readFileToByteArray(saved(dir, "a.bin")));
		assertArrayEquals(y, FileUtils.readFileToByteArray(saved(dir, "b.bin")));
	}

	@Test
	public void plainTextIsLeftAsItIs() throws Exception {
		Message message = message("just text\r\nno files\r\n");
		stage(Files.createTempDirectory("mimo-text").toFile()).process(message);
		// With no encoded block, the body must come back character for character.
		assertEquals("just text\r\nno files\r\n", message.getBody());
	}

	@Test
	public void mimePartsAreSplitIntoTextAndAttachments() throws Exception {
		File dir = Files.createTempDirectory("mimo-text").toFile();
		String body = "This is a multi-part message in MIME format.\r\n"
				+ "------=_NextPart_000\r\nContent-Type: text/plain; charset=us-ascii\r\nContent-Transfer-Encoding: 7bit\r\n\r\n"
				+ "The text part.\r\n"
				+ "------=_NextPart_000\r\nContent-Type: application/octet-stream; name=\"c.txt\"\r\nContent-Transfer-Encoding: base64\r\n"
				+ "Content-Disposition: attachment; filename=\"c.txt\"\r\n\r\n"
				+ "YXR0YWNoZWQgZmlsZQ==\r\n"
				+ "------=_NextPart_000--\r\n";
		Message message = message(body);
		// The header boundary is the separator lines without their leading two dashes: "--" plus
		// "----=_NextPart_000" gives "------=_NextPart_000".
		message.setHeaders(Collections.singletonMap("Content-Type", "multipart/mixed; boundary=\"----=_NextPart_000\""));
		// The message must count as MIME from this header before the stage runs, or the MIME path
		// would not be tested.
		assertTrue(com.valtanix.browser.codec.MimeHandler.testForMime(message));
		stage(dir).process(message);
		System.out.println("body: [" + message.getBody() + "] attachments: " + message.getAttachments());
		assertTrue(message.getBody(), message.getBody().contains("The text part."));
		// The encoded attachment text must leave the body once it becomes an attachment.
		assertFalse(message.getBody(), message.getBody().contains("YXR0YWNoZWQgZmlsZQ=="));
		assertEquals(1, message.getAttachments().size());
		assertEquals("c.txt", message.getAttachments().get(0).getName());
	}

	@Test
	public void mimeTextWithoutAClosingSeparatorOrWithParameterLikeLinesIsKept() throws Exception {
		// No Content-Type header is set on these messages; the same text part is reused for both
		// cases.
		String part = "This is a multi-part message in MIME format.\r\n"
				+ "------=_NextPart_000\r\nContent-Type: text/plain; charset=us-ascii\r\nContent-Transfer-Encoding: 7bit\r\n\r\n";
		Message unclosed = message(part + "The last words.\r\n");
		stage(Files.createTempDirectory("mimo-text").toFile()).process(unclosed);
		assertTrue(unclosed.getBody(), unclosed.getBody().contains("The last words."));

		// The line "format=flowed is on" looks like a header parameter, yet it must stay as text.
		Message flowed = message(part + "Hello,\r\nformat=flowed is on\r\n------=_NextPart_000--\r\n");
		stage(Files.createTempDirectory("mimo-text").toFile()).process(flowed);
		assertTrue(flowed.getBody(), flowed.getBody().contains("format=flowed is on"));
	}

	@Test
	public void anAttachmentThatCannotBeWrittenStaysInTheBody() throws Exception {
		// A plain file as the download directory: the decoded file cannot be created there.
		File notADirectory = File.createTempFile("mimo-text", ".file");
		// Removes the file when the JVM exits.
		notADirectory.deleteOnExit();
		String encoded = new String(UuEncoder.encode("a.bin", MimoTestEngine.randomBytes(3, 200), 100).get(0), "ISO-8859-1");
		Message message = message("Hello,\r\n" + encoded + "bye\r\n");
		stage(notADirectory).process(message);
		assertTrue(message.getAttachments().isEmpty());
		// On a write failure no attachment is recorded, and the body still starts with the whole
		// original text, encoded block included.
		assertTrue(message.getBody(), message.getBody().startsWith("Hello,\r\n" + encoded + "bye\r\n"));
	}
}
