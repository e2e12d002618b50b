/*
 * Carries the outcome of a license check, either filled from the service's JSON body by Gson into
 * its fields or built locally by the two factory methods. The redirect factory marks a response as
 * a forward with a target URI, and the failure factory marks it unsuccessful with code 501;
 * callers tell the cases apart by isForward and isSuccess.
 */
package com.valtanix.browser.startup;

import com.valtanix.common.util.LocalStringProvider;

import java.net.URI;

import org.apache.http.ProtocolException;

/**
 * The license verification response is a generic JavaBean which can be consumed by Gson to perform a JSON to Object
 * deserialization.
 * 
 */
public class LicenseVerifyResponse
{

    private boolean success;
    private String errorMessage;
    private int errorCode;
    private String[] versionsExpiring;
    private String[] versionsValid;
    private String versionLatest;
    private String downloadUrl;
    
    /**
     * False unless set, so a JSON body without this flag is read as a final answer rather than a
     * redirect.
     */
    private boolean forward = false;
    private URI redirectUrl;
    private String errorUrl;
    
    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String[] getVersionsExpiring()
    {
        return versionsExpiring;
    }

    public void setVersionsExpiring(String[] versionsExpiring)
    {
        this.versionsExpiring = versionsExpiring;
    }

    public String[] getVersionsValid()
    {
        return versionsValid;
    }

    public void setVersionsValid(String[] versionsValid)
    {
        this.versionsValid = versionsValid;
    }

    public String getVersionLatest()
    {
        return versionLatest;
    }

    public void setVersionLatest(String versionLatest)
    {
        this.versionLatest = versionLatest;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public boolean isForward()
    {
        return forward;
    }

    public void setForward(boolean forward)
    {
        this.forward = forward;
    }

    public URI getRedirectUrl()
    {
        return redirectUrl;
    }

    public void setRedirectUrl(URI redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

	public String getErrorUrl() {
		return errorUrl;
	}

	public void setErrorUrl(String errorUrl) {
		this.errorUrl = errorUrl;
	}

	/**
	 * Builds an unsuccessful response with error code 501 for a protocol error, such as a redirect
	 * that has no usable location.
	 */
	public static LicenseVerifyResponse buildFailedResponseForException(ProtocolException ex, LocalStringProvider localStringProvider) {
		LicenseVerifyResponse failedResponse = new LicenseVerifyResponse();
		failedResponse.setSuccess(false);
		failedResponse.setErrorCode(501);
		// Without a string provider the message falls back to fixed English text with the
		// exception appended.
		if (localStringProvider == null){
			failedResponse.setErrorMessage("Failed to parse the response from the server.  Exception was " + ex);	
		} else {
			localStringProvider.lookupLocalStringForName("failedServerResponse", ex);
		}	
		
		return failedResponse;		
	}

	/**
	 * Marks the response as a forward to redirectTo; success stays false so it is never mistaken
	 * for a passed check.
	 */
	public static LicenseVerifyResponse buildRedirectResponse(URI redirectTo) {
		LicenseVerifyResponse redirectResponse = new LicenseVerifyResponse();
        redirectResponse.setRedirectUrl(redirectTo);
        redirectResponse.setForward(true);
        redirectResponse.setSuccess(false);
        return redirectResponse;
	}
}
