/*
 * Standalone launcher that opens one window holding a RangeWidget, backed by a GetMoreBarModel for
 * a fixed newsgroup name, beside OK and X buttons wired to the widget's ok() and cancel() slots.
 * main initializes Qt before any widget exists, builds the window, then blocks in the event loop
 * until the last window closes.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QPushButton;

public class ErpDerp {

	private QMainWindow mainWindow;
	private QPushButton okButton;
	private QPushButton cancelButton;

    /**
     * Applies only to QLabel descendants of the frame it is set on, fixing their height at 30
     * pixels and keeping their width between 100 and 400.
     */
    private static final String styleSheet="QLabel{border-radius:15px;min-height:30px;max-height:30px;border-style:inset;min-width:100px;max-width:400px;}";

    
	public static void main(String[] args) {
		QApplication.initialize(args);
		QApplication.setQuitOnLastWindowClosed(true);
		
		ErpDerp derp=new ErpDerp();
		derp.buildAndShow();
		
		QApplication.exec();
	}
	
	private void buildAndShow(){
		mainWindow=new QMainWindow();
		QFrame mainFrame=new QFrame(mainWindow);
		
		mainFrame.setMinimumWidth(300);
		mainFrame.setStyleSheet(styleSheet);
		
		RangeWidget mainLabel=new RangeWidget(mainFrame, new GetMoreBarModel("giganews.mimo"));
		
		mainLabel.setMouseTracking(true);

		mainFrame.setLayout(new QHBoxLayout());

		mainFrame.layout().addWidget(mainLabel);
		cancelButton=new QPushButton(mainFrame);
		cancelButton.setText("X");
		okButton=new QPushButton(mainFrame);
		okButton.setText("OK");
		// Slots are bound by signature string, so renaming ok() or cancel() on the widget breaks
		// these links only at run time.
		cancelButton.clicked.connect(mainLabel,"cancel()");
		okButton.clicked.connect(mainLabel,"ok()");
		mainFrame.layout().addWidget(okButton);
		mainFrame.layout().addWidget(cancelButton);
		
		mainWindow.resize(400,100);
		mainLabel.redraw(null);
		mainWindow.show();
		
	}
	

}
