/*
 * Groups one MeasurementCollector per Measurable object, keyed by that object, and reports totals,
 * averages and rates as sums taken across all registered collectors. Objects join through
 * collectMeasurementsFrom, which asks the object for its own collector, and leave through
 * stopCollectingMeasurementsFrom, which also tells that collector to stop listening to the object.
 */
package com.valtanix.common.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CompoundMeasurementCollector {

    private static final Logger log = Logger.getLogger(CompoundMeasurementCollector.class);

    /**
     * A concurrent map lets the summing loops iterate while other threads register or remove
     * objects.
     */
    private final Map<Measurable, MeasurementCollector> collectors = new ConcurrentHashMap<Measurable, MeasurementCollector>();


    public <OT> OT applyCalculation(Calculation<OT> calculation){

        for(MeasurementCollector collector: collectors.values()){

            collector.applyCalculation(calculation);
        }

        return null;
    }

    public long getMeasuredAverage(){

        int size = collectors.size();

        if( size == 0 ){
            return 0;
        }

        // This is the total divided by the number of collectors, not by the number of
        // measurements, and the long division truncates: a total of 7 over 2 collectors gives 3.
        return Math.round( getMeasuredTotal() / size);
    }

    public long getMeasuredTotal(){

        long result = 0;

        for(MeasurementCollector collector: collectors.values()){

            result += collector.getMeasuredTotal();
        }

        return result;
    }

    public long getRate(){

        return getRate(System.currentTimeMillis());
    }

    /**
     * Retrieve the total rate of throughput in this compound.
     *
     * @param now the time in milliseconds at which the rate is measured
     *
     * @return the total rate of throughput
     */
    public long getRate(long now){

        long result = 0;

        for(MeasurementCollector collector: collectors.values()){

            // Every collector is evaluated at the same instant so their windows line up before the
            // rates are added together.
            result += collector.getRate( now );
        }

        if(log.isTraceEnabled()){
            log.trace("Rate[all]: " + result + " B/s");
        }

        return result;
    }

    public void collectMeasurementsFrom(Measurable object){

        // Registering the same object again replaces its collector entry rather than adding a
        // second one.
        this.collectors.put(object, object.getMeasurementCollector());
    }

    public void stopCollectingMeasurementsFrom(Measurable object){

        MeasurementCollector measurementCollector = collectors.get(object);

        if( measurementCollector != null ){

            // The object's collector must stop listening before the entry is dropped, or it would
            // keep receiving events after it is no longer summed here.
            measurementCollector.stopCollectingMeasurementsFrom( object );
            collectors.remove(object);
        }
    }

    /**
     * Returns one total per collector, in the map's iteration order, which is not defined.
     */
    public Collection<Number> getMeasurements(){

        Collection<Number> result = new ArrayList<Number>();

        for(MeasurementCollector collector: collectors.values()){

            result.add(collector.getMeasuredTotal());
        }

        return result;
    }
}
