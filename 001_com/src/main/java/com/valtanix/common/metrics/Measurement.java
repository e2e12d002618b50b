/*
 * Immutable pair of a measured value and the millisecond timestamp at which it was taken.
 * Ordering, equality and hashing all use the timestamp alone, so two readings from the same
 * millisecond compare and test equal whatever their values.
 */
package com.valtanix.common.metrics;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Measurement implements Comparable<Measurement>{

    private final long measurement;
    private final long timestamp;


    public Measurement(long measurement, long timestamp){

        this.measurement = measurement;
        this.timestamp = timestamp;
    }

    public long getValue(){

        return measurement;
    }

    public long getTimestamp(){

        return timestamp;
    }

    public int compareTo(Measurement other){

        return this.timestamp < other.timestamp? -1: this.timestamp > other.timestamp? 1: 0;
    }

    @Override
    public boolean equals(Object other){

        if( other == null ){
            return false;
        }

        // The classes must match exactly, so a subclass instance never equals a Measurement.
        if( this.getClass().equals( other.getClass() ) == false ){
            return false;
        }

        return this.timestamp == ((Measurement) other).timestamp;
    }

    @Override
    public int hashCode(){

        final int constant = 13;
        final int result = 47;

        // The high and low 32 bits of the timestamp are folded together, as for Long.hashCode,
        // which keeps the hash consistent with timestamp-only equality.
        return result * constant + (int) ((timestamp ^ (timestamp >>> 32)));
    }

    @Override
    public String toString(){

        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).toString();
    }

}
