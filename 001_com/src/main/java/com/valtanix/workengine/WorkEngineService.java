/*
 * Marker interface with no methods, for services that ServiceTrackerImpl records.
 */
package com.valtanix.workengine;

public interface WorkEngineService {

}
