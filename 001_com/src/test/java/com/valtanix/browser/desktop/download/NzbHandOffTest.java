/*
 * Checks that NZB files reach the download engine by each route the desktop program accepts: the
 * command-line handler called by reflection, a QFileOpenEvent sent to the main window, file URLs
 * dropped on it, and a second program instance that forwards its arguments over RMI. Each NZB is
 * built from seeded random bytes and written to disk. assertDownloaded then polls the shared
 * download model until a completed job names it and the decoded file exists in the binary group's
 * output directory. The first test runs its three hand-offs in order against the one window
 * started in startDesktop.
 */
package com.valtanix.browser.desktop.download;

import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QFileOpenEvent;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NzbBuilder;
import com.valtanix.rmi.MimoRMIService;
import com.valtanix.workengine.job.CompletedJob;

/** NZB files handed to the running program: command line, file-open event, drop on the main window. */
public class NzbHandOffTest {

	/**
	 * Main window started once for the class; the file-open event and the drop in the first test
	 * are delivered to it.
	 */
	private static BrowserMainWindow window;

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		window = BehindTheGate.startOnTestEngine();
	}

	/**
	 * Encodes the bytes produced from seed as a yEnc file name.bin, so each name gets its own
	 * content, and writes the NZB as name.nzb into the directory freshHome returns; a finished
	 * download therefore leaves name.bin in the output directory.
	 */
	static File nzb(String name, long seed) throws Exception {
		return new NzbBuilder(MimoTestEngine.BINARY_GROUP).yenc(name + ".bin", MimoTestEngine.randomBytes(seed, 3000), 1000)
				.write(new File(MimoTestEngine.freshHome(), name + ".nzb"));
	}

	/** Waits until the download model lists a completed job of the NZB and its file is written. */
	static void assertDownloaded(final String name) throws Exception {
		final FileDownloadTableModel model = Browser.getInstance().getDownloadModel();
		assertTrue(name, waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				for (CompletedJob job : model.getCompletedJobs()) {
					// String.valueOf turns a missing displayName into the text "null" instead of
					// throwing, and contains lets the name match inside a longer display name.
					if (String.valueOf(job.getResultsMap().get("displayName")).contains(name)) {
						return true;
					}
				}
				return false;
			}
		}));
		// The file is checked only after the job is listed, so it must already exist when the
		// completed job appears.
		assertTrue(new File(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP), name + ".bin").isFile());
	}

	@Test
	public void commandLineFileOpenEventAndDropStartDownloads() throws Exception {
		File cmd = nzb("handoff-cmd", 11);
		Method fromArgs = Browser.class.getDeclaredMethod("downloadNzbFromCommandLine", String[].class);
		fromArgs.setAccessible(true);
		// The cast to Object keeps reflection from spreading the array into separate arguments;
		// the leading -debugLogging option has to be passed over so that only the path starts a
		// download.
		fromArgs.invoke(Browser.getInstance(), (Object) new String[] { "-debugLogging", cmd.getAbsolutePath() });
		assertDownloaded("handoff-cmd");

		File open = nzb("handoff-open", 12);
		QCoreApplication.sendEvent(window, new QFileOpenEvent(open.getAbsolutePath()));
		assertDownloaded("handoff-open");

		File drop = nzb("handoff-drop", 13);
		QMimeData data = new QMimeData();
		data.setUrls(Arrays.asList(new QUrl(drop.toURI().toString())));
		// dropEvent is called directly rather than through sendEvent, with the NZB given as a
		// file: URL in the mime data.
		window.dropEvent(new QDropEvent(new QPoint(10, 10), data));
		assertDownloaded("handoff-drop");

		// each hand-off opened the single Downloads tab
		assertEquals(1, window.getMainTabComponent().getTabsForName(
				com.valtanix.browser.desktop.widget.base.DisplayMessageService.getString(
						com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle.GLOBAL, "downloadsPanelTabTitle")).size());
	}

	@Test
	public void secondBrowserForwardsItsNzbArgumentsOverRmiAndExits() throws Exception {
		// Fixed port of the registry that the child process is told to contact.
		int port = 18731;
		// the running instance, bound as MimoRMIServiceImpl.bindAsServer binds
		final List<String> submitted = new CopyOnWriteArrayList<String>();
		// Records each path the second process submits; a CopyOnWriteArrayList is used because RMI
		// calls arrive on RMI threads while the test thread reads the list.
		MimoRMIService running = new MimoRMIService() {
			public void submitNzbFileForDownload(String path) {
				submitted.add(path);
			}

			public void shutdown() {
			}
		};
		Registry registry = LocateRegistry.createRegistry(port);
		// Port 0 exports the object on any free port, and the registry maps REMOTE_REFERENCE_NAME
		// to it.
		registry.bind(MimoRMIService.REMOTE_REFERENCE_NAME, UnicastRemoteObject.exportObject(running, 0));
		try {
			File nzb = new File(MimoTestEngine.freshHome(), "second.nzb");
			// Starts Browser's main in a new JVM with its own user.home, the same class path and
			// the registry's port as -rmiPort, passing one .nzb path and one other file; output
			// goes to second.out so an unread pipe cannot block the child.
			Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Duser.home=" + MimoTestEngine.freshHome(), "-cp", System.getProperty("java.class.path"),
					Browser.class.getName(), "-rmiPort", String.valueOf(port), nzb.getAbsolutePath(), "notes.txt")
					.redirectErrorStream(true).redirectOutput(new File(MimoTestEngine.freshHome(), "second.out")).start();
			assertEquals(0, second.waitFor());
			// Exit code 0 and a list holding only the .nzb path mean the second instance forwarded
			// that argument, skipped notes.txt, and ended on its own.
			assertEquals(Arrays.asList(nzb.getAbsolutePath()), submitted);
		} finally {
			// Unexporting both the object and the registry frees the port, also when an assertion
			// fails.
			UnicastRemoteObject.unexportObject(running, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
