/*
 * Creates a Connection for a given integer id.
 */
package com.valtanix.nntp.protocol;

public interface ConnectionFactory {
	Connection createConnection(int id);
}
