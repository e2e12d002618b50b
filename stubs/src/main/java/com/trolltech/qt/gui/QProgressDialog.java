// Stand-in for Qt Jambi 4 (headless, see README): QProgressDialog.
package com.trolltech.qt.gui;

public class QProgressDialog extends QDialog {
	private final QProgressBar bar = new QProgressBar();
	private QPushButton cancelButton;
	private String labelText = "";
	private int minimumDuration = 4000;

	public QProgressDialog(QWidget parent) {
		super(parent);
		bar.setParent(this);
	}

	public void setLabelText(String text) {
		labelText = text;
	}

	public void setCancelButton(QPushButton button) {
		cancelButton = button;
	}

	public void setMaximum(int maximum) {
		bar.setMaximum(maximum);
	}

	public void setMinimumDuration(int ms) {
		minimumDuration = ms;
	}

	/** As in Qt (auto reset and auto close): reaching the maximum hides the dialog and resets the bar. */
	public void setValue(int progress) {
		if (progress == bar.value() || (bar.value() == -1 && progress == bar.maximum()))
			return;
		bar.setValue(progress);
		if (progress == bar.maximum()) {
			hide();
			bar.reset();
		}
	}
}
