/*
 * Checks that the primary server row seeded on a fresh start begins at localhost with SSL port
 * 563, and that credentials stored through updateDefaultCredentials and the port, SSL, connection
 * and throttling settings saved through saveServerAndUpdateConnections come back from a new
 * getPrimary call.
 */
package com.valtanix.browser.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.PersistenceTestContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerPersistenceTest {

	private static ServerService serverService;

	/**
	 * Services start once for the class, so the single test sees the seeded row before it changes
	 * it.
	 */
	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		CoreServicesProviderImpl core = PersistenceTestContext.start();
		serverService = core.getServerService();
	}

	@Test
	public void primaryServerKeepsCredentialsPortsConnectionsAndThrottling() {
		Server seeded = serverService.getPrimary();
		assertEquals("localhost", seeded.getHost());
		assertEquals(563, seeded.getSslPort());

		// The password holds a single quote, so reading it back shows the value is stored and
		// returned unaltered.
		serverService.updateDefaultCredentials("reader", "pa'ss");
		Server primary = serverService.getPrimary();
		assertEquals("reader", primary.getUserCredentials().getUsername());
		assertEquals("pa'ss", primary.getUserCredentials().getPassword());
		assertTrue(primary.getUserCredentials().isValid());

		primary.setSslPort(5563);
		primary.setUseSsl(true);
		primary.setMaximumConnections(4);
		primary.setBandwidthThrottled(true);
		primary.setThrottledRateInKbps(256);
		serverService.saveServerAndUpdateConnections(primary);

		Server reloaded = serverService.getPrimary();
		assertEquals(5563, reloaded.getSslPort());
		// With useSsl switched on, the selected port follows the SSL port, 5563 here, not the
		// plain port.
		assertEquals(5563, reloaded.getSelectedPort());
		assertEquals(4, reloaded.getMaximumConnections());
		assertTrue(reloaded.isBandwidthThrottled());
		assertEquals(256, reloaded.getThrottledRateInKbps());
		assertEquals("pa'ss", reloaded.getUserCredentials().getPassword());
		assertTrue(reloaded.getUserCredentials().isValid());
	}
}
