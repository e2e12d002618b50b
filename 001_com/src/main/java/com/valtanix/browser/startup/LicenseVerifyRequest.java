/*
 * Holds the fields of one license verification request as plain getters and setters. The
 * constructor takes the license name and auth from the given credentials' username and password
 * and copies the other five strings as passed; the setters can later overwrite any of them.
 */
package com.valtanix.browser.startup;

import com.valtanix.nntp.model.UserCredentials;

/**
 * The data of a license verification request sent to the server.
 */
public class LicenseVerifyRequest
{

    private String licenseKey;
    private String licenseName;
    private String licenseAuth;
    private String platformId;
    private String platformVersion;
    private String mimoVersion;
    private String mimoRevision;
    
    /**
     * The credentials must not be null, since both their username and password are read here; the
     * second argument is stored as the license key.
     */
    public LicenseVerifyRequest(UserCredentials userCredentials, String licenseKey, String platformId,
            String platformVersion, String mimoVersion, String mimoRevision) {
        // Copied as the values are at construction; later changes to the credentials object are
        // not seen here.
        this.licenseName = userCredentials.getUsername();
        this.licenseAuth = userCredentials.getPassword();
        this.licenseKey = licenseKey;
        this.platformId = platformId;
        this.platformVersion = platformVersion;
        this.mimoVersion = mimoVersion;
        this.mimoRevision = mimoRevision;
    }

    public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

    public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getLicenseAuth() {
		return licenseAuth;
	}

	public void setLicenseAuth(String licenseAuth) {
		this.licenseAuth = licenseAuth;
	}    
    
    public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getMimoVersion() {
		return mimoVersion;
	}

	public void setMimoVersion(String mimoVersion) {
		this.mimoVersion = mimoVersion;
	}

	public String getMimoRevision() {
		return mimoRevision;
	}

	public void setMimoRevision(String mimoRevision) {
		this.mimoRevision = mimoRevision;
	}
}
