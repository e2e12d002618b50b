/*
 * Contract for computing a result of type OT from a collection of measurements.
 */
package com.valtanix.common.metrics;

import java.util.Collection;

public interface Calculation<OT>{

    public OT apply(Collection<Measurement> measurements);
}
