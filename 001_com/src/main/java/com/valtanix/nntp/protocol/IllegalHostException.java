/*
 * Protocol exception whose message joins the rejected hosts with commas, e.g. hosts a and b give
 * "a, b is an invalid news provider".
 */
package com.valtanix.nntp.protocol;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IllegalHostException extends ProtocolException {
    private static final long serialVersionUID = 1L;

    public IllegalHostException(List<String> hosts) {
        super(StringUtils.join(hosts, ", ") + " is an invalid news provider");
    }
}
