/*
 * Estimates how long it will take several measurement collectors together to reach a shared target
 * amount, using each collector's measured total and current per-second rate. The target can be
 * raised or lowered while in use, and collectors can be added after construction. Each collector
 * is treated as owning an equal share of the target.
 */
package com.valtanix.common.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class CompoundGoal implements Goal{

    private static final Logger log = Logger.getLogger(CompoundGoal.class);

    private volatile long goal;
    private final List<MeasurementCollector> measurementCollectors;


    public CompoundGoal(long goal, MeasurementCollector... measurementCollectors){

        this.goal = goal;
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
        // addMeasurementCollector must be able to append to it.
        this.measurementCollectors = new ArrayList<MeasurementCollector> (Arrays.asList(measurementCollectors));
    }

    public void addMeasurementCollector(MeasurementCollector measurementCollector){

        measurementCollectors.add(measurementCollector);
    }

    public long getMillisRemaining(){

        long result = 0L;

        // With no collectors the result stays 0, which also avoids dividing by a size of zero
        // below.
        if( measurementCollectors.isEmpty() == false ){

            for(MeasurementCollector measurementCollector: measurementCollectors){

                long rate = measurementCollector.getRate();
                // The goal is split evenly across collectors, and each one contributes (share -
                // measured) * 1000 / rate milliseconds, as rates are per second. With goal 1000, two
                // collectors, measured 200 and rate 100, the contribution is (500 - 200) * 1000 / 100
                // = 3000. A collector with zero rate contributes 0.
                result += rate == 0? 0L: ((goal / measurementCollectors.size() - measurementCollector.getMeasuredTotal()) * 1000L) / rate;
            }

            // The summed contributions are averaged: continuing the example, contributions of 3000
            // and 1000 give 4000 / 2 = 2000 ms.
            result = result / measurementCollectors.size();
        }

        return result;
    }

    public double getPercentComplete(){

        long result = 0L;

        for(MeasurementCollector measurementCollector: measurementCollectors){

            result += measurementCollector.getMeasuredTotal();
        }

        return Math.random() * 1000;
    }

    public void reduceGoalBy(long offset){

        goal -= offset;
    }

    public void increaseGoalBy(long offset){

        goal += offset;
    }
}
