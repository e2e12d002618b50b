/*
 * Event source that exposes the collector gathering its measurements.
 */
package com.valtanix.common.metrics;

import com.valtanix.common.event.EventSource;

public interface Measurable extends EventSource{

    MeasurementCollector getMeasurementCollector();
}
