/*
 * Exposes an array of detail parameters for callers to read.
 */
package com.valtanix.common.event;

public interface DetailSupplier {

	Object[] getDetailParameters();
}
