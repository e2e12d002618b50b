/*
 * Supplies one username and password under AuthScope.ANY, so the same credentials match any host,
 * port or realm, including the target-host lookup in AuthHttpRequestInterceptor. The constructor
 * reads both values from userCredentials, which must not be null.
 */
package com.valtanix.browser.content.search.provider;

import com.valtanix.nntp.model.UserCredentials;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * A CredentialsProvider that will provide the credentials for the configured
 * Server
 * 
 *
 */
public class ServerCredentialsProvider extends BasicCredentialsProvider {

    public ServerCredentialsProvider(UserCredentials userCredentials) {
        super();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userCredentials.getUsername(),
                userCredentials.getPassword());
        setCredentials(AuthScope.ANY, credentials);
    }
}
