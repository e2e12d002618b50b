/*
 * Runs the install-time and uninstall-time registry listeners against reg.exe. The install test
 * queues a file-type association and the application registration. afterPacks then applies the
 * queued scripts, with RecordingHandler counting actions and steps. The test checks the resulting
 * values with a QUERY and checks that beforeDeletion removes them again. A second test writes and
 * reads back a 100000-character value. Every registry access goes through
 * WindowsRegistry.performOperation. Its stream arguments are set to PrintStreams over discarded
 * buffers.
 */
package com.valtanix.izpack.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.valtanix.izpack.action.ApplicationRegistractionAction;
import com.valtanix.izpack.registry.RegistryScripts;
import com.valtanix.os.win32.registry.AddOperation;
import com.valtanix.os.win32.registry.Hive;
import com.valtanix.os.win32.registry.QueryOperation;
import com.valtanix.os.win32.registry.RegistryKey;
import com.valtanix.os.win32.registry.WindowsRegistry;
import com.valtanix.os.win32.registry.script.FileTypeAssociationScript;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registry listeners as IzPack calls them: the scripts queued by the install-time action and
 * panel are applied through reg.exe by afterPacks, and beforeDeletion reverts them. reg.exe must be
 * on the PATH the JVM was started with (stubs/regexe off Windows); QUERY shows the result.
 */
public class RegistryListenersTest {
	/**
	 * The install path appears, with its backslashes, in every command line and icon path queued
	 * below.
	 */
	private static final String INSTALL_PATH = "C:\\Program Files\\Mimo";
	/**
	 * The key the uninstall entry is written under. After deletion, a query of it must come back
	 * empty.
	 */
	private static final RegistryKey UNINSTALL_KEY = new RegistryKey(Hive.HKEY_LOCAL_MACHINE,
			"SOFTWARE", "Microsoft", "Windows", "CurrentVersion", "Uninstall", "Mimo");

	/**
	 * Fails the whole class early when no PATH entry holds an executable reg.exe, instead of
	 * failing later in each test.
	 */
	@BeforeClass
	public static void regExeOnPath() {
		boolean found = false;
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			// The result is ORed over all entries, so a match in any one PATH entry is enough.
			found |= new File(dir, "reg.exe").canExecute();
		}
		assertTrue("reg.exe is not on PATH; put stubs/regexe on it", found);
	}

	@Test
	public void installAppliesQueuedScriptsAndUninstallRevertsThem() throws Exception {
		AutomatedInstallData data = new AutomatedInstallData();
		// The langpack is read from the project's English custom langpack file, so this path
		// resolves against the working directory the tests run in.
		data.langpack = new LocaleDatabase(new FileInputStream("src/main/izpack/CustomLangpack.xml_eng"));
		// The install path and the variables set after it are what the queued scripts take their
		// values from.
		data.setVariable("INSTALL_PATH", INSTALL_PATH);
		data.setVariable("APPLICATION_NAME", "Mimo");
		data.setVariable("APPLICATION_VERSION", "0.2.5");
		data.setVariable("PUBLISHER", "ValtaNix");
		data.setVariable("WEBSITE_URL", "http://localhost/mimo/");

		// queued as RegistryAssociationPanel and ApplicationRegistractionAction queue them
		FileTypeAssociationScript association = new FileTypeAssociationScript("associating");
		association.setFileExtension(".nzb");
		association.setFileDescription("NZB File");
		association.setContextMenuEntry("Open with Mimo");
		association.setApplicationPath(INSTALL_PATH + "\\Mimo.exe");
		association.setIconPath(INSTALL_PATH + "\\Mimo.exe");
		// This queues the association script in the install data without touching the registry.
		// Nothing is written until afterPacks.
		RegistryScripts.applyDuringInstallation(association, data);
		new ApplicationRegistractionAction().executeAction(data, null);

		RecordingHandler handler = new RecordingHandler();
		// afterPacks applies everything queued so far. The handler records each action name and
		// each nextStep call.
		new RegistryInstallerListener().afterPacks(data, handler);

		// Three actions are expected, the second being the application registration. Across them,
		// 6 + 5 + 9 = 20 steps are expected.
		assertEquals(3, handler.actions.size());
		assertEquals("Registering the application", handler.actions.get(1));
		assertEquals(6 + 5 + 9, handler.steps);
		// The uninstall command must call javaw on the uninstaller jar inside the install path.
		assertTrue(query(UNINSTALL_KEY, "UninstallString").contains(
				"javaw -jar \"C:\\Program Files\\Mimo\\MimoUninstaller.jar\" -f -x"));
		assertTrue(query(new RegistryKey(Hive.HKEY_CLASSES_ROOT, "NZB File", "shell", "open", "command"), null)
				.contains("\"C:\\Program Files\\Mimo\\Mimo.exe\" \"%1\""));
		assertTrue(query(new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", "RegisteredApplications"), "Mimo")
				.contains("SOFTWARE\\ValtaNix\\Mimo\\Capabilities"));

		new RegistryUninstallerListener().beforeDeletion(Collections.emptyList(), handler);

		// beforeDeletion must remove every key and value written above. query gives an empty
		// string for each one that is gone.
		assertEquals("", query(UNINSTALL_KEY, null));
		assertEquals("", query(new RegistryKey(Hive.HKEY_CLASSES_ROOT, ".nzb"), null));
		assertEquals("", query(new RegistryKey(Hive.HKEY_CLASSES_ROOT, "NZB File"), null));
		assertEquals("", query(new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", "ValtaNix"), null));
		assertEquals("", query(new RegistryKey(Hive.HKEY_LOCAL_MACHINE, "SOFTWARE", "RegisteredApplications"), "Mimo"));
	}

	/**
	 * The timeout turns a hang into a failure. The 100000-character value gives query output far
	 * longer than a pipe buffer, as the method name describes.
	 */
	@Test(timeout = 60000)
	public void aQueryLongerThanThePipeIsReadWhileItsErrorStreamIsCopied() throws Exception {
		RegistryKey key = new RegistryKey(Hive.HKEY_CURRENT_USER, "SOFTWARE", "ValtaNix", "LongValue");
		String data = StringUtils.repeat("x", 100000);
		AddOperation add = new AddOperation(key, "Long", data);
		add.setForce(true);
		PrintStream discard = new PrintStream(new ByteArrayOutputStream());
		// The value goes under HKEY_CURRENT_USER and is read back whole through query.
		WindowsRegistry.performOperation(discard, discard, add);
		assertTrue(query(key, "Long").contains(data));
	}

	/** The QUERY output for a key, or for one value of it; empty when there is no such key or value. */
	private static String query(RegistryKey key, String valueName) throws Exception {
		QueryOperation query = new QueryOperation(key);
		query.setValueName(valueName);
		// The streams performOperation is given are discarded. The lines it returns make up the
		// result.
		PrintStream discard = new PrintStream(new ByteArrayOutputStream());
		StringBuilder lines = new StringBuilder();
		for (String line : WindowsRegistry.performOperation(discard, discard, query)) {
			lines.append(line).append('\n');
		}
		// Trimming drops the final newline, so a query with no output compares equal to "".
		return lines.toString().trim();
	}

	/**
	 * Records each action name and counts nextStep calls across all actions. Every question is
	 * answered Yes and every warning returns true.
	 */
	private static class RecordingHandler implements AbstractUIProgressHandler {
		final List<String> actions = new ArrayList<String>();
		int steps;

		public void startAction(String name, int noOfJobs) {
			actions.add(name);
		}

		public void nextStep(String stepName, int stepNo, int noOfSubsteps) {
			steps++;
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

		public int askQuestion(String title, String question, int choices) {
			return ANSWER_YES;
		}

		public int askQuestion(String title, String question, int choices, int defaultChoice) {
			return ANSWER_YES;
		}
	}
}
