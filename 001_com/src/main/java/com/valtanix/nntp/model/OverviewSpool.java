/*
 * Buffers one group's overview lines in a file and replays them as Article objects. Lines written
 * with appendOverviewLine go to a file named from the group name and lower bound in a shared
 * ub_spool directory under java.io.tmpdir. Each iterator reads that file back and parses every
 * line through the OverviewFormat, tagging each article with the group name. Writes are buffered,
 * so the file holds every line only after close; close also shuts every reader handed out, and
 * delete removes the file.
 */
package com.valtanix.nntp.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class OverviewSpool implements Iterable<Article> {

	private static final Logger log = Logger.getLogger(OverviewSpool.class);

	/**
	 * Shared by every instance, so two spools with the same group name and lower bound use the
	 * same file.
	 */
	private static File spoolDirectory = new File(System
			.getProperty("java.io.tmpdir")
			+ "/ub_spool");
	static {
		spoolDirectory.mkdirs();
	}

	private final OverviewFormat overviewFormat;

	private BufferedReader reader;

	/**
	 * Every reader handed to an iterator, kept so close can shut them all.
	 */
	private final List<BufferedReader> readers = new ArrayList<BufferedReader>();

	private Writer writer;

	private final String groupName;

	/**
	 * Part of the file name, which keeps spools for different starting points of one group apart.
	 */
	private final long lowerBound;

	public OverviewSpool(final String groupName, final long lowerBound,
			final OverviewFormat overviewFormat) {

		this.groupName = groupName;
		this.lowerBound = lowerBound;
		this.overviewFormat = overviewFormat;
	}

	public void appendOverviewLine(String line) {
		Writer writer = getWriter();
		try {
			writer.write(line);
			// CRLF ends each line, which readLine accepts as a line end.
			writer.write("\r\n");

		} catch (IOException e) {
			throw new IllegalStateException("overview spool write failed", e);
		}
	}

	/**
	 * Each call opens a fresh reader; close shuts all of them. Iteration stops the
	 * first time the reader reports not ready, and closes it then.
	 */
	public Iterator<Article> iterator() {
		final BufferedReader reader = getReader();
		return new Iterator<Article>() {

			public boolean hasNext() {
				try {
					boolean ready = reader.ready();
					if (!ready)
						reader.close();
					return ready;
				} catch (IOException e) {
					log.error("", e);
					return false;
				}
			}

			public Article next() {
				Article article;
				try {
					article = new Article();
					String line = reader.readLine();
					// At end of input the article comes back unparsed, with only the group name
					// set.
					if (line != null)
						overviewFormat.parseOverviewLine(line, article);
					article.setGroupName(groupName);
				} catch (IOException e) {
					throw new NoSuchElementException();
				}
				return article;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public void close() {
		if (null != writer)
			try {
				writer.close();
			} catch (IOException e) {
				log.warn(e);
			}
		if (null != reader)
			try {
				reader.close();
			} catch (IOException e) {
				log.warn(e);
			}
		for (BufferedReader r : readers)
			try {
				r.close();
			} catch (IOException e) {
				log.warn(e);
			}
		readers.clear();
	}

	public void delete() {
		spoolFile().delete();
	}

	/** Separators in the group name are replaced, so the file stays in the spool directory. */
	private File spoolFile() {
		// Example: group comp.lang.java with lower bound 1000 maps to comp.lang.java1000.ovr.
		return new File(spoolDirectory, groupName.replace('/', '_').replace('\\', '_') + lowerBound + ".ovr");
	}

	private BufferedReader getReader() {
		try {
			File file = spoolFile();
			if (file.canRead()) {
				// ISO-8859-1 matches the writer, so each character round-trips as one byte.
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file), "ISO-8859-1"));
			} else {
				log.warn("overview spool " + groupName + lowerBound + ".ovr"
						+ " could not be found in spool!");
				// A missing file gives an empty reader, so iteration ends at once instead of
				// failing.
				reader = new BufferedReader(new Reader() {

					public void close() throws IOException {
					}

					public int read(char[] cbuf, int off, int len)
							throws IOException {
						return -1;
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != reader)
			readers.add(reader);
		return reader;
	}

	private Writer getWriter() {
		if (null == writer)
			try {
				// Opened once per instance and truncating, so the first line replaces any earlier
				// spool for the same group and lower bound.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(spoolFile(), false),
						"ISO-8859-1"));
			} catch (IOException e) {
				throw new IllegalStateException("overview spool could not be opened", e);
			}
		return writer;
	}
}
