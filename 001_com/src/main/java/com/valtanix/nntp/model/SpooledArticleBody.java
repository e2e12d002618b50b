/*
 * Stores an article body in one spool file, writing new lines into a side file named with ".tmp"
 * and moving it over the spool file on close. Reading through the iterator or toString first calls
 * close, which publishes pending lines and shuts any earlier reader, then reads the spool file.
 * Only one reader is open at a time, so starting a second iteration closes the first one's reader.
 * getInputStream reads the spool file directly without publishing, so close must run first for new
 * lines to show there.
 */
package com.valtanix.nntp.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SpooledArticleBody implements ArticleBody {

	private static final Logger log = Logger
			.getLogger(SpooledArticleBody.class);

	/**
	 * Null until the first append; afterwards it records that a writer was opened before.
	 */
	private File tempFile;

	private final File spoolFile;

	private BufferedReader rawArticleReader;

	private Writer rawArticleWriter;

	public SpooledArticleBody(File spoolFile) {
		this.spoolFile = spoolFile;
	}

	public void close() {
		closeRawArticleWriter();
		closeRawArticleReader();
	}

	public void appendLine(String line) {
		// The first append opens the temp file and truncates it. Later appends continue that file
		// until close, and an append after a close starts it again from the published lines.
		Writer rawArticleWriter = getRawArticleWriter();
		try {
			rawArticleWriter.write(line);
			rawArticleWriter.write("\r\n");

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void appendLines(List<String> lines) {
		Writer rawArticleWriter = getRawArticleWriter();
		try {
			for (String line : lines) {
				rawArticleWriter.write(line);
				rawArticleWriter.write("\r\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	public Iterator<String> iterator() {
		final BufferedReader reader = getRawArticleReader();

		return new Iterator<String>() {

			public boolean hasNext() {
				try {
					// Iteration ends when the reader reports not ready, and the reader is closed
					// then.
					boolean ready = reader.ready();
					if (!ready)
						reader.close();
					return ready;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			public String next() {
				try {
					// Lines come back without their CRLF endings.
					return reader.readLine();
				} catch (IOException e) {
					throw new NoSuchElementException();
				}
			}

			public void remove() {
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String line : this) {
			builder.append(line).append("\r\n");
		}
		return builder.toString();
	}

	private BufferedReader getRawArticleReader() {
		try {

			// close publishes any pending writes before the spool file is opened, so appended
			// lines are visible to this reader.
			close();

			if (spoolFile.canRead()) {
				rawArticleReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(spoolFile), "ISO-8859-1"));
			} else {
				// No spool file yet means an empty body rather than an error.
				rawArticleReader = new BufferedReader(new Reader() {

					public void close() throws IOException {}

					public int read(char[] cbuf, int off, int len)
							throws IOException {
						return -1;
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rawArticleReader;
	}

	private Writer getRawArticleWriter() {
		if (null == rawArticleWriter)
			try {
				// A writer opened again after close carries on from the lines already published.
				boolean reopened = tempFile != null;
				tempFile = new File(spoolFile.getAbsolutePath() + ".tmp");
				if (reopened && spoolFile.exists()) {
					FileUtils.copyFile(spoolFile, tempFile);
				}
				rawArticleWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(tempFile, reopened), "ISO-8859-1"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		return rawArticleWriter;
	}

	private void closeRawArticleWriter() {
		if (null != rawArticleWriter) {
			try {
				rawArticleWriter.close();
				// renameTo can fail when the target exists, so the spool file is deleted and the
				// rename retried; an error is logged only if that also fails.
				if (!tempFile.renameTo(spoolFile)
						&& !(tempFile.exists() && spoolFile.delete() && tempFile.renameTo(spoolFile)))
					log.error("Could not rename " + tempFile + " to " + spoolFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even after a failure, so the next append opens a new writer.
			rawArticleWriter = null;
		}

	}

	private void closeRawArticleReader() {
		if (null != rawArticleReader) {
			try {
				rawArticleReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			rawArticleReader = null;
		}
	}

	public void delete() {

		// Removes both the published file and any side file.
		spoolFile.delete();

		if (tempFile != null) {
			tempFile.delete();
		}
	}

	public List<String> getLines() {
		// Lines are not held in memory; they are read through the iterator or getInputStream.
		return null;
	}

	public void setLines(List<String> lines) {
		throw new IllegalStateException("This method is  not implemented");
	}

	public InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(spoolFile);
	}
}
