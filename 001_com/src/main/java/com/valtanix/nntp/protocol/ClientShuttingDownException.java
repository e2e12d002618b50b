/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.valtanix.nntp.protocol;

public class ClientShuttingDownException extends Exception {

}
