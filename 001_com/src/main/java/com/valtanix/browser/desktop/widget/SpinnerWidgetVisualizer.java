/*
 * Small standalone program that shows a 64 pixel SpinnerWidget in a main window and spins it for
 * ten turns on a white background, so the widget can be checked by eye.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QVBoxLayout;

public class SpinnerWidgetVisualizer {
	private QMainWindow mainWindow;
	private SpinnerWidget spinner;
	
	public void buildAndShow() {
		mainWindow = new QMainWindow();
		spinner = new SpinnerWidget(64);
		
		QFrame parent = new QFrame(mainWindow);
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(spinner);
		parent.setLayout(layout);
		
		mainWindow.setCentralWidget(parent);
		mainWindow.show();
		
		spinner.spin(10);
		spinner.setStyleSheet("background: white;");
	}
	
	public static void main(String[] args) {
		// Qt must be initialised before any widget is created, and exec then runs the event loop
		// until the last window closes.
		QApplication.initialize(args);
		QApplication.setQuitOnLastWindowClosed(true);
		(new SpinnerWidgetVisualizer()).buildAndShow();
		QApplication.exec();
	}
}
