/*
 * Builds a window that stacks a connection-count combo box, a histogram and a line graph, then
 * feeds both graphs random data every 500 ms. Each tick, the scheduler thread posts work to the
 * GUI thread, which draws one bar per connection and appends the bars' total to the line graph.
 * The combo box changes how many bars later ticks produce, and histogram resizes show up in the
 * window title. main must create the static scheduler before buildAndShow runs.
 */
package com.valtanix.browser.desktop.graphing;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Visualizer {
	public Visualizer() {
		super();
	}

	private QMainWindow mainWindow;
	private QComboBox comboBox;
	private HistogramWidget histogram;
	private LineGraphWidget lineGraph;
	/**
	 * Assigned only in main, so calling buildAndShow without main's setup fails at
	 * scheduleAtFixedRate with a null scheduler.
	 */
	private static ScheduledExecutorService scheduler;
	
	// Number of bars
	private int connections = 5;
	
	public void buildAndShow() {
		mainWindow = new QMainWindow();

		// Initialize requirements
		QFrame frame = new QFrame(mainWindow);
		QVBoxLayout layout = new QVBoxLayout();

		// ComboBox
		comboBox = new QComboBox(frame);
		// The second argument is item user data, read back as the new connection count when the
		// selection changes.
		comboBox.addItem("5 connections", 5);
		comboBox.addItem("10 connections", 10);
		comboBox.addItem("20 connections", 20);
		comboBox.addItem("50 connections", 50);
		// Bound by the signature string, so renaming the private handler breaks this connection
		// silently.
		comboBox.currentIndexChanged.connect(this,"comboBoxCurrentIndexChanged(Integer)");
		layout.addWidget(comboBox);

		// Histogram widget.
		histogram = new HistogramWidget(frame);
		histogram.resized.connect(this, "histogramResized(QRectF)");
		layout.addWidget(histogram);

		// Line Graph widget.
		lineGraph = new LineGraphWidget(frame);
		layout.addWidget(lineGraph);

		// Show...
		frame.setLayout(layout);
		mainWindow.setCentralWidget(frame);
		
		Runnable task = new Runnable() {

			@Override
			public void run() {
				
				// Invoke the task that is guarateeedly executed in the application context.
				try {
					// Posts the work to the GUI thread, so widgets are never touched from the
					// scheduler thread.
					QApplication.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							
							// This is in the application context.
							Collection<Number> values = new ArrayList<Number>();
							double total = 0;
							// With 10 connections, ten values each in [0, 100) are drawn, so their
							// total lies in [0, 1000).
							for (int i = 0; i < connections; i++) {
								double value = Math.random() * 100;
								values.add(value);
								total += value;
							}

							histogram.setBarValues(values);
							lineGraph.addSampleValue(total);
						}
					});
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};

		// Schedule the task every 500 ms.
		scheduler.scheduleAtFixedRate(task, 0, 500, TimeUnit.MILLISECONDS);

		// Show.
		mainWindow.show();
	}

	// Main method.
	public static void main(String[] args) {
		
		// Create executor.
		scheduler = Executors.newScheduledThreadPool(1);
		
		// Run application.
		QApplication.initialize(args);
		QApplication.setQuitOnLastWindowClosed(true);

		// Init graph.
		new Visualizer().buildAndShow();

		// Exec
		QApplication.exec();

		// Shutdown executors.
		scheduler.shutdown();
	}

	@SuppressWarnings("unused")
	private void histogramResized(QRectF rect) {
		// A 400.7 by 300.2 scene rectangle gives the title "400 x 300", because the casts
		// truncate.
		mainWindow.setWindowTitle(((int) rect.width()) + " x "
				+ ((int) rect.height()));
	}
	
	@SuppressWarnings("unused")
	private void comboBoxCurrentIndexChanged(Integer index) {
		// Read the user data (role 32) of the selected item in column 0.
		connections = (Integer) this.comboBox.model().data(index.intValue(), 0, 32);
	}
}
