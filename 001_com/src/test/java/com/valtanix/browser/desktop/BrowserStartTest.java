package com.valtanix.browser.desktop;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.common.util.AppProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.LicenseServer;

/**
 * Starts Browser in its own JVM, as a user starts it (-noRmi), with the licence stand-in listening on
 * the port application.properties names. The stand-in Qt prints the windows and message boxes.
 */
public class BrowserStartTest {

	private static HttpServer licenceServer;

	@BeforeClass
	public static void startLicenceServer() throws Exception {
		licenceServer = LicenseServer.start(8781);
	}

	@AfterClass
	public static void stopLicenceServer() {
		licenceServer.stop(0);
	}

	/**
	 * A fresh data folder has no account, so the dialog opens straight away. Once an account is
	 * stored (as the dialog's Done stores it), the next start asks the licence check, which refuses:
	 * the refusal box, then the dialog again. Nobody answers it, so Browser quits each time.
	 */
	@Test
	public void startStopsAtTheLicenceCheckAndQuitsWhenTheDialogIsNotAccepted() throws Exception {
		File home = Files.createTempDirectory("mimo-home").toFile();
		try {
			String dialog = "window shown: " + AppProperties.getInstance().getProperty("application.name") + " - ";
			String fresh = run(home, Browser.class.getName(), "-noRmi");
			assertThat(fresh, containsString(dialog));
			assertTrue(fresh, !fresh.contains("message box: "));

			assertThat(run(home, StoreCredentials.class.getName()), containsString("stored"));
			String out = run(home, Browser.class.getName(), "-noRmi");
			int box = out.indexOf("message box: ");
			assertTrue(out, box >= 0);
			assertThat(out.substring(box), containsString("No licence is held for account 'mimo'"));
			assertTrue(out, out.indexOf(dialog, box) > box);
			assertTrue(out, !out.contains("Creating Main Window"));
		} finally {
			FileUtils.deleteQuietly(home);
		}
	}

	/** Runs a main class on home in its own JVM, waits for it to end by itself and returns what it printed. */
	private static String run(File home, String... mainAndArgs) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Duser.home=" + home.getAbsolutePath());
		command.add("-Djava.awt.headless=true");
		for (String key : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
			if (System.getProperty(key) != null) {
				command.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (String s : mainAndArgs) {
			command.add(s);
		}
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread() {
			public void run() {
				try {
					InputStream in = process.getInputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} catch (Exception e) {
					// the process ended
				}
			}
		};
		reader.start();
		try {
			boolean ended = process.waitFor(120, TimeUnit.SECONDS);
			reader.join(5000);
			assertTrue("process did not end:\n" + out, ended);
			assertEquals(out.toString(), 0, process.exitValue());
			return out.toString();
		} finally {
			process.destroyForcibly();
		}
	}

	/** Saves the local news server's account on the primary server, as the dialog's Done does. */
	public static class StoreCredentials {
		public static void main(String[] args) {
			CoreServicesProviderImpl core = CoreServicesProviderImpl.getImpl();
			core.getServerService().updateDefaultCredentials("mimo", "mimo-test");
			core.shutdown();
			System.out.println("stored");
			System.exit(0);
		}
	}
}
