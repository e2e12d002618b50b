/*
 * Starts the services on a fresh data folder and checks that the first start creates the database
 * file at iteration 0 with the seeded server. It then closes the context, writes a migration
 * script into a temporary folder and runs a second start on it. That start reports its state as
 * "RESULT" lines, which show that the existing database was reused and the migration was applied.
 */
package com.valtanix.browser.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.browser.desktop.platform.PlatformProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class PersistenceInitializerTest {

	private static CoreServicesProviderImpl core;

	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		core = PersistenceTestContext.start();
	}

	@Test
	public void freshStartCreatesTheDatabaseAndASecondStartReusesItAndAppliesUpgrades() throws Exception {
		JdbcTemplate db = PersistenceTestContext.jdbc();
		// The first start creates the H2 file mimo.h2.db in the platform data folder.
		assertTrue(new File(PlatformProvider.getPlatform().getDataDirPath(), "mimo.h2.db").isFile());
		// A newly created database records iteration 0 as its highest version.
		assertEquals(0, db.queryForInt("select max(iterationcode) from databaseVersion"));
		assertEquals(563, core.getServerService().getPrimary().getSslPort());
		// Kept only if the second start does not rebuild the database.
		core.getUserConfigurationService().savePersistedLocale(Locale.GERMAN);
		// The context is closed before the second start, which opens the same data folder again.
		PersistenceTestContext.close();

		File upgrades = Files.createTempDirectory("mimo-upgrades").toFile();
		File migration = new File(upgrades, "db_migration/migration1.sql");
		migration.getParentFile().mkdirs();
		// The script's second statement raises the recorded iteration to 1, which the second start
		// should report as version 1.
		Files.write(migration.toPath(), ("create table upgradeMarker (id INT);\n"
				+ "insert into databaseVersion (iterationcode) values (1);\n").getBytes(StandardCharsets.UTF_8));

		String secondStart = PersistenceTestContext.runSecondStart(upgrades, "startup");
		// Locale de can only come from the value saved before the close, so the database was not
		// rebuilt.
		assertThat(secondStart, containsString("RESULT locale=de"));
		assertThat(secondStart, containsString("RESULT version=1"));
		assertThat(secondStart, containsString("RESULT upgradeTable=1"));
	}
}
