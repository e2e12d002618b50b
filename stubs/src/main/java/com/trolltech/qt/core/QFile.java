// Stand-in for Qt Jambi 4 (headless, see README): QFile, read only; "classpath:" names are read
// through the class loader.
package com.trolltech.qt.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class QFile extends QIODevice {
	private static final String CLASSPATH = "classpath:";
	private final String fileName;
	private String errorString = "Unknown error";

	public QFile(String name) {
		fileName = name;
	}

	public final boolean exists() {
		if (fileName.startsWith(CLASSPATH))
			return resource() != null;
		return new File(fileName).exists();
	}

	public final boolean open(OpenModeFlag... mode) {
		return open(new OpenMode(mode));
	}

	public boolean open(OpenMode mode) {
		// Qt's QFile can also open files for writing; this stub fails, with a warning, on any mode
		// without ReadOnly.
		if (!mode.isSet(OpenModeFlag.ReadOnly)) {
			errorString = "Unsupported open mode";
			QMessageHandler.reportWarning("QFile stand-in opens files for reading only: " + fileName);
			return false;
		}
		InputStream in = null;
		try {
			if (fileName.startsWith(CLASSPATH)) {
				URL url = resource();
				if (url == null) {
					errorString = "No such file or directory";
					return false;
				}
				in = url.openStream();
			} else {
				in = new FileInputStream(fileName);
			}
			// Unlike Qt's QFile, the whole file is read into memory at open.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;)
				out.write(chunk, 0, n);
			openWith(out.toByteArray(), mode);
			return true;
		} catch (IOException e) {
			errorString = e.getMessage();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
	}

	public String errorString() {
		return errorString;
	}

	private URL resource() {
		String path = fileName.substring(CLASSPATH.length());
		while (path.startsWith("/"))
			path = path.substring(1);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = QFile.class.getClassLoader();
		return loader.getResource(path);
	}
}
