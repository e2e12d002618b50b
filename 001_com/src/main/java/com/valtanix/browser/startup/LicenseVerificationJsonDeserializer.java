/*
 * Abstract hook that turns a raw response body into a LicenseVerifyResponse.
 */
package com.valtanix.browser.startup;

import com.google.gson.JsonParseException;

public abstract class LicenseVerificationJsonDeserializer
{

    public abstract LicenseVerifyResponse deserializeResult(String rawResponse) throws JsonParseException;

}
