/*
 * Holds a user name and password as an immutable value, with a flag for whether a server accepted
 * them. equals and hashCode use all three fields, so one pair counts as different objects before
 * and after acceptance.
 */
package com.valtanix.nntp.model;

/**
 * User name and password for a server, plus whether the server has accepted them. Equal by value.
 */
public class UserCredentials {

    private final String username;
    private final String password;
    private final boolean valid;

    /**
     * Credentials not yet accepted by a server.
     */
    public UserCredentials(String username, String password) {
        // Passes valid as false, so new credentials stay unaccepted until a caller builds a copy
        // with true.
        this(username, password, false);
    }

    public UserCredentials(String username, String password, boolean valid) {
        this.username = username;
        this.password = password;
        this.valid = valid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserCredentials)) return false;
        UserCredentials that = (UserCredentials) o;
        // A null name or password equals only a null one, so two unset pairs with the same flag
        // are equal.
        return valid == that.valid
                && (username != null ? username.equals(that.username) : that.username == null)
                && (password != null ? password.equals(that.password) : that.password == null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null counting as 0, so equal objects hash
        // alike. For example, null, null, true gives 31*(31*0+0)+1 = 1.
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (valid ? 1 : 0);
        return result;
    }

    /**
     * The password is left out.
     */
    @Override
    public String toString() {
        return "UserCredentials[username=" + username + ", valid=" + valid + "]";
    }
}
