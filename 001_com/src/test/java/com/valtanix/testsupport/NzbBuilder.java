/*
 * Each add call encodes one file into parts, posts every part not listed as missing under an id
 * built from the name, the data's CRC32, the encoding and the part number, and appends a file
 * element with its segments. toXml closes the shared poster and wraps the collected elements in
 * the nzb root, and write saves that text as UTF-8.
 */
package com.valtanix.testsupport;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Test helper: posts files to the local server (yEnc or uuencoded, one article per part, fixed
 * message ids derived from name and content) and writes the NZB that lists them. Parts listed
 * as missing are put in the NZB but never posted.
 */
public class NzbBuilder {

	public static final String POSTER = "poster@mimo.test";

	private final String group;
	private final StringBuilder files = new StringBuilder();
	/**
	 * Opened by the first add and closed by toXml, so one connection serves every file added
	 * before the XML is taken.
	 */
	private NntpPoster poster;

	public NzbBuilder(String group) {
		this.group = group;
	}

	public NzbBuilder yenc(String name, byte[] data, int partSize, int... missingParts) throws IOException {
		return add(name, data, "yEnc", YencEncoder.encode(name, data, partSize), missingParts);
	}

	public NzbBuilder uu(String name, byte[] data, int linesPerPart) throws IOException {
		return add(name, data, "uu", UuEncoder.encode(name, data, linesPerPart));
	}

	public NzbBuilder yenc(File file, int partSize, int... missingParts) throws IOException {
		return yenc(file.getName(), FileUtils.readFileToByteArray(file), partSize, missingParts);
	}

	private NzbBuilder add(String name, byte[] data, String encoding, List<byte[]> parts, int... missingParts) throws IOException {
		if (poster == null) {
			poster = new NntpPoster();
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		int total = parts.size();
		// The label starts each part's subject; only yEnc adds the word, e.g. "a.bin" yEnc (2/3),
		// while uu gives "a.bin" (2/3).
		String label = "\"" + name + "\" " + ("yEnc".equals(encoding) ? "yEnc " : "");
		files.append("<file poster=\"").append(POSTER).append("\" date=\"1262304000\" subject=\"")
				.append(StringEscapeUtils.escapeXml(label + "(1/" + total + ")")).append("\">\n")
				.append("<groups><group>").append(group).append("</group></groups>\n<segments>\n");
		for (int k = 1; k <= total; k++) {
			// The same name and content always give the same ids, and NntpPoster skips ids the
			// server already has, so reruns do not post duplicates. Changed content gets new ids.
			String id = name + "." + YencEncoder.hex(crc.getValue()) + "." + encoding + "." + k + "@mimo.test";
			boolean missing = false;
			// Missing parts are matched by part number, which counts from 1.
			for (int m : missingParts) {
				missing |= m == k;
			}
			if (missing) {
				// The prefix gives an id that is never posted, so the NZB names an article the
				// server does not have.
				id = "missing." + id;
			} else {
				poster.post(group, label + "(" + k + "/" + total + ")", "<" + id + ">", parts.get(k - 1));
			}
			// bytes is the length of the encoded part, not of the raw data.
			files.append("<segment bytes=\"").append(parts.get(k - 1).length).append("\" number=\"").append(k).append("\">")
					.append(StringEscapeUtils.escapeXml(id)).append("</segment>\n");
		}
		files.append("</segments>\n</file>\n");
		return this;
	}

	public String toXml() throws IOException {
		// Closing here means an add after toXml opens a new connection.
		if (poster != null) {
			poster.close();
			poster = null;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n" + files + "</nzb>\n";
	}

	public File write(File nzbFile) throws IOException {
		FileUtils.writeStringToFile(nzbFile, toXml(), "UTF-8");
		return nzbFile;
	}
}
