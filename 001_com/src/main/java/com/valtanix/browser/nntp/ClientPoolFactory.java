/*
 * Creates a client pool sized by the given client count.
 */
package com.valtanix.browser.nntp;

public interface ClientPoolFactory {
    public ClientPool createClientPool(int clientCount);
}
