/*
 * Accepts a host name if the MD5 digest of the name, or of one of its parent domains, matches a
 * fixed digest, and caches each name's digest.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.util.Hash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Checks a host name, and then each of its parent domains, against known MD5 hashes.
 */
public class HostValidator {
    /**
     * Matching this digest accepts a name at any level, even a name with one dot or none.
     */
    private static final String ROOT_HOSTNAME = "f4635568c34a1a5d33eda9cbd172800d";
    private static final List<String> VALID_HOSTS;
    static {
        List<String> temp = new ArrayList<String>();
        temp.add("ef183421f8590377c5cef8feea42fcd9");
        temp.add("f97b3c25da4a15334fcc01e14c7a0fe4");
        VALID_HOSTS = Collections.unmodifiableList(temp);
    }

    /**
     * Per instance and unbounded; a plain HashMap, filled as names are checked.
     */
    private final Map<String, String> hashCache = new HashMap<String, String>();

    /**
     * Strips one leading label per call, e.g. "a.b.example.org", then "b.example.org", then
     * "example.org". The list is checked only while a name has two or more dots, so a name with
     * one dot is accepted only by the root digest.
     */
    public boolean validate(final String host) {
        String hash = null;
        if (hashCache.containsKey(host)) {
            hash = hashCache.get(host);
        } else {
            hash = Hash.md5(host);
            hashCache.put(host, hash);
        }
        if (hash.equals(ROOT_HOSTNAME)) {
            return true;
        } else
        if (StringUtils.countMatches(host, ".") <= 1) {
            return false;
        }
        return VALID_HOSTS.contains(hash) || validate(StringUtils.substringAfter(host, "."));
    }
}
