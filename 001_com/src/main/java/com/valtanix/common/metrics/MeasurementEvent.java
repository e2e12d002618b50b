/*
 * Event that carries one measured amount together with the time it was taken, and is raised by an
 * event source. The two-argument constructor stamps the current time.
 */
package com.valtanix.common.metrics;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventSource;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class MeasurementEvent extends Event{

    private final long measurement;
    private final Date timestamp;


    public MeasurementEvent(EventSource source, long measurement){

        this(source, measurement, new Date());
    }

    public MeasurementEvent(EventSource source, long measurement, Date timestamp){

        super(source);

        this.measurement = measurement;
        this.timestamp = timestamp;
    }

    public long getMeasurement(){

        return measurement;
    }

    public Date getTimestamp(){

        return this.timestamp;
    }

    @Override
    public String toString(){

        // The timestamp is rendered with the ISO date-time pattern, and only the simple class name
        // of the source is shown.
        return getClass().getSimpleName() + "[source:" + getSource().getClass().getSimpleName() + ", measurement:" + measurement + ", date: " +
               DateFormatUtils.ISO_DATETIME_FORMAT.format(timestamp) + "]";
    }

}
