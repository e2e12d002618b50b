// Stand-in for Qt Jambi 4 (headless, see README): QUrl.
package com.trolltech.qt.core;

import java.io.File;
import java.net.URI;

public class QUrl {
	private final String url;

	public QUrl(String url) {
		this.url = url;
	}

	/** The file: URL of a local path: "/tmp/a" gives "file:///tmp/a". */
	public static QUrl fromLocalFile(String localFile) {
		String path = localFile.replace('\\', '/');
		return new QUrl("file://" + (path.startsWith("/") ? "" : "/") + path);
	}

	/** The local path of a file: URL, else "". */
	public final String toLocalFile() {
		if (!url.regionMatches(true, 0, "file:", 0, 5))
			return "";
		try {
			return new File(new URI(url)).getPath();
		} catch (Exception e) {
			return url.substring(5).replaceFirst("^//", "");
		}
	}

	@Override
	public String toString() {
		return url;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof QUrl && ((QUrl) other).url.equals(url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}
