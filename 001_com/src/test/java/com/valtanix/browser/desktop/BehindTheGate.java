package com.valtanix.browser.desktop;

import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.LoggingManager;
import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.alert.QtMessageHandler;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.BrowserTabWidget;
import com.valtanix.browser.server.Server;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NntpPoster;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QMessageHandler;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test start behind the licence gate: builds the services from the real context and the main
 * window as Browser.run's GUI job does once its credentials/licence loop has passed. The loop
 * itself is not run (tests begin after it); Browser's own private init() is called as run() does.
 */
public final class BehindTheGate {

	private static File home;

	private BehindTheGate() {
	}

	/** Call first in @BeforeClass: a fresh data folder before any platform class reads user.home (MimoTestEngine's). */
	public static File freshHome() throws Exception {
		if (home == null) {
			home = MimoTestEngine.freshHome();
		}
		return home;
	}

	/** Uses the given data folder (a child JVM on its parent's folder). */
	public static void useHome(File folder) {
		home = folder;
		System.setProperty("user.home", home.getAbsolutePath());
	}

	/** Services, logging, message handler, alert manager, QApplication, init(), work engine, main window (shown). */
	public static BrowserMainWindow start() throws Exception {
		freshHome();
		Browser browser = Browser.getInstance();
		if (browser.getMainWindow() != null) {
			return browser.getMainWindow();
		}
		CoreServicesProviderImpl core = CoreServicesProviderImpl.getImpl();
		// the gate passed: valid credentials of the local test server are stored
		Server server = core.getServerService().getPrimary();
		server.setCredentials(new UserCredentials(NntpPoster.USER, NntpPoster.PASSWORD, true));
		core.getServerService().saveServer(server);
		set(browser, "coreServicesProvider", core);
		LoggingManager.startup();
		QtMessageHandler handler = new QtMessageHandler();
		QMessageHandler.installMessageHandler(handler);
		set(browser, "qtMessageHandler", handler);
		set(browser, "alertManager", new AlertManager());
		QApplication.initialize(new String[0]);
		Method init = Browser.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(browser);
		// behind the gate: as Browser.run after its loop (unless startOnTestEngine has started it)
		if (WorkEngineController.getActiveJobService() == null) {
			WorkEngineController.start(true);
		}
		BrowserMainWindow mainWindow = new BrowserMainWindow();
		browser.setMainWindow(mainWindow);
		QApplication.instance().installEventFilter(new BrowserEventFilter(browser));
		mainWindow.show();
		pump();
		return mainWindow;
	}

	/**
	 * start() on the services and engine of MimoTestEngine (downloads in its folders, set before init()
	 * reads them), then the group list update Browser.run requests once the window shows, and the default tab.
	 */
	public static BrowserMainWindow startOnTestEngine() throws Exception {
		MimoTestEngine.start();
		final BrowserMainWindow window = start();
		haveGroup(MimoTestEngine.BINARY_GROUP);
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return window.getMainTabComponent().getTabWidget().count() >= 2;
			}
		});
		return window;
	}

	public static BrowserTabPanel currentTab() {
		BrowserTabWidget tabs = Browser.getInstance().getMainWindow().getMainTabComponent().getTabWidget();
		return (BrowserTabPanel) tabs.widget(tabs.currentIndex());
	}

	/** The first descendant of root of the given type (and object name, if not null), depth first. */
	public static <T> T find(QObject root, Class<T> type, String name) {
		List<T> found = findAll(root, type, name);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " " + name + " under " + root);
		}
		return found.get(0);
	}

	private static <T> List<T> findAll(QObject root, Class<T> type, String name) {
		List<T> found = new ArrayList<T>();
		for (QObject child : root.children()) {
			if (type.isInstance(child) && (name == null || name.equals(child.objectName()))) {
				found.add(type.cast(child));
			}
			found.addAll(findAll(child, type, name));
		}
		return found;
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static ByteArrayOutputStream printed;

	/** From now on, keeps a copy of what is printed on standard output (the stand-in's window and box lines). */
	public static void capture() {
		if (printed == null) {
			printed = new ByteArrayOutputStream();
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					out.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
		}
		synchronized (printed) {
			printed.reset();
		}
	}

	/** What was printed since the last capture(). */
	public static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	/** Waits for the platform to hand the folder to the desktop's file browser (the Qt stand-in prints "open url: file://..."). */
	public static void awaitOpened(final File folder) throws Exception {
		assertTrue(printed(), waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return printed().contains("open url: file://" + folder.getAbsolutePath() + System.getProperty("line.separator"));
			}
		}));
	}

	/** Has the test server's group list fetched (a GROUPLIST_UPDATE job, as Tools > Update group list requests) until the group is known. */
	public static void haveGroup(final String name) throws Exception {
		if (CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(name) == null) {
			WorkEngineController.getActiveJobService().requestJob(JobType.GROUPLIST_UPDATE, null);
			if (!waitFor(60, new Callable<Boolean>() {
				public Boolean call() {
					return CoreServicesProviderImpl.get().getNewsgroupService().getNewsgroup(name) != null;
				}
			})) {
				throw new IllegalStateException("group list has no " + name);
			}
		}
	}

	/** A private field of the object or of its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(target);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Runs what the event loop has queued (actions go through invokeLater), twice for follow-ups. */
	public static void pump() {
		QCoreApplication.processEvents();
		QCoreApplication.processEvents();
	}

	/** Pumps the event loop until the condition holds or the seconds pass; returns the last answer. */
	public static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			QCoreApplication.processEvents();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}
}
