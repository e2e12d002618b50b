package com.valtanix.browser.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.common.util.LocalStringProvider;
import com.valtanix.nntp.model.UserCredentials;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules LicenseVerifyResult applies to a licence server's answer, on answers built here.
 */
public class LicenseVerifyResultTest {

	/** Answers "key[args]", so a test sees which localized message was asked for and with what. */
	private static final LocalStringProvider KEYS = new LocalStringProvider() {
		public String lookupLocalStringForName(String name, Object... params) {
			return name + Arrays.toString(params);
		}
	};

	private static final String DOWNLOAD = "http://localhost/download";

	@Test
	public void noAnswerOrAnUnsuccessfulAnswerIsRefusedWithItsMessageAndNoLink() {
		LicenseVerifyResult none = LicenseVerifyResult.buildFromResponse(null, request("0.2.5"), KEYS);
		assertRefused(none, "noLicenseResponse[]", null);

		LicenseVerifyResponse refusal = new LicenseVerifyResponse();
		refusal.setErrorCode(401);
		refusal.setErrorMessage("No licence");
		refusal.setErrorUrl("http://localhost/why");
		assertRefused(LicenseVerifyResult.buildFromResponse(refusal, request("0.2.5"), KEYS), "No licence", null);
	}

	@Test
	public void errorCodesOfASuccessfulAnswerAreRefusedWithTheErrorLink() {
		String[][] codes = { { "501", "malformedLicenseSubmission" }, { "401", "invalidLicense" },
				{ "402", "invalidPlatform" }, { "500", "internalLicenseServerError" } };
		for (String[] code : codes) {
			LicenseVerifyResponse response = accepting("0.2.5");
			response.setErrorCode(Integer.parseInt(code[0]));
			response.setErrorMessage("detail");
			response.setErrorUrl("http://localhost/error");
			assertRefused(LicenseVerifyResult.buildFromResponse(response, request("0.2.5"), KEYS), code[1] + "[detail]",
					"http://localhost/error");
		}
		// without a string provider the English text is used
		LicenseVerifyResponse response = accepting("0.2.5");
		response.setErrorCode(402);
		response.setErrorMessage("detail");
		assertEquals("Invalid platform. detail", LicenseVerifyResult.buildFromResponse(response, request("0.2.5"), null).getMessage());
		// any other code goes on to the version checks
		response.setErrorCode(200);
		assertRuns(LicenseVerifyResult.buildFromResponse(response, request("0.2.5"), KEYS), null);
	}

	@Test
	public void latestExpiringAndValidListsDecideWhetherAVersionRuns() {
		// the latest version, or a newer one, runs silently
		assertRuns(result("0.2.5", accepting("0.2.5")), null);
		assertRuns(result("0.2.10", accepting("0.2.9")), null);
		// an older version on the expiring list runs with a notice; the latest version never expires
		assertRuns(result("0.2.5", accepting("0.3", "0.2.5")), "mimoVersionExpiring[" + DOWNLOAD + "]");
		assertRuns(result("0.3", accepting("0.3", "0.3")), null);
		// an older version runs with a notice only if the valid list holds it
		assertRuns(result("0.2.5", accepting("0.3", new String[0], "0.2.5")), "mimoVersionNotLatest[" + DOWNLOAD + "]");
		assertRefused(result("0.2.5", accepting("0.3", new String[0], "0.2.4")), "mimoVersionExpired[" + DOWNLOAD + "]", DOWNLOAD);
	}

	@Test
	public void listEntriesMatchAMinimumARangeOrTheExactVersion() {
		String[] matching = { "0.2+", "0.2.5+", " 0.2.5 ", "0.2.0-0.2.9", "0.2.5-0.3", "0.1-0.2.5", "0.2.4-0.2.10" };
		for (String entry : matching) {
			assertTrue(entry, result("0.2.5", accepting("0.3", new String[0], entry)).isCanRun());
		}
		String[] notMatching = { "0.3+", "0.2.6+", "0.2.50", "0.2", "0.1-0.2.4", "0.2.6-0.3", "0.1-0.2-0.3", " " };
		for (String entry : notMatching) {
			assertFalse(entry, result("0.2.5", accepting("0.3", new String[0], entry)).isCanRun());
		}
	}

	private static LicenseVerifyRequest request(String version) {
		return new LicenseVerifyRequest(new UserCredentials("mimo", "mimo-test"), "key", "Linux", "6", version, "3999");
	}

	private static LicenseVerifyResult result(String version, LicenseVerifyResponse response) {
		return LicenseVerifyResult.buildFromResponse(response, request(version), KEYS);
	}

	/** A successful answer with the given latest version, expiring list and valid list. */
	private static LicenseVerifyResponse accepting(String latest, String[] expiring, String... valid) {
		LicenseVerifyResponse response = new LicenseVerifyResponse();
		response.setSuccess(true);
		response.setVersionLatest(latest);
		response.setVersionsExpiring(expiring);
		response.setVersionsValid(valid);
		response.setDownloadUrl(DOWNLOAD);
		return response;
	}

	private static LicenseVerifyResponse accepting(String latest, String... expiring) {
		return accepting(latest, expiring, new String[0]);
	}

	private static void assertRefused(LicenseVerifyResult result, String message, String url) {
		assertFalse(result.isCanRun());
		assertTrue(result.isNeedsDisplay());
		assertEquals(message, result.getMessage());
		assertEquals(url, result.getUrl());
	}

	/** notice null: runs without showing anything; else runs and shows that message with the download link. */
	private static void assertRuns(LicenseVerifyResult result, String notice) {
		assertTrue(result.isCanRun());
		assertEquals(notice != null, result.isNeedsDisplay());
		assertEquals(notice, result.getMessage());
		if (notice == null) {
			assertNull(result.getUrl());
		} else {
			assertEquals(DOWNLOAD, result.getUrl());
		}
	}
}
