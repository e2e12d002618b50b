/*
 * Parses a two-file NZB and compares a flat text description of the result. It then writes the
 * result back through FileDownloadContentNzbWriter, parses that again and expects the same
 * description and newsgroup. A second test feeds three malformed inputs and requires
 * NzbParseException for each.
 */
package com.valtanix.browser.content.nzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.browser.content.binary.FileType;

public class NzbParserTest {

	/**
	 * The declared encoding is ISO-8859-1, the subjects hold an accented letter and XML entities,
	 * and the first file's segments are out of order. The first file lists two groups, and the
	 * content's newsgroup is expected to be the first of them.
	 */
	private static final String NZB = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n"
			+ "<!DOCTYPE nzb PUBLIC \"-//newzBin//DTD NZB 1.1//EN\" \"http://www.newzbin.com/DTD/nzb/nzb-1.1.dtd\">\n"
			+ "<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n"
			+ "<file poster=\"poster@mimo.test\" date=\"1262304000\" subject=\"Caf\u00e9 &amp; co [1/2] - &quot;cafe.part01.rar&quot; yEnc (1/2)\">\n"
			+ "<groups><group>alt.binaries.mimo.test</group><group>alt.mimo.test</group></groups>\n"
			+ "<segments><segment bytes=\"100\" number=\"2\">b2@mimo.test</segment><segment bytes=\"200\" number=\"1\">b1@mimo.test</segment></segments>\n"
			+ "</file>\n"
			+ "<file poster=\"poster@mimo.test\" date=\"1262304000\" subject=\"Caf\u00e9 &amp; co [2/2] - &quot;cafe.par2&quot; yEnc (1/1)\">\n"
			+ "<groups><group>alt.binaries.mimo.test</group></groups>\n"
			+ "<segments><segment bytes=\"300\" number=\"1\">p1@mimo.test</segment></segments>\n"
			+ "</file>\n</nzb>\n";

	@Test
	public void parsesAnNzbAndWritesItBack() throws Exception {
		// Encoded in the charset the XML declares, so the accented letter reads back correctly.
		FileDownloadContent content = NzbParser.parseNzb(NZB.getBytes("ISO-8859-1"));
		assertEquals("alt.binaries.mimo.test", content.getNewsgroupName());
		// The names are the quoted file names from the subjects, and message ids come back wrapped
		// in angle brackets. Parts are listed by number, so b1 with 200 bytes comes before b2 with
		// 100.
		assertEquals("[cafe.part01.rar 2 " + FileType.RAR + " <b1@mimo.test> 1 200 <b2@mimo.test> 2 100, cafe.par2 1 " + FileType.PAR2 + " <p1@mimo.test> 1 300]",
				describe(content));

		FileDownloadContent again = NzbParser.parseNzb(FileDownloadContentNzbWriter.toNzb(content));
		assertEquals(describe(content), describe(again));
		assertEquals(content.getNewsgroupName(), again.getNewsgroupName());
	}

	@Test
	public void refusesMalformedNzbs() throws Exception {
		// In order: an unclosed element, an nzb with no file element, and text that is not XML.
		for (String bad : new String[] { "<nzb><file subject=\"x\">", "<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\"></nzb>", "not xml" }) {
			try {
				NzbParser.parseNzb(bad);
				fail("accepted " + bad);
			} catch (NzbParseException expected) {
			}
		}
	}

	private static String describe(FileDownloadContent content) {
		List<String> files = new ArrayList<String>();
		for (FileDownloadFile f : content.getFiles()) {
			StringBuilder sb = new StringBuilder(f.getName() + " " + f.getExpectedParts() + " " + f.getType());
			List<FileDownloadPart> parts = new ArrayList<FileDownloadPart>(f.getParts());
			// Sorting by part number keeps the comparison independent of the order the parser
			// stores parts in.
			java.util.Collections.sort(parts, new java.util.Comparator<FileDownloadPart>() {
				public int compare(FileDownloadPart a, FileDownloadPart b) {
					return Long.valueOf(a.getPartNum()).compareTo(b.getPartNum());
				}
			});
			for (FileDownloadPart p : parts) {
				sb.append(" ").append(p.getMessageId()).append(" ").append(p.getPartNum()).append(" ").append(p.getBytes());
			}
			files.add(sb.toString());
		}
		// List.toString gives the bracketed, comma-separated form that the expected string uses.
		return files.toString();
	}
}
