/*
 * Collects measurement events from any number of event sources into one timestamped store and
 * computes totals, averages and a per-second rate over it. Sources are attached with
 * collectMeasurementsFrom, which registers a listener that adds each MeasurementEvent, and
 * detached with stopCollectingMeasurementsFrom. Separately, events can be relayed from one source
 * to another through forwardMeasurementsFrom(source).to(destination). Reading the rate prunes the
 * store: measurements more than 2.5 seconds older than the read time are deleted, so totals read
 * afterwards cover only that window. All access to the store synchronizes on the collection
 * itself.
 */
package com.valtanix.common.metrics;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventForwardingListener;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.util.Transformation;
import com.valtanix.common.util.TransformingCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;

@ThreadSafe
public class MeasurementSupport implements MeasurementCollector{

    private static final Logger log = Logger.getLogger(MeasurementSupport.class);
    /**
     * Width of the rate window in milliseconds; getRate discards anything older than this before
     * summing.
     */
    private static final long MEASUREMENT_INTERVAL = 2500L;

    public static final Sum SUM = new Sum();
    public static final Average AVERAGE = new Average();

    /**
     * Converts each event to a Measurement when it is added; iteration yields Measurement objects.
     */
    private final TransformingCollection<MeasurementEvent, Measurement> measurements = new TransformingCollection<MeasurementEvent, Measurement> (new MeasurementTransformation());

    /**
     * Keeps the listener installed on each source, so that the same listener instance can later be
     * unregistered.
     */
    private final Map<EventSource, EventListener> receivers = new HashMap<EventSource, EventListener> ();

    /**
     * Kept separately from receivers, so that a source can be both collected from and forwarded at
     * the same time.
     */
    private final Map<EventSource, EventListener> forwarders = new HashMap<EventSource, EventListener> ();

    private long lastRead;


    public MeasurementSupport(){

        this(System.currentTimeMillis());
    }

    public MeasurementSupport(long creationTime){

        this.lastRead = creationTime;
    }

    public void addMeasurement(MeasurementEvent measurementEvent){

        synchronized(measurements){
            measurements.add(measurementEvent);
        }
    }

    public void collectMeasurementsFrom(EventSource eventSource){

        // A source that is already registered is ignored, so it is never counted twice.
        if( receivers.containsKey(eventSource) == false ){

            EventListener eventReceiver = new EventListener(){

                public void receiveEvent(Event event){

                    if( event instanceof MeasurementEvent ){

                        MeasurementSupport.this.addMeasurement((MeasurementEvent) event);
                    }
                }
            };

            receivers.put(eventSource, eventReceiver);

            eventSource.registerListener(eventReceiver);
        }
    }

    public void stopCollectingMeasurementsFrom(EventSource eventSource){

        if( receivers.containsKey(eventSource) ){

            eventSource.unregisterListener(receivers.remove(eventSource));
        }
    }

    /**
     * Returns a helper whose to method installs the forwarder, which allows the call to read as
     * forwardMeasurementsFrom(a).to(b).
     */
    public DestinationExpector forwardMeasurementsFrom(EventSource eventSource){

        return new DestinationExpector(eventSource);
    }

    public final class DestinationExpector{

        private final EventSource eventSource;


        private DestinationExpector(EventSource eventSource){

            this.eventSource = eventSource;
        }

        public void to(EventSource destination){

            // Forwarders are keyed by the source alone, so a second to call for the same source is
            // ignored even if its destination differs.
            if( forwarders.containsKey(eventSource) == false ){

                EventForwardingListener forwardingListener = new EventForwardingListener(destination, MeasurementEvent.class);
                forwarders.put(eventSource, forwardingListener);
                eventSource.registerListener(forwardingListener);
            }
        }
    }

    public void stopForwardingMeasurementsFrom(EventSource eventSource){

        if( forwarders.containsKey(eventSource) ){

            eventSource.unregisterListener(forwarders.remove(eventSource));
        }
    }

    public long removeMeasurementsOlderThan(long timestamp){

        // Long.MAX_VALUE is returned when nothing survives, and otherwise the earliest timestamp
        // that was kept.
        long result = Long.MAX_VALUE;
        synchronized(measurements){

            for(Iterator iterator = measurements.iterator(); iterator.hasNext();){

                long currentTimestamp = ((Measurement) iterator.next()).getTimestamp();

                // Removal is strictly older-than, so a measurement stamped exactly at the cutoff
                // is kept.
                if( currentTimestamp < timestamp ){
                    iterator.remove();
                } else if( currentTimestamp < result ){
                    result = currentTimestamp;
                }
            }
        }
        return result;
    }

    public <T> T applyCalculation(Calculation<T> calculation){

        T result;

        synchronized(measurements){
            result = calculation.apply(measurements.getTransformedItems());
        }

        return result;
    }

    public long getMeasuredTotal(){

        return applyCalculation(SUM);
    }

    public long getMeasuredAverage(){

        return applyCalculation(AVERAGE);
    }

    public long getRate(){

        return getRate(System.currentTimeMillis());
    }

    /**
     * Retrieve the rate of throughput per second. Measurements older than MEASUREMENT_INTERVAL
     * milliseconds before the given time are discarded first.
     *
     * @param now the time in milliseconds at which the rate is measured
     *
     * @return the rate of throughput
     */
    public long getRate(long now){

        double throughput = 0L;
        // The cutoff is now minus 2500 ms; pruning must come first so that the total read next
        // covers only the window.
        long oldestMeasuredTime = removeMeasurementsOlderThan(now - MEASUREMENT_INTERVAL);

        throughput =  getMeasuredTotal();

        long result = 0;

        // When the oldest kept measurement is stamped exactly now, the period would be zero, so
        // the rate is reported as 0. With nothing kept, the total is 0 and the result also rounds
        // to 0.
        if( now != oldestMeasuredTime ){

            // Example: now 10000 keeps readings at 8000 (300) and 9000 (200); the period is (10000
            // - 8000) / 1000 = 2.0 s and the rate is 500 / 2.0 = 250.
            double readPeriod = (now - oldestMeasuredTime) / 1000.0;

            result = Math.round(throughput / readPeriod);

        } else{
            result = 0L;
        }

        return result;
    }


    // *****************************************************************************************
    // ** INNER CLASSES AND INTERFACES
    // *****************************************************************************************


    static class MeasurementTransformation implements Transformation<MeasurementEvent, Measurement>{

            public Measurement apply(MeasurementEvent source){

                // The event's Date is reduced to epoch milliseconds for the stored timestamp.
                return new Measurement(source.getMeasurement(), source.getTimestamp().getTime());
            }
        }

    static class Sum implements Calculation<Long>{

            public Long apply(Collection<Measurement> measurements){

                long result = 0;
                // Locks the collection that is passed in, so Sum is also safe to call directly on
                // a shared collection.
                synchronized(measurements){
                    for(Measurement measurement: measurements){
                        result += measurement.getValue();
                    }
                }

                return result;
            }
        }

    static class Average implements Calculation<Long>{

            public Long apply(Collection<Measurement> measurements){

                // An empty collection gives 0.0 / 0, which is NaN, and Math.round of NaN returns
                // 0.
                return Math.round(new Sum().apply(measurements).doubleValue() / measurements.size());
            }
        }

}
