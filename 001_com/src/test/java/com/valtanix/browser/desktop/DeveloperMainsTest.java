/*
 * Runs each small developer main method in this JVM and checks that it shows a window and raises
 * no Qt warnings. Before calling the main, run captures printed output, clears the shared warnings
 * list and arms a single-shot timer that quits the Qt event loop after 1500 ms. A main that enters
 * the loop therefore returns, and its printed text comes back for the checks. The message handler
 * installed for the whole class adds every warning, critical and fatal message to warnings, and
 * each test expects that list empty.
 */
package com.valtanix.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.desktop.graphing.Visualizer;
import com.valtanix.browser.desktop.newsgroup.ErpDerp;
import com.valtanix.browser.desktop.widget.SpinnerWidgetVisualizer;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QMessageHandler;
import com.trolltech.qt.core.QTimer;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.newsgroup.Newsgroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The small developer mains start on the stand-in: each main is called as is, and a QTimer quits
 * its event loop after a moment, so main returns.
 */
public class DeveloperMainsTest {

	/** Qt warnings, among them exceptions thrown in the event loop. */
	static final List<String> warnings = new ArrayList<String>();

	/**
	 * Debug messages are dropped, so only warning, critical and fatal messages make a test fail.
	 */
	static final QMessageHandler handler = new QMessageHandler() {
		public void debug(String message) {
		}

		public void warning(String message) {
			warnings.add(message);
		}

		public void critical(String message) {
			warnings.add(message);
		}

		public void fatal(String message) {
			warnings.add(message);
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		BehindTheGate.freshHome();
		// Installed once for the class, before any main runs.
		QMessageHandler.installMessageHandler(handler);
	}

	@AfterClass
	public static void stop() {
		// Removed after the class, so later test classes keep Qt's own handling.
		QMessageHandler.removeMessageHandler(handler);
	}

	/** Quits the event loop when its timer fires. */
	static class Quitter extends com.trolltech.qt.core.QObject {
		/**
		 * Parented to the Quitter, which keeps the timer alive with it.
		 */
		final QTimer timer = new QTimer(this);

		Quitter(int msec) {
			timer.setSingleShot(true);
			// The slot is named by its signature string, so renaming quit breaks the connection.
			timer.timeout.connect(this, "quit()");
			timer.start(msec);
		}

		void quit() {
			QCoreApplication.quit();
		}
	}

	static String run(Runnable main) {
		BehindTheGate.capture();
		warnings.clear();
		// Armed before main runs, because main blocks inside the event loop until something quits
		// it.
		new Quitter(1500);
		main.run();
		return BehindTheGate.printed();
	}

	@Test
	public void treeModelTester() {
		String printed = run(new Runnable() {
			public void run() {
				TreeModelTester.main(new String[0]);
			}
		});
		assertTrue(printed, printed.contains("window shown: "));
		// Compared with an empty list so a failure prints every collected warning.
		assertEquals(new ArrayList<String>(), warnings);
	}

	@Test
	public void erpDerp() {
		// the harness shows the get-more bar of a group it expects in the database
		CoreServicesProviderImpl.getImpl().getNewsgroupService().saveNewsgroups(java.util.Collections.singletonList(new Newsgroup("giganews.mimo", 100L, 1L, 100L, new Date())));
		String printed = run(new Runnable() {
			public void run() {
				ErpDerp.main(new String[0]);
			}
		});
		assertTrue(printed, printed.contains("window shown: "));
		assertEquals(new ArrayList<String>(), warnings);
	}

	@Test
	public void visualizer() {
		String printed = run(new Runnable() {
			public void run() {
				Visualizer.main(new String[0]);
			}
		});
		assertTrue(printed, printed.contains("window shown: "));
		assertEquals(new ArrayList<String>(), warnings);
	}

	@Test
	public void spinnerWidgetVisualizer() {
		String printed = run(new Runnable() {
			public void run() {
				SpinnerWidgetVisualizer.main(new String[0]);
			}
		});
		assertTrue(printed, printed.contains("window shown: "));
		assertEquals(new ArrayList<String>(), warnings);
	}
}
