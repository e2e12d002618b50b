package com.valtanix.browser.desktop.search;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserEventFilter;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.tabs.BrowserTabPanel;
import com.valtanix.browser.desktop.tabs.BrowserTabWidget;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;

import org.bushe.swing.event.EventSubscriber;

/**
 * Test helper for the desktop jobs: the test thread is the GUI thread. start() builds the services
 * from the real context (MimoTestEngine, local server credentials), starts Qt and does what
 * Browser's GUI job does after its credentials/licence loop: init, the main window, the
 * file-open event filter, show. The licence check itself is not run (the licence stand-in refuses).
 */
public class DesktopFixture {

	private static BrowserMainWindow window;

	public static BrowserMainWindow start() throws Exception {
		if (window == null) {
			// errors of the program show on the test's standard error
			ConsoleAppender console = new ConsoleAppender(new PatternLayout("%p %c{1} %m%n"), "System.err");
			console.setThreshold(Level.ERROR);
			Logger.getRootLogger().addAppender(console);
			MimoTestEngine.start();
			QApplication.initialize(new String[0]);
			Browser browser = Browser.getInstance();
			set(browser, "coreServicesProvider", CoreServicesProviderImpl.get());
			set(browser, "alertManager", new AlertManager());
			Method init = Browser.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(browser);
			window = new BrowserMainWindow();
			set(browser, "mainWindow", window);
			QApplication.instance().installEventFilter(new BrowserEventFilter(browser));
			// as Browser: the group list update is requested once the window is shown
			ActiveJob job = WorkEngineController.getActiveJobService().buildJob(JobType.GROUPLIST_UPDATE, null);
			window.show();
			runJob(job, 60);
			pumpUntil(new Callable<Boolean>() {
				public Boolean call() {
					return window.getMainTabComponent().getTabWidget().count() >= 2;
				}
			}, 10);
		}
		return window;
	}

	/** Requests the job and runs the event loop until its JobCompletedEvent. */
	public static void runJob(final ActiveJob job, int seconds) throws Exception {
		final boolean[] done = new boolean[1];
		EventSubscriber<JobCompletedEvent> subscriber = new EventSubscriber<JobCompletedEvent>() {
			public void onEvent(JobCompletedEvent evt) {
				if (evt.getJob() == job) {
					done[0] = true;
				}
			}
		};
		EventMaster.get().subscribeStrongly(JobCompletedEvent.class, subscriber);
		try {
			WorkEngineController.getActiveJobService().requestJob(job);
			if (!pumpUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done[0];
				}
			}, seconds)) {
				throw new AssertionError("job did not complete: " + job);
			}
		} finally {
			EventMaster.get().unsubscribe(JobCompletedEvent.class, subscriber);
		}
	}

	/** Runs the event loop's queue until the condition holds; false after the timeout. */
	public static boolean pumpUntil(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			QCoreApplication.processEvents();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	public static void pump(int millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		}, millis / 1000 + 1);
	}

	public static BrowserMainWindow window() {
		return window;
	}

	public static BrowserTabPanel currentTab() {
		BrowserTabWidget tabs = window.getMainTabComponent().getTabWidget();
		return (BrowserTabPanel) tabs.widget(tabs.currentIndex());
	}

	/** Every descendant of root of the given type (and object name, if not null), depth first. */
	public static <T> List<T> findAll(QObject root, Class<T> type, String name) {
		List<T> found = new ArrayList<T>();
		for (QObject child : root.children()) {
			if (type.isInstance(child) && (name == null || name.equals(child.objectName()))) {
				found.add(type.cast(child));
			}
			found.addAll(findAll(child, type, name));
		}
		return found;
	}

	public static <T> T find(QObject root, Class<T> type, String name) {
		List<T> found = findAll(root, type, name);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " " + name + " under " + root);
		}
		return found.get(0);
	}

	public static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, Class<?> owner, String field) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(target);
	}
}
