package com.valtanix.browser.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.rmi.MimoRMIService;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * File > Exit quits the event loop; aboutToQuit runs Browser.shutdown, which saves the window size
 * and state and ends the JVM with System.exit(0). So the exit runs in a child JVM on this test's
 * data folder, with RMI on as a plain start has it, and the saved state is read back here afterwards.
 * The installer's way out, MimoRMIService.shutdown() called over RMI, ends such a child too.
 */
public class ExitTest {

	/**
	 * The child (data folder, RMI port, "exit" or "rmi"): bound in its RMI registry, the main window behind
	 * the gate, resized, then File > Exit from within the event loop, or the loop waiting for an RMI call.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			BehindTheGate.useHome(new File(args[0]));
			// as Browser.main with -rmiPort N
			int port = Integer.parseInt(args[1]);
			java.lang.reflect.Field rmiPort = Browser.class.getDeclaredField("rmiPort");
			rmiPort.setAccessible(true);
			rmiPort.set(null, port);
			MimoRMIServiceImpl.startRMIRegistryIfNecessary(port);
			MimoRMIServiceImpl.bindAsServer(port);
			BrowserMainWindow window = BehindTheGate.start();
			window.resize(1111, 777);
			final QAction exit = BehindTheGate.field(BehindTheGate.field(window, "browserMenuBar"), "exitAct");
			QCoreApplication.invokeLater(new Runnable() {
				public void run() {
					if ("exit".equals(args[2])) {
						exit.trigger();
					} else {
						System.out.println("waiting for RMI");
					}
				}
			});
			QApplication.exec();
			System.out.println("event loop returned without shutdown");
			System.exit(3);
		}
	}

	/** Starts the child on the data folder and RMI port; its output is collected in printed. */
	private Process child(File home, String mode, int port, final ByteArrayOutputStream printed) throws Exception {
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
		command.add(String.valueOf(port));
		command.add(mode);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		new Thread() {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = process.getInputStream().read(buffer)) > 0;) {
						synchronized (printed) {
							printed.write(buffer, 0, n);
						}
					}
				} catch (IOException ignore) {
				}
			}
		}.start();
		return process;
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	/** Waits up to 60 s for the child to end by itself and returns its exit code. */
	private static int ends(Process process, ByteArrayOutputStream printed) throws Exception {
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("the child did not end: " + printed);
		}
		return process.exitValue();
	}

	@Test
	public void exitQuitsThroughShutdownWhichSavesTheWindowSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Process process = child(BehindTheGate.freshHome(), "exit", freePort(), out);
		assertEquals(out.toString("UTF-8"), 0, ends(process, out));
		String printed = out.toString("UTF-8");
		assertTrue(printed, printed.contains("window shown: "));
		// the database's own threads are spared, so H2 closes and keeps what was written last
		assertTrue(printed, printed.contains("Not stopping H2 database thread \"H2 Log Writer MIMO\""));
		assertTrue(printed, !printed.contains("Stopping daemon thread \"MVStore"));

		int[] saved = CoreServicesProviderImpl.getImpl().getTidBitsService().retrieveLastSavedMainWindowSize();
		assertEquals(1111, saved[0]);
		assertEquals(777, saved[1]);
		assertEquals(4, saved.length);
		assertEquals(0, saved[2]);
		assertEquals(0, saved[3]);
	}

	@Test
	public void shutdownOverRmiEndsTheRunningMimo() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int port = freePort();
		// a data folder of its own: this JVM holds the other child's database once it has read it back
		Process process = child(new File(BehindTheGate.freshHome(), "rmi"), "rmi", port, out);
		try {
			assertTrue(out.toString("UTF-8"), BehindTheGate.waitFor(60, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					synchronized (out) {
						return out.toString("UTF-8").contains("waiting for RMI");
					}
				}
			}));
			// as the installer's MimoSentinel: the registry lookup, then shutdown(), whose answer never comes
			final MimoRMIService mimo = (MimoRMIService) LocateRegistry.getRegistry(port).lookup(MimoRMIService.REMOTE_REFERENCE_NAME);
			Thread call = new Thread() {
				public void run() {
					try {
						mimo.shutdown();
					} catch (RemoteException ended) {
					}
				}
			};
			call.setDaemon(true);
			call.start();
			assertEquals(0, ends(process, out));
		} finally {
			process.destroyForcibly();
		}
	}
}
