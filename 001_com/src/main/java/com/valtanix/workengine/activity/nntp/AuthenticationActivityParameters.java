/*
 * Holds a job id plus a username and password under the USERNAME and PASSWORD keys, which
 * AuthenticationActivity reads back.
 */
package com.valtanix.workengine.activity.nntp;

import com.valtanix.workengine.activity.ActivityParameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AuthenticationActivityParameters extends ActivityParameters {

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public AuthenticationActivityParameters(long jobId, String username, String password) {
        super(jobId);
        // Rejects a null, empty or whitespace-only value for either field, so construction fails
        // before anything is stored.
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            throw new IllegalArgumentException("username and password can not be blank.");
        } else {
            set(USERNAME, username);
            set(PASSWORD, password);
        }
    }

    @Override
    public List<String> getParameterNames() {
        // Returns the names in a fresh list, username first.
        List<String> paramNames = new LinkedList<String>();
        paramNames.add(USERNAME);
        paramNames.add(PASSWORD);
        return paramNames;
    }

}
