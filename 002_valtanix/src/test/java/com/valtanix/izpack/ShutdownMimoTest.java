package com.valtanix.izpack;

import static org.junit.Assert.assertEquals;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.valtanix.izpack.action.ShutdownMimoAction;
import com.valtanix.izpack.event.ShutdownMimoUninstallerListener;
import com.valtanix.rmi.MimoRMIService;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ShutdownMimoAction and ShutdownMimoUninstallerListener as IzPack calls them, with a Mimo bound in
 * the RMI registry on port 1099 as Browser binds it, and with none bound. The bound Mimo is a
 * test-side one: the program's MimoRMIServiceImpl.shutdown() ends the JVM through Browser.
 */
public class ShutdownMimoTest {

	private static Registry registry;
	private final RunningMimo mimo = new RunningMimo();
	private final YesHandler handler = new YesHandler();

	/** One registry for the class: port 1099 is not free again at once after an unexport. */
	@BeforeClass
	public static void startRegistry() throws Exception {
		registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
	}

	@AfterClass
	public static void stopRegistry() throws Exception {
		if (registry != null) {
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	@Test
	public void asksAndShutsDownARunningMimo() throws Exception {
		registry.bind(MimoRMIService.REMOTE_REFERENCE_NAME, UnicastRemoteObject.exportObject(mimo, 0));
		try {
			new ShutdownMimoAction().executeAction(installData(), handler);
			new ShutdownMimoUninstallerListener().beforeDeletion(Collections.emptyList(), handler);
		} finally {
			registry.unbind(MimoRMIService.REMOTE_REFERENCE_NAME);
			UnicastRemoteObject.unexportObject(mimo, true);
		}
		assertEquals(Collections.nCopies(2, "Kill Mimo?..."), handler.titles);
		assertEquals(2, mimo.shutdowns.get());
	}

	@Test
	public void asksNothingWhenNoMimoIsBound() throws Exception {
		new ShutdownMimoAction().executeAction(installData(), handler);
		new ShutdownMimoUninstallerListener().beforeDeletion(Collections.emptyList(), handler);
		assertEquals(0, handler.titles.size());
	}

	/** The install data IzPack passes; it allows one per JVM, so another test may have made it. */
	private static AutomatedInstallData installData() {
		AutomatedInstallData data = AutomatedInstallData.getInstance();
		return data != null ? data : new AutomatedInstallData();
	}

	private static class RunningMimo implements MimoRMIService {
		final AtomicInteger shutdowns = new AtomicInteger();

		public void submitNzbFileForDownload(String path) {
		}

		public void shutdown() {
			shutdowns.incrementAndGet();
		}
	}

	/** Answers every question Yes and records its title. */
	private static class YesHandler implements AbstractUIProgressHandler {
		final List<String> titles = new ArrayList<String>();

		public int askQuestion(String title, String question, int choices) {
			titles.add(title);
			return ANSWER_YES;
		}

		public int askQuestion(String title, String question, int choices, int defaultChoice) {
			titles.add(title);
			return ANSWER_YES;
		}

		public void startAction(String name, int noOfJobs) {
		}

		public void nextStep(String stepName, int stepNo, int noOfSubsteps) {
		}

		public void stopAction() {
		}

		public void setSubStepNo(int noOfSubsteps) {
		}

		public void progress(int subStepNo, String message) {
		}

		public void emitNotification(String message) {
		}

		public boolean emitWarning(String title, String message) {
			return true;
		}

		public void emitError(String title, String message) {
		}

		public void emitErrorAndBlockNext(String title, String message) {
		}
	}
}
