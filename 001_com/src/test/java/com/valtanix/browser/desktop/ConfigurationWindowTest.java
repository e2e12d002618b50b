/*
 * Drives the configuration window as a user would, through Tools menu actions and button clicks on
 * one main window started once for the class, then checks what the services stored. Every test
 * opens the window through open. It closes any window left from before, starts capturing output,
 * triggers the menu action, and checks both the printed "window shown" line and the stacked page
 * the window actually shows. Widgets are reached by private field name through field, and panels
 * by class simple name through MainWindowTest.find, so renaming either breaks these tests. Stored
 * values that may land after a click returns are polled with waitFor rather than read once.
 */
package com.valtanix.browser.desktop;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.printed;
import static com.valtanix.browser.desktop.BehindTheGate.pump;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.configuration.ConfigurationWindow;
import com.valtanix.browser.desktop.configuration.SectionIdentifier;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.server.Server;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QToolButton;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > the configuration window on each section: Apply/Done store through the services, Cancel reverts. */
public class ConfigurationWindowTest {

	/**
	 * Shared by every test in the class, so stored changes made by one test are seen by the next.
	 * JUnit does not fix the order of test methods, so a test that changes something others depend
	 * on, such as the server port, must put it back.
	 */
	private static BrowserMainWindow window;
	private static BrowserMenuBar menuBar;

	@BeforeClass
	public static void start() throws Exception {
		// Called before start so that the window starts on the data folder freshHome prepares.
		BehindTheGate.freshHome();
		window = BehindTheGate.start();
		// The menu bar's private field, whose QAction fields open triggers by name.
		menuBar = field(window, "browserMenuBar");
	}

	/** Opens the window through its Tools menu item; checks it shows the section. */
	static ConfigurationWindow open(String menuAction, SectionIdentifier section) throws Exception {
		// A window left open by an earlier test is closed first, so open always gets a newly built
		// window.
		if (Browser.getInstance().getConfigWindow() != null) {
			Browser.getInstance().getConfigWindow().close();
		}
		// Capture starts only after the old window is closed, so the printed check below sees only
		// what this trigger produced.
		BehindTheGate.capture();
		((QAction) field(menuBar, menuAction)).trigger();
		// Runs the pending events so the triggered action has created and shown the window before
		// getConfigWindow is read.
		pump();
		ConfigurationWindow config = Browser.getInstance().getConfigWindow();
		assertNotNull(config);
		// The captured text is passed as the failure message so a failing run shows what was
		// printed. The title checked is the GLOBAL "tools" string whatever the section.
		assertTrue(printed(), printed().contains("window shown: " + DisplayMessageService.getString(Bundle.GLOBAL, "tools")));
		// The section is checked twice: as the window reports it, and below as the page the
		// stacked widget really shows.
		assertEquals(section, config.getCurrentSection());
		// The stacked widget's private pages list and current index give the shown page. For
		// example, a current index of 2 means pages.get(2) must carry the requested section.
		QStackedWidget pages = field(field(config, "configurationWidget"), "settingsWidget");
		List<?> shown = field(pages, "pages");
		int current = (Integer) field(pages, "current");
		// The shown page is cast to ConfigurationSection to read its section identifier.
		assertEquals(section, ((com.valtanix.browser.desktop.configuration.ConfigurationSection) shown.get(current)).getSectionIdentifier());
		return config;
	}

	/**
	 * Clicks applyButton, cancelButton or doneButton by field name on the inner
	 * configurationWidget, then pumps so the click's slots have run before the caller asserts.
	 */
	static void click(ConfigurationWindow config, String button) throws Exception {
		((QAbstractButton) field(field(config, "configurationWidget"), button)).click();
		pump();
	}

	/**
	 * Finds the first descendant whose class simple name is panel, depth-first, and returns its
	 * named field.
	 */
	static <T> T part(ConfigurationWindow config, String panel, String name) throws Exception {
		return field(MainWindowTest.find(config, panel), name);
	}

	/**
	 * Read anew on every call, so the polls below see whatever the service holds after a save.
	 */
	static Server server() {
		return CoreServicesProviderImpl.get().getServerService().getPrimary();
	}

	/**
	 * Shorthand with a fixed 10-second limit; its result goes straight into assertTrue.
	 */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return BehindTheGate.waitFor(10, condition);
	}

	@Test
	public void serversPortConnectionsThrottlingAndCancel() throws Exception {
		// Read before opening: the 563 radio button must be checked exactly when the stored port
		// is 563.
		int storedPort = server().getSslPort();
		ConfigurationWindow config = open("manageServersAct", SectionIdentifier.SERVERS);
		QAbstractButton port443 = part(config, "ServerPanel", "port443RadioButton");
		QAbstractButton port563 = part(config, "ServerPanel", "port563RadioButton");
		assertEquals(storedPort == 563, port563.isChecked());
		QSpinBox connections = part(config, "ServerPanel", "maximumConnectionsSelector");
		QObject warning = part(config, "ServerPanel", "maximumConnectionsWarningLabel");
		// Apply starts disabled and becomes enabled once a value changes, as checked after the
		// spin box edits.
		assertFalse(((QAbstractButton) field(field(config, "configurationWidget"), "applyButton")).isEnabled());
		// At 25 connections the panel shows the connectionWarning text, and at 12 the label is
		// empty, so the warning depends on the value chosen.
		connections.setValue(25);
		assertEquals(DisplayMessageService.getString(Bundle.CONFIGURATION, "connectionWarning"), field(warning, "text"));
		connections.setValue(12);
		assertEquals("", field(warning, "text"));
		assertTrue(((QAbstractButton) field(field(config, "configurationWidget"), "applyButton")).isEnabled());
		port443.click();
		QCheckBox throttle = part(config, "ServerPanel", "throttleEnabledCheckBox");
		// Throttling is first turned off if it is on, so the single click that follows turns it on
		// whatever was stored; while off, the rate spin box is disabled.
		if (throttle.isChecked()) {
			throttle.click();
		}
		assertFalse(((QSpinBox) part(config, "ServerPanel", "throttleValueSpinBox")).isEnabled());
		throttle.click();
		QSpinBox rate = part(config, "ServerPanel", "throttleValueSpinBox");
		assertTrue(rate.isEnabled());
		rate.setValue(500);
		// Apply keeps the window open; the poll waits until all four applied values are stored
		// together: port 443, 12 connections, throttling on and 500 kbps.
		click(config, "applyButton");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Server s = server();
				return s.getSslPort() == 443 && s.getMaximumConnections() == 12 && s.isBandwidthThrottled() && s.getThrottledRateInKbps() == 500;
			}
		}));
		// The port change also brings up a message box, seen only as its printed title.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return printed().contains("message box: " + DisplayMessageService.getString(Bundle.CONFIGURATION, "portChangeMoreConnectionsTitle"));
			}
		}));

		// Cancel: the change is not stored, the window closes, and opens again on the stored values
		connections.setValue(30);
		// 30 connections were set but not applied, so Cancel must drop them.
		click(config, "cancelButton");
		// Closing clears the browser's reference to the window as well as hiding it.
		assertNull(Browser.getInstance().getConfigWindow());
		assertFalse(config.isVisible());
		// A pause so that a save wrongly made on Cancel would have landed before the stored count
		// is read.
		Thread.sleep(300);
		assertEquals(12, server().getMaximumConnections());
		// Reopening must show the stored 12 connections and port 443, not the cancelled 30.
		config = open("manageServersAct", SectionIdentifier.SERVERS);
		assertEquals(12, ((QSpinBox) part(config, "ServerPanel", "maximumConnectionsSelector")).value());
		assertTrue(((QAbstractButton) part(config, "ServerPanel", "port443RadioButton")).isChecked());

		// Done stores and closes: back to the test server's port
		((QAbstractButton) part(config, "ServerPanel", "port563RadioButton")).click();
		// Done both stores and closes, unlike Apply.
		click(config, "doneButton");
		assertNull(Browser.getInstance().getConfigWindow());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server().getSslPort() == 563;
			}
		}));
	}

	@Test
	public void serversWithAStoredPortOtherThan443Or563KeepItOnSave() throws Exception {
		// Stores a port that neither radio button stands for, so the window opens with both
		// unchecked.
		Server s = server();
		int original = s.getSslPort();
		s.setSslPort(8563);
		// Saved through the service before opening, so the window reads the 8563 port.
		CoreServicesProviderImpl.get().getServerService().saveServer(s);
		// The finally block restores the original port even if an assertion fails, since later
		// tests share this server.
		try {
			ConfigurationWindow config = open("manageServersAct", SectionIdentifier.SERVERS);
			assertFalse(((QAbstractButton) part(config, "ServerPanel", "port443RadioButton")).isChecked());
			assertFalse(((QAbstractButton) part(config, "ServerPanel", "port563RadioButton")).isChecked());
			// The expected throttle flag is the inverse of the stored one, because the checkbox is
			// clicked once; stored false means true is expected. The click also gives Done a
			// change to store.
			final boolean throttled = !s.isBandwidthThrottled();
			((QCheckBox) part(config, "ServerPanel", "throttleEnabledCheckBox")).click();
			click(config, "doneButton");
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return server().isBandwidthThrottled() == throttled;
				}
			}));
			// Saving the throttle change must leave the unlisted port as it was.
			assertEquals(8563, server().getSslPort());
			assertNull(Browser.getInstance().getConfigWindow());
		} finally {
			// Read again before restoring, so the throttle change just stored is kept and only the
			// port is set back.
			s = server();
			s.setSslPort(original);
			CoreServicesProviderImpl.get().getServerService().saveServer(s);
		}
	}

	@Test
	public void serversChangeCredentialsAsksAndKeepsThemOnNo() throws Exception {
		// Read before opening, to compare after the change-credentials button has shown its box.
		String password = server().getUserCredentials().getPassword();
		ConfigurationWindow config = open("manageServersAct", SectionIdentifier.SERVERS);
		BehindTheGate.capture();
		((QAbstractButton) part(config, "ServerPanel", "changeCredentialsButton")).click();
		// Pumps so the box's title is printed before the check.
		pump();
		assertTrue(printed(), printed().contains("message box: " + DisplayMessageService.getString(Bundle.CONFIGURATION, "changeCredentialsMessageTitle")));
		// A pause so that a change to the credentials would have been stored before the password
		// is compared.
		Thread.sleep(300);
		assertEquals(password, server().getUserCredentials().getPassword());
		assertTrue(server().getUserCredentials().isValid());
		// Closes the window through Cancel, so nothing from this panel is stored.
		click(config, "cancelButton");
	}

	@Test
	public void downloadsFoldersOptionsAndExamplePath() throws Exception {
		ConfigurationWindow config = open("manageDownloadsAct", SectionIdentifier.DOWNLOADS);
		BrowserLineEdit target = part(config, "DownloadsPanel", "downloadDirLine");
		// Kept for the final check that the new folder differs from the previous target, which
		// makes the stored-path check meaningful.
		String before = target.text();
		File dir = Files.createTempDirectory("mimo-downloads").toFile();
		target.setText(dir.getAbsolutePath());
		QCheckBox perGroup = part(config, "DownloadsPanel", "directoryPerNewsgroup");
		QCheckBox perSubject = part(config, "DownloadsPanel", "directoryPerSubject");
		// Both boxes are made checked whatever was stored, so the example path starts with a known
		// layout.
		if (!perGroup.isChecked()) {
			perGroup.click();
		}
		if (!perSubject.isChecked()) {
			perSubject.click();
		}
		String subject = DisplayMessageService.getString(Bundle.CONFIGURATION, "exampleSubjectName");
		// With both options on, the example is folder, then group name, then the localized example
		// subject name.
		assertEquals(new File(new File(dir, "giganews.mimo"), subject).getAbsolutePath(), field(part(config, "DownloadsPanel", "directoryExample"), "text"));
		perGroup.click();
		// After per-newsgroup is turned off, the group level drops out and the example is folder
		// and then subject name.
		assertEquals(new File(dir, subject).getAbsolutePath(), field(part(config, "DownloadsPanel", "directoryExample"), "text"));
		QCheckBox par2 = part(config, "DownloadsPanel", "recoverFilesAfterDownload");
		QCheckBox unrar = part(config, "DownloadsPanel", "autoUnpackRarAfterDownload");
		QCheckBox deleteRar = part(config, "DownloadsPanel", "deleteRarPartsAfterDecode");
		// Each expected value is the inverse of the box's state, because each box is clicked
		// exactly once.
		final boolean recover = !par2.isChecked(), unpack = !unrar.isChecked(), delete = !deleteRar.isChecked();
		par2.click();
		unrar.click();
		deleteRar.click();
		click(config, "doneButton");
		assertNull(Browser.getInstance().getConfigWindow());
		UserConfiguration stored = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
		// Both sides are wrapped in File so the paths are compared as pathnames rather than as raw
		// strings.
		assertEquals(new File(dir.getAbsolutePath()), new File(stored.getDownloadDir().getUserConfiguredTarget()));
		assertTrue(stored.getDownloadDir().isDownloadDirectoryPerSubject());
		// Per-newsgroup was turned off after the example check, so it is stored off while
		// per-subject stays on.
		assertFalse(stored.getDownloadDir().isDownloadDirectoryPerNewsgroup());
		assertEquals(recover, stored.isRecoverFilesAfterDownload());
		assertEquals(unpack, stored.isAutoUnpackRar());
		assertEquals(delete, stored.isDeleteRarPartsAfterDecode());
		// Checked last to show that the stored folder came from this edit and not from an earlier
		// run.
		assertFalse(before.equals(dir.getAbsolutePath()));
	}

	@Test
	public void identityNeedsNameAndValidEmail() throws Exception {
		ConfigurationWindow config = open("manageIdentitiesAct", SectionIdentifier.IDENTITIES);
		BrowserLineEdit name = part(config, "IdentityPanel", "userNameLine");
		BrowserLineEdit email = part(config, "IdentityPanel", "userEmailLine");
		String refused = "message box: " + DisplayMessageService.getString(Bundle.CONFIGURATION, "fullIdentityNeeded");
		// An empty name with a valid address must be refused on Done.
		name.setText("");
		email.setText("tester@mimo.test");
		BehindTheGate.capture();
		click(config, "doneButton");
		assertTrue(printed(), printed().contains(refused));
		// A refused Done leaves the window open.
		assertNotNull(Browser.getInstance().getConfigWindow());
		name.setText("Tester");
		// A name with an address lacking an @ must be refused on Apply as well.
		email.setText("no-address");
		BehindTheGate.capture();
		click(config, "applyButton");
		assertTrue(printed(), printed().contains(refused));
		// With both fields valid, Done prints no refusal, stores both values and closes.
		email.setText("tester@mimo.test");
		BehindTheGate.capture();
		click(config, "doneButton");
		assertFalse(printed(), printed().contains(refused));
		assertNull(Browser.getInstance().getConfigWindow());
		UserConfiguration stored = CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary();
		assertEquals("Tester", stored.getUserName());
		assertEquals("tester@mimo.test", stored.getUserEmail());

		// Cancel leaves the stored identity
		config = open("manageIdentitiesAct", SectionIdentifier.IDENTITIES);
		((BrowserLineEdit) part(config, "IdentityPanel", "userNameLine")).setText("Other");
		// The unsaved name "Other" must not replace the stored "Tester".
		click(config, "cancelButton");
		assertEquals("Tester", CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary().getUserName());
	}

	@Test
	public void blockListAddCondition() throws Exception {
		ConfigurationWindow config = open("manageBlockListAct", SectionIdentifier.BLOCKLIST);
		// The panel's list of visible condition rows; it grows by one when a condition is added.
		List<?> rows = part(config, "BlockListPanel", "visualRowList");
		int before = rows.size();
		QToolButton add = null;
		// Every QToolButton under the panel is scanned, and the last one whose text equals the
		// localized AddCondition label is kept.
		for (QObject o : MainWindowTest.findAll(MainWindowTest.find(config, "BlockListPanel"), "QToolButton")) {
			if (DisplayMessageService.getString(Bundle.CONFIGURATION, "AddCondition").equals(((QToolButton) o).text())) {
				add = (QToolButton) o;
			}
		}
		add.click();
		// The list is read again through the field rather than reusing the earlier reference.
		rows = part(config, "BlockListPanel", "visualRowList");
		assertEquals(before + 1, rows.size());
		((BrowserLineEdit) field(rows.get(rows.size() - 1), "keywordLine")).setText("spam-keyword");
		// Typing into the new last row's keyword line is the only edit before Done stores the
		// list.
		click(config, "doneButton");
		assertNull(Browser.getInstance().getConfigWindow());
		// the model writes the list on a background thread
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans the whole stored list, and the condition holds once any entry carries the
				// keyword.
				boolean found = false;
				for (BlockListEntry entry : CoreServicesProviderImpl.get().getUserConfigurationService().getBlockList()) {
					found |= "spam-keyword".equals(entry.getKeyword());
				}
				return found;
			}
		}));
	}
}
