// Stand-in for Qt Jambi 4 (headless, see README): QFileDialog. Nobody picks a file here: exec() gives Rejected,
// nothing is selected unless selectFile() picks one, and the static getters return an empty answer (cancelled).
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtEnumerator;

public class QFileDialog extends QDialog {
	public enum FileMode implements QtEnumerator {
		AnyFile(0), ExistingFile(1), Directory(2), ExistingFiles(3), DirectoryOnly(4);

		private final int value;

		FileMode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static FileMode resolve(int value) {
			for (FileMode e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QFileDialog.FileMode " + value);
		}
	}

	private final String directory, filter;
	private FileMode fileMode = FileMode.AnyFile;
	private final List<String> selected = new ArrayList<String>();

	public QFileDialog(QWidget parent, String caption, String directory, String filter) {
		super(parent);
		setWindowTitle(caption);
		this.directory = directory;
		this.filter = filter;
	}

	public void setFileMode(FileMode mode) {
		fileMode = mode;
	}

	public void selectFile(String filename) {
		selected.clear();
		selected.add(filename);
	}

	public List<String> selectedFiles() {
		return new ArrayList<String>(selected);
	}

	public static String getExistingDirectory(QWidget parent, String caption, String dir) {
		return "";
	}
}
