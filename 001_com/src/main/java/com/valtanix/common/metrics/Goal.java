/*
 * Contract for reporting estimated time remaining and completion of a target.
 */
package com.valtanix.common.metrics;

public interface Goal{

    long getMillisRemaining();

    public double getPercentComplete();
}
