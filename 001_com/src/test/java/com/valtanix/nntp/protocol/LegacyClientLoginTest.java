/*
 * Points user.home at a new temporary folder before the services start and takes the primary
 * server from them. It then checks validateCredentials and the status returned by a client's start
 * with the right and the wrong password, over SSL and over a plain port.
 */
package com.valtanix.nntp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.server.DefaultServer;
import com.valtanix.nntp.model.UserCredentials;

/**
 * The legacy pipelining client's login against the local INN2 server (scripts/inn2-setup.sh), as
 * the initial configuration dialog's Test button uses it, on the primary server row.
 */
public class LegacyClientLoginTest {

	static DefaultServer server;

	@BeforeClass
	public static void primaryServer() throws Exception {
		// createTempFile reserves a unique name; deleting that file and making a directory at the
		// same path gives an empty folder.
		File home = File.createTempFile("mimo-login", "");
		home.delete();
		home.mkdirs();
		// Set before CoreServicesProviderImpl.getImpl is first called, because user.home is read
		// once, so the data folder is created under this temporary home.
		System.setProperty("user.home", home.getPath());
		server = (DefaultServer) CoreServicesProviderImpl.getImpl().getServerService().getPrimary();
	}

	@Test
	public void rightCredentialsPass() {
		UserCredentials credentials = new UserCredentials("mimo", "mimo-test");
		assertTrue(server.validateCredentials(credentials));
		// TestConnectionWidget's check
		Client client = new PipeliningClientFactory(new SSLConnectionFactory(server.getHost(), server.getSslPort()), credentials).createClient();
		assertEquals(Client.Status.ACTIVE, client.start());
		client.shutdown();
		PipeliningClientFactory factory = new PipeliningClientFactory(server.getConnectionFactory(), credentials);
		// discover runs over the server's own connection factory; a non-null overview format on
		// the factory afterwards shows it talked to the server.
		server.discover(factory);
		assertNotNull(factory.getOverviewFormat());
	}

	@Test
	public void aServerWithoutSslIsReachedOnItsPlainPort() {
		DefaultServer plain = new DefaultServer();
		plain.setHost(server.getHost());
		plain.setUseSsl(false);
		// the plain reader daemon of scripts/inn2-setup.sh
		plain.setPort(1119);
		// nothing listens here: only the plain port may be used
		plain.setSslPort(1);
		assertTrue(plain.validateCredentials(new UserCredentials("mimo", "mimo-test")));
	}

	@Test
	public void wrongPasswordFails() {
		UserCredentials credentials = new UserCredentials("mimo", "wrong");
		assertFalse(server.validateCredentials(credentials));
		Client client = new PipeliningClientFactory(new SSLConnectionFactory(server.getHost(), server.getSslPort()), credentials).createClient();
		// Only "not ACTIVE" is required; the test does not fix which failure status start returns.
		assertTrue(Client.Status.ACTIVE != client.start());
	}
}
