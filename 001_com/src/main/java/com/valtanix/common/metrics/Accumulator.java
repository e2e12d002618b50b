/*
 * Contract for taking in data items, clearing state and exposing a threshold.
 */
package com.valtanix.common.metrics;

public interface Accumulator<T>{

    public void accumulate(T data);

    public void reset();

    public int getThreshold();
}
