/*
 * Adds up positive increments and, once enough has built up since the last event, raises a
 * measurement event for that batch through the given source, using the factory to build the event.
 * It keeps two counters: a running total that only grows, and a trigger volume that is emptied
 * into each event raised. reset clears only the trigger volume.
 */
package com.valtanix.common.metrics;

import com.valtanix.common.event.EventSource;

import org.apache.log4j.Logger;

public class SimpleAccumulator implements Accumulator<Integer>{

    private static final Logger log = Logger.getLogger(SimpleAccumulator.class);

    private final EventSource proxiedEventSource;
    private final MeasurementEventFactory eventFactory;
    private long accumulatedTotal;
    private final int threshold;
    private int triggerVolume;


    public SimpleAccumulator(final EventSource proxiedEventSource, final MeasurementEventFactory eventFactory, final int threshold){

        this.proxiedEventSource = proxiedEventSource;
        this.eventFactory = eventFactory;
        this.threshold = threshold;
        this.accumulatedTotal = 0;
        this.triggerVolume = 0;

        reset();
    }

    public void accumulate(Integer increment){

        // Zero and negative increments are ignored entirely, so neither counter ever decreases
        // here.
        if( increment > 0 ){

            accumulatedTotal += increment;

            int currentTotal;
            // With no source, the short-circuit skips updateTriggerVolume, so the trigger volume
            // never builds up. Example: with a threshold of 100, increments of 60 then 50 bring
            // the volume to 110, which raises one event of 110 and resets the volume to 0.
            if( proxiedEventSource != null && (currentTotal = updateTriggerVolume(increment)) > 0 ){

                MeasurementEvent measurementEvent = eventFactory.createMeasurementEvent(currentTotal);

                if(log.isTraceEnabled()){
                    log.trace("Raising " + measurementEvent);
                }

                proxiedEventSource.raiseEvent(measurementEvent);
            }
        }
    }

    public void forceEvent(){

        // Raises the current partial volume without clearing it, so the same amount can be
        // reported again by the next threshold event.
        proxiedEventSource.raiseEvent(eventFactory.createMeasurementEvent(triggerVolume));
    }

    public void reset(){

        this.triggerVolume = 0;
    }

    /**
     * Returns 0 while below the threshold, and otherwise returns the whole volume and restarts it
     * from 0. With a threshold of zero or less, every positive increment triggers.
     */
    protected int updateTriggerVolume(Integer increment){

        triggerVolume += increment;

        int result = 0;
        if(triggerVolume >= threshold) {

            result = triggerVolume;
            triggerVolume = 0;
        }

        return result;
    }

    public EventSource getProxiedEventSource(){

        return this.proxiedEventSource;
    }

    public int getThreshold(){

        return this.threshold;
    }

    public long getAccumulatedTotal(){

        return this.accumulatedTotal;
    }
}
