/*
 * Shows a help page in a main window. buildUI() sets the title and icon and puts a vertical layout
 * in a central frame. It then adds a read-only HTML browser filled from a classpath document and a
 * status bar holding one label. The constructor runs buildUI(), so overrides of the build steps
 * run during construction.
 */
package com.valtanix.browser.desktop;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.trolltech.qt.core.QFile;
import com.trolltech.qt.core.QIODevice;
import com.trolltech.qt.core.QTextStream;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStatusBar;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;

import org.apache.log4j.Logger;

public class GettingStartedWindow extends QMainWindow  {
	
	private static final Logger log = Logger.getLogger(GettingStartedWindow.class);
	
	// main layout to put everything in
	protected QVBoxLayout mainLayout;
	
	// components
	protected QStatusBar statusBar;
	protected QLabel statusTextLabel;
	
	public GettingStartedWindow() {
		super();
		buildUI();
	}
	
	protected void buildUI() {
		
		// window title
		setWindowTitle(DisplayMessageService.getString(Bundle.GLOBAL, "AppTitle"));
		// window icon
		setWindowIcon(new QIcon(new QPixmap("classpath:icons/icon_mimo_letterswhite_16x16.png")));
		
		QFrame frame = new QFrame();
		
		setCentralWidget(frame);
		mainLayout = new QVBoxLayout();
		frame.setLayout(mainLayout);
		
		// mainLayout must exist before this call, since the viewer form adds its browser to it.
		buildMessageViewerForm();
		
		buildStatusFrame();
	}
	
	protected void buildStatusFrame() {
		// Status
		statusBar = new QStatusBar();
		statusTextLabel = new QLabel();
		statusBar.addWidget(statusTextLabel);
		setStatusBar(statusBar);
	}
	
	protected void buildMessageViewerForm() {
		QTextBrowser textBrowser = new QTextBrowser();
		
		QFile file = new QFile("classpath:doc/GettingStarted.html");
		
		// A failed open is only logged; reading then goes on, and the browser may end up empty.
		if (!file.open(new QIODevice.OpenMode(QIODevice.OpenModeFlag.ReadOnly, QIODevice.OpenModeFlag.Text))) {
			log.warn("getting started html not loaded.");
		}

		QTextStream textStream = new QTextStream(file);

		String line = textStream.readLine();

		StringBuilder sb = new StringBuilder();
		// read until the end of the file or the first empty line
		while((line != null) && (line.length() > 0)) {
			sb.append(line);
			line = textStream.readLine();
		}

		file.close();

		textBrowser.setHtml(sb.toString());
		
		mainLayout.addWidget(textBrowser);
	}
	
	protected void delayClose() {
		log.debug("delayClose called");
		close();
	}
	
}
