package com.valtanix.browser;

import com.valtanix.browser.desktop.platform.PlatformProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the real application context on a fresh data folder, and runs a second start in another
 * JVM on the same folder.
 */
public final class PersistenceTestContext {

	private PersistenceTestContext() {
	}

	/**
	 * Points user.home at a new temp folder before any platform class reads it (LinuxPlatform
	 * takes SystemUtils.USER_HOME), then loads the context as the programs do.
	 */
	public static CoreServicesProviderImpl start() throws IOException {
		System.setProperty("user.home", Files.createTempDirectory("mimo-home").toString());
		CoreServicesProviderImpl core = CoreServicesProviderImpl.getImpl();
		if (!new File(PlatformProvider.getPlatform().getDataDirPath()).getPath().startsWith(System.getProperty("user.home"))) {
			throw new IllegalStateException("data folder is not under the fresh user.home");
		}
		return core;
	}

	public static JdbcTemplate jdbc() {
		return new JdbcTemplate((DataSource) CoreServicesProviderImpl.getImpl().getMainContext().getBean("dataSource"));
	}

	/**
	 * Closes this thread's Hibernate session and the context, which closes the embedded database
	 * so that another JVM can open it.
	 */
	public static void close() {
		CoreServicesProviderImpl.getImpl().currentSession().close();
		CoreServicesProviderImpl.getImpl().getMainContext().close();
	}

	/**
	 * Runs SecondStart in a new JVM on the same data folder, with extraClasspath (may be null)
	 * first on its class path, and returns what it printed.
	 */
	public static String runSecondStart(File extraClasspath, String mode) throws Exception {
		String classpath = System.getProperty("java.class.path");
		if (extraClasspath != null) {
			classpath = extraClasspath.getAbsolutePath() + File.pathSeparator + classpath;
		}
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Duser.home=" + System.getProperty("user.home"));
		for (String key : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
			if (System.getProperty(key) != null) {
				command.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		command.add("-cp");
		command.add(classpath);
		command.add(SecondStart.class.getName());
		command.add(mode);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		process.waitFor();
		return out.toString("UTF-8");
	}
}
