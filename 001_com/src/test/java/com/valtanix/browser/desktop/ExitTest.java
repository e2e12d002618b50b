package com.valtanix.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * File > Exit quits the event loop; aboutToQuit runs Browser.shutdown, which saves the window size
 * and state and ends the JVM with System.exit(0). So the exit runs in a child JVM on this test's
 * data folder, and the saved state is read back here afterwards.
 */
public class ExitTest {

	/** The child: the main window behind the gate, resized, then File > Exit from within the event loop. */
	public static class Child {
		public static void main(String[] args) throws Exception {
			BehindTheGate.useHome(new File(args[0]));
			// as Browser.main with -noRmi
			java.lang.reflect.Field rmiPort = Browser.class.getDeclaredField("rmiPort");
			rmiPort.setAccessible(true);
			rmiPort.set(null, null);
			BrowserMainWindow window = BehindTheGate.start();
			window.resize(1111, 777);
			final QAction exit = BehindTheGate.field(BehindTheGate.field(window, "browserMenuBar"), "exitAct");
			QCoreApplication.invokeLater(new Runnable() {
				public void run() {
					exit.trigger();
				}
			});
			QApplication.exec();
			System.out.println("event loop returned without shutdown");
			System.exit(3);
		}
	}

	@Test
	public void exitQuitsThroughShutdownWhichSavesTheWindowSize() throws Exception {
		File home = BehindTheGate.freshHome();
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String key : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
			if (System.getProperty(key) != null) {
				command.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(Child.class.getName());
		command.add(home.getAbsolutePath());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		String printed = out.toString("UTF-8");
		assertEquals(printed, 0, process.waitFor());
		assertTrue(printed, printed.contains("window shown: "));

		int[] saved = CoreServicesProviderImpl.getImpl().getTidBitsService().retrieveLastSavedMainWindowSize();
		assertEquals(1111, saved[0]);
		assertEquals(777, saved[1]);
		assertEquals(4, saved.length);
		assertEquals(0, saved[2]);
		assertEquals(0, saved[3]);
	}
}
