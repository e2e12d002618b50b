package com.valtanix.common.metrics;

import com.valtanix.common.event.EventSource;

public interface MeasurementCollector{

    /**
     * Retrieve the rate of throughput measured using this measurement
     * collector.
     *
     * @return the rate of throughput
     */
    long getRate();

    /**
     * Rate at the given time in milliseconds; MeasurementSupport discards measurements outside its
     * window as a side effect.
     */
    long getRate(long time);

    <T> T applyCalculation(Calculation<T> calculation);

    public long getMeasuredAverage();

    public long getMeasuredTotal();

    void collectMeasurementsFrom(EventSource eventSource);

    void stopCollectingMeasurementsFrom(EventSource eventSource);
}
