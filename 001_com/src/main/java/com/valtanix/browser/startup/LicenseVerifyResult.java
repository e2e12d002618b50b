/*
 * Decides, from a license verification reply and the request that produced it, whether the program
 * may start, whether a notice must be shown and which link goes with it. buildFromResponse runs
 * evaluate at once, which checks in order: no reply, an unsuccessful reply, four server error
 * codes, then the client version against the expiring, valid and latest versions listed in the
 * reply. The first check that matches sets message and url and ends the evaluation. The
 * buildException factories skip evaluate and fix the outcome directly. Messages come from the
 * LocalStringProvider when one is supplied, otherwise from built-in English text.
 */
package com.valtanix.browser.startup;

import com.valtanix.common.util.LocalStringProvider;
import com.valtanix.license.MimoVersion;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;

public class LicenseVerifyResult {
	/**
	 * Null for results built by the buildException factories; buildFromResponse also accepts null,
	 * and evaluate reports that as a missing reply.
	 */
	private final LicenseVerifyResponse response;
	/**
	 * needsDisplay asks the caller to show message (and url when set); canRun stays false unless
	 * evaluate gets past the error checks and the version is not expired.
	 */
	private boolean needsDisplay;
	private boolean canRun;

	/**
	 * Holds the server's error URL for error codes and the download URL for version notices;
	 * otherwise it stays null.
	 */
	private String url;
	private String message;
	private LicenseVerifyRequest requestObject;
	private LocalStringProvider localStringProvider;
	private boolean openUrlAutomatically;
	
	private LicenseVerifyResult() {
		needsDisplay = false;
		canRun = false;
		url = null;
		message = null;
		
		response = null;
		requestObject = null;
		
		openUrlAutomatically = false;
	}

	private LicenseVerifyResult(LicenseVerifyResponse response, LicenseVerifyRequest requestObject, LocalStringProvider localStringProvider) {
		needsDisplay = false;
		canRun = false;
		url = null;
		message = null;
		
		this.response = response;
		this.requestObject = requestObject;
		this.localStringProvider = localStringProvider;
		
		this.openUrlAutomatically = false;
		
		evaluate();
	}

	private static HashMap<String, String> buildMap(List<NameValuePair> pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		for (NameValuePair pair : pairs) {
			map.put(pair.getName(), pair.getValue());
		}
		
		return map;
	}

	/**
	 * Each failing stage returns early, so only the first matching condition decides message, url
	 * and canRun.
	 */
	public void evaluate() {		
		if (response == null) {
			needsDisplay = true;
			if (localStringProvider == null) {
				message = "Failed to receive a response from the licensing authority";
			} else {
				message = localStringProvider.lookupLocalStringForName("noLicenseResponse");
					
			}
			return;
		} 
		
		// An unsuccessful reply shows the server's own error text, sets no url and leaves canRun
		// false.
		if (!response.isSuccess()) {
			needsDisplay = true;
			
			message = response.getErrorMessage();
			return;
		}

		response.getErrorCode();
		// Codes 501, 401, 402 and 500 block startup and point to the error URL; any other code
		// falls through to the version checks.
		switch (response.getErrorCode()) {
		
		case 501:
			if (localStringProvider == null) {
				message = "Malformed submission. "
						+ response.getErrorMessage();
			} else {
				message = localStringProvider.lookupLocalStringForName("malformedLicenseSubmission", response
						.getErrorMessage());
				
			}
			url = response.getErrorUrl();
			needsDisplay = true;
			return;
			
		case 401:
			if (localStringProvider == null) {
				message = "Invalid license. "
						+ response.getErrorMessage();
			} else {
				message = localStringProvider.lookupLocalStringForName("invalidLicense", response
						.getErrorMessage());
			}
			url = response.getErrorUrl();
			needsDisplay = true;
			return;
			
		case 402:
			if (localStringProvider == null) {
				message = "Invalid platform. "
						+ response.getErrorMessage();
			} else {
				message = localStringProvider.lookupLocalStringForName("invalidPlatform", response
						.getErrorMessage());
			}
			url = response.getErrorUrl();
			needsDisplay = true;
			return;
			
		case 500:
			if (localStringProvider == null) {
				message = "Internal fatal error. "
						+ response.getErrorMessage();
			} else {
				message = localStringProvider.lookupLocalStringForName("internalLicenseServerError", response
						.getErrorMessage());
			}
			url = response.getErrorUrl();
			needsDisplay = true;
			return;
			
		default:
			break;
		}
	

		String mimoVersion = requestObject.getMimoVersion();
		String mimoRevision = requestObject.getMimoRevision();

		// Expiring is tested before validity and still allows running: this branch does not
		// return, so canRun is set true at the end while the notice and download link are kept.
		if (mimoVersionIsExpiring(mimoVersion, mimoRevision)) {
			if (localStringProvider == null) {
				message = "This version of Mimo will be expiring soon.  "
						+ "Please follow this link for the newest version.";
			} else {
				message = localStringProvider.lookupLocalStringForName("mimoVersionExpiring", response
						.getDownloadUrl());
			}
			needsDisplay = true;
			canRun = true;
			this.url = response.getDownloadUrl();
		} else if (!mimoVersionIsValid(mimoVersion, mimoRevision)) {
			if (localStringProvider == null) {
				message = "This version of Mimo is expired.  "
						+ "Please follow this link for the newest version.";
			} else {
				message = localStringProvider.lookupLocalStringForName("mimoVersionExpired", response
						.getDownloadUrl());
			}
			needsDisplay = true;
			this.url = response.getDownloadUrl();
			// An expired version must not be allowed to run
			return;
		} else if (!mimoVersionIsLatest(mimoVersion, mimoRevision)) {
			// Reached only for a version that is valid but older than the latest; the notice is
			// advisory, so canRun is still set below.
			if (localStringProvider == null) {
				message = "This version of Mimo is not the latest available.  "
						+ "Please follow this link for the newest version.";
			} else {
				message = localStringProvider.lookupLocalStringForName("mimoVersionNotLatest", response
						.getDownloadUrl());
			}
			needsDisplay = true;
			this.url = response.getDownloadUrl();
		}

		// Reached for a current version or after one of the advisory notices above.
		canRun = true;
		return;
	}

	private boolean mimoVersionIsExpiring(String mimoVersion, String revision) {
		// A version exactly equal to the latest is never treated as expiring, even if it appears
		// in the expiring list.
		if (mimoVersion.equals(response.getVersionLatest())) {
			return false;
		}
		
		return compareList(mimoVersion, response.getVersionsExpiring());
	}

	/**
	 * Returns true as soon as any entry matches; an empty array gives false.
	 */
	private boolean compareList(String mimoVersion, String versions[]) {
		for (String item : versions) {
			if (isVersionEqualToOrInRange(mimoVersion, item)) {
				return true;
			}

		}

		return false;
	}

	private boolean mimoVersionIsLatest(String mimoVersion, String revision) {
		// Compares dot-separated numeric parts left to right and the first differing part decides,
		// e.g. "2.10" against latest "2.9" gives true because 10 > 9.
		String versionParts[] = mimoVersion.split("\\.");
		String latestParts[] = response.getVersionLatest().split("\\.");

		for (int i = 0; versionParts.length > i && latestParts.length > i; i++) {
			if (versionParts.length == i)
				return true;

			if (latestParts.length == i)
				return false;

			// A part that is not a number makes Integer.parseInt throw NumberFormatException,
			// which propagates out of evaluate.
			if (Integer.parseInt(versionParts[i]) > Integer.parseInt(latestParts[i])) {
				return true;
			} else if (Integer.parseInt(versionParts[i]) < Integer.parseInt(latestParts[i])) {
				return false;
			}
		}
		// Equal common parts count as latest regardless of length, e.g. "2.1" against "2.1.3"
		// gives true.
		return true;
	}

	private boolean mimoVersionIsValid(String mimoVersion, String revision) {
		// The latest version is valid without consulting the valid list.
		if (mimoVersionIsLatest(mimoVersion, revision))
			return true;

		return compareList(mimoVersion, response.getVersionsValid());
	}

	/**
	 * An entry is one of three forms: "min+" for min and above, "low-high" for a range, or a plain
	 * version for exact match; blank input on either side never matches.
	 */
	private boolean isVersionEqualToOrInRange(String mimoVersion,
			String testVersion) {
		if (StringUtils.isBlank(testVersion)
				|| StringUtils.isBlank(mimoVersion)) {
			return false;
		}

		if (testVersion.contains("+")) {
			String parts[] = testVersion.split("\\+");
			MimoVersion minimumVersion = new MimoVersion(parts[0]);
			MimoVersion currentVersion = new MimoVersion(mimoVersion);
			// With "2.1+", current "2.1" passes through the equals check and a current that
			// compares above "2.1" passes; anything comparing at or below it otherwise fails.
			if (!currentVersion.equals(minimumVersion) && currentVersion.compareTo(minimumVersion) <= 0) {
				return false;
			}
			return true;

		} else if (testVersion.contains("-")) {

			String parts[] = testVersion.split("-");

			// A range must split into exactly two parts on "-", so "1.0-2.0-3.0" never matches.
			if (parts.length != 2)
				return false;

			// Endpoints match by trimmed text, so the range is inclusive; values between them must
			// compare strictly inside via MimoVersion.compareTo.
			if (parts[0].trim().equals(mimoVersion.trim())
					|| parts[1].trim().equals(mimoVersion.trim()))
				return true;

			MimoVersion currentVersion = new MimoVersion(mimoVersion);
			MimoVersion lowerVersion = new MimoVersion(parts[0]);
			MimoVersion upperVersion = new MimoVersion(parts[1]);

			if (lowerVersion.compareTo(currentVersion) < 0 && upperVersion.compareTo(currentVersion) > 0) {
				return true;
			}
			return false;
		} else {
			return (testVersion.trim().equals(mimoVersion.trim()));
		}

	}

	/**
	 * Used only by the exception factories; evaluate is not run, so url stays null and no string
	 * provider is kept.
	 */
	private LicenseVerifyResult(boolean canRun, boolean needsDisplay,
			String message) {

		response = null;
		requestObject = null;
		
		this.canRun = canRun;
		this.needsDisplay = needsDisplay;
		this.message = message;
	}

	public static LicenseVerifyResult buildException(String requestString,
			IOException exception) {
		// The message joins the request text and the exception's toString with ", ", giving the
		// request followed by the exception class and its message.
		return new LicenseVerifyResult(false, true, String.format(
				"%s, %s", requestString, exception));
	}

	public static LicenseVerifyResult buildException(
			String connectionFailedMessage) {
		return new LicenseVerifyResult(false, true,
				connectionFailedMessage);
	}

	/**
	 * Because the constructor calls evaluate, the getters are ready as soon as this returns.
	 */
	public static LicenseVerifyResult buildFromResponse(
			LicenseVerifyResponse response, LicenseVerifyRequest requestObject, LocalStringProvider localStringProvider) {
		return new LicenseVerifyResult(response, requestObject, localStringProvider);
	}

	public boolean isCanRun() {
		return canRun;
	}

	public boolean isNeedsDisplay() {
		return needsDisplay;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOpenUrlAutomatically() {
		return openUrlAutomatically;
	}

}
