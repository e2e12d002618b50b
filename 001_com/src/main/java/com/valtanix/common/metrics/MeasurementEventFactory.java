/*
 * Contract for building a measurement event around a single measured value.
 */
package com.valtanix.common.metrics;

public interface MeasurementEventFactory{

    MeasurementEvent createMeasurementEvent(long measurement);
}
