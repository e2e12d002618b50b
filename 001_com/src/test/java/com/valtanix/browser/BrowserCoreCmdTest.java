/*
 * Runs the command-line downloader in a child JVM against test NZBs and checks its exit code, its
 * printed output, the downloaded files and the newsgroup count left in its database. postTestSets
 * builds two NZBs once: 24000 random bytes with their par2 volumes, and 20000 random bytes inside
 * RAR4 volumes. Each test makes a Run, which writes a properties file into its own home folder. It
 * then starts the program, waits for it and reads back the merged output. Separate homes keep
 * tests from sharing downloads or databases, and deleteWork removes them all at the end.
 */
package com.valtanix.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NzbBuilder;
import com.valtanix.testsupport.Par2Tool;
import com.valtanix.testsupport.Rar4Writer;

/**
 * BrowserCoreCmd run as a user runs it: its own JVM, a browserCoreCmd.properties in a folder
 * placed first on the classpath, a fresh user.home, the trust store of the local server.
 */
public class BrowserCoreCmdTest {

	/**
	 * The program writes its files under downloads/GROUP in a run's home, which is where every
	 * test looks.
	 */
	private static final String GROUP = MimoTestEngine.BINARY_GROUP;
	private static File work;
	private static File parNzb;
	private static File rarNzb;
	/**
	 * Kept in memory so the tests can compare, byte for byte, what the program writes.
	 */
	private static byte[] parData;
	private static byte[] rarData;

	@BeforeClass
	public static void postTestSets() throws Exception {
		work = Files.createTempDirectory("mimo-cmd").toFile();
		File src = new File(work, "source");
		src.mkdirs();
		parData = MimoTestEngine.randomBytes(11, 24000);
		File data = new File(src, "cmdpar.bin");
		FileUtils.writeByteArrayToFile(data, parData);
		NzbBuilder nzb = new NzbBuilder(GROUP).yenc(data, 8000);
		// Every par2 volume Par2Tool returns is listed in the same NZB after the data file, so one
		// NZB carries both data and recovery files.
		for (File par2 : Par2Tool.create(src, "cmdpar", 2000, 25, 2, data)) {
			nzb.yenc(par2, 8000);
		}
		parNzb = nzb.write(new File(work, "cmdpar.nzb"));
		rarData = MimoTestEngine.randomBytes(12, 20000);
		nzb = new NzbBuilder(GROUP);
		// The volumes wrap inner.dat. The default run expects it unpacked to cmdrar/inner.dat, and
		// the options run expects the raw volume cmdrar.r01 instead.
		for (File volume : Rar4Writer.write(src, "cmdrar", false, "inner.dat", rarData, 8000)) {
			nzb.yenc(volume, 8000);
		}
		rarNzb = nzb.write(new File(work, "cmdrar.nzb"));
	}

	@AfterClass
	public static void deleteWork() {
		FileUtils.deleteQuietly(work);
	}

	@Test
	public void downloadsTwoNzbsWithProgressAndUpdatesTheGroupList() throws Exception {
		// The default run prints a progress line and a COMPLETE_SUCCESS line per NZB, keyed by
		// absolute path. After recovery the par2 volume vol0+1 is absent, and the newsgroup table
		// is filled.
		Run run = new Run("default", true).exec(parNzb.getPath(), rarNzb.getPath());

		assertEquals(run.output, 0, run.exit);
		assertTrue(run.output, run.output.contains("Download Progress: " + parNzb.getAbsolutePath()));
		assertTrue(run.output, run.output.contains("COMPLETE_SUCCESS " + parNzb.getAbsolutePath()));
		assertTrue(run.output, run.output.contains("COMPLETE_SUCCESS " + rarNzb.getAbsolutePath()));
		File out = new File(run.home, "downloads/" + GROUP);
		assertArrayEquals(parData, FileUtils.readFileToByteArray(new File(out, "cmdpar.bin")));
		assertFalse(new File(out, "cmdpar.vol0+1.par2").exists());
		assertArrayEquals(rarData, FileUtils.readFileToByteArray(new File(out, "cmdrar/inner.dat")));
		assertTrue(run.newsgroupCount() > 0);
	}

	@Test
	public void optionsTurnOffGroupUpdateOutputParAndRar() throws Exception {
		// The assertions below tie each flag to an effect. There is no progress or result text,
		// the par2 and RAR volumes stay as downloaded, no cmdrar folder is made and no newsgroups
		// are stored.
		Run run = new Run("options", true).exec("-n", "-q", "--noPar", "--noRar", parNzb.getPath(), rarNzb.getPath());

		assertEquals(run.output, 0, run.exit);
		assertFalse(run.output, run.output.contains("Download Progress"));
		assertFalse(run.output, run.output.contains("COMPLETE_SUCCESS"));
		File out = new File(run.home, "downloads/" + GROUP);
		assertArrayEquals(parData, FileUtils.readFileToByteArray(new File(out, "cmdpar.bin")));
		// without recovery the par2 volumes are fetched like any other file
		assertTrue(new File(out, "cmdpar.vol0+1.par2").exists());
		assertTrue(new File(out, "cmdrar.r01").exists());
		assertFalse(new File(out, "cmdrar").exists());
		assertEquals(0, run.newsgroupCount());
	}

	@Test
	public void theSameNzbGivenTwiceIsDownloadedOnceAndTheProgramExits() throws Exception {
		// Both arguments name the same file. The run must still end with 0; a hang would hit the
		// 180-second limit in exec and fail the test.
		Run run = new Run("twice", true).exec("-n", "--noPar", "--noRar", parNzb.getPath(), parNzb.getPath());
		assertEquals(run.output, 0, run.exit);
		assertArrayEquals(parData, FileUtils.readFileToByteArray(new File(run.home, "downloads/" + GROUP + "/cmdpar.bin")));
	}

	@Test
	public void exitsWithMinus3WithoutValidCredentials() throws Exception {
		// no USERNAME/PASSWORD: the fresh database holds the primary server's credentials as not valid
		Run run = new Run("nocredentials", false).exec("-n", parNzb.getPath());
		// A child's exit status reaches the parent as an unsigned byte, so -3 is expected as -3 &
		// 0xff, which is 253.
		assertEquals(run.output, -3 & 0xff, run.exit);
		assertTrue(run.output, run.output.contains("Invalid Credentials"));
	}

	@Test
	public void exitsWith1OnAnUnknownOption() throws Exception {
		// The unknown option must end the program with status 1.
		Run run = new Run("badoption", true).exec("--noSuchOption", parNzb.getPath());
		assertEquals(run.output, 1, run.exit);
	}

	@Test
	public void skipsAMalformedNzbAndExits() throws Exception {
		File bad = new File(work, "malformed.nzb");
		// An unclosed file element. The program must report NzbParseException in its output and
		// still exit with 0.
		FileUtils.writeStringToFile(bad, "<nzb><file subject=\"x\">");
		Run run = new Run("malformed", true).exec("-n", bad.getPath());
		assertEquals(run.output, 0, run.exit);
		assertTrue(run.output, run.output.contains("NzbParseException"));
	}

	private static class Run {
		/**
		 * The child's user.home and working folder; its database and downloads end up below it.
		 */
		final File home;
		final File resources;
		int exit;
		String output;

		Run(String name, boolean credentials) throws IOException {
			home = new File(work, name);
			// Placed first on the child's class path, so this browserCoreCmd.properties is found
			// ahead of any other copy.
			resources = new File(home, "resources");
			resources.mkdirs();
			List<String> props = new ArrayList<String>();
			// Without these keys the child gets no credentials, which
			// exitsWithMinus3WithoutValidCredentials relies on.
			if (credentials) {
				props.add("USERNAME=mimo");
				props.add("PASSWORD=mimo-test");
			}
			props.add("DOWNLOAD_DIR=" + new File(home, "downloads").getAbsolutePath());
			props.add("TEMPFILE_DIR=" + new File(home, "temp").getAbsolutePath());
			FileUtils.writeLines(new File(resources, "browserCoreCmd.properties"), props);
		}

		Run exec(String... args) throws Exception {
			List<String> cmd = new ArrayList<String>(Arrays.asList(
					new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Duser.home=" + home.getAbsolutePath(),
					"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore", "/var/lib/mimo-test/truststore.jks"),
					"-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword", "changeit"),
					"-cp", resources.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
					BrowserCoreCmd.class.getName()));
			cmd.addAll(Arrays.asList(args));
			File log = new File(home, "output.txt");
			// Stdout and stderr go to one file, so the text read back and shown in failure
			// messages holds both streams.
			Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).redirectOutput(log).start();
			// Bounds a stuck child: it is killed, and the test fails with whatever the child had
			// printed.
			if (!p.waitFor(180, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new AssertionError("BrowserCoreCmd did not exit: " + FileUtils.readFileToString(log));
			}
			exit = p.exitValue();
			output = FileUtils.readFileToString(log);
			return this;
		}

		int newsgroupCount() throws Exception {
			// Reads the child's H2 database at .Mimo/mimo under its home. Call this only after
			// exec, once the child has exited.
			Connection c = DriverManager.getConnection("jdbc:h2:" + new File(home, ".Mimo/mimo").getAbsolutePath() + ";MV_STORE=FALSE", "sa", "");
			try {
				ResultSet rs = c.createStatement().executeQuery("select count(*) from Newsgroup");
				rs.next();
				return rs.getInt(1);
			} finally {
				c.close();
			}
		}
	}
}
