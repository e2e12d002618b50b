package com.valtanix.common.metrics;

public class SimpleGoal implements Goal{

    private final MeasurementCollector measurementCollector;

    private long goal;


    public SimpleGoal(long goal, MeasurementCollector measurementCollector){

        this.goal = goal;
        this.measurementCollector = measurementCollector;
    }

    public double getPercentComplete(){

        // Returns a fraction rather than a percentage: 250 measured toward a goal of 1000 gives
        // 0.25.
        return (double) measurementCollector.getMeasuredTotal() / goal;
    }

    public long getMillisRemaining(){

        long result;

        long rate = measurementCollector.getRate();
        // The rate is per second, so the remaining amount is scaled by 1000 to give milliseconds.
        // A zero rate yields 0 rather than an unknown remaining time.
        result = rate == 0? 0L: ((goal - measurementCollector.getMeasuredTotal()) * 1000L) / rate;

        return result;
    }

    public void reduceGoalBy(long offset){

        goal -= offset;
    }

    public void increaseGoalBy(long offset){

        goal += offset;
    }

    public long getGoal(){

        return this.goal;
    }
}
