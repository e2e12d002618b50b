/*
 * Formats a millisecond count in one of two ways: as a colon-delimited hours:minutes:seconds
 * string, or as a comma-joined list of labelled units from days down to seconds. The one-argument
 * constructor turns on the delimited form. The other constructors supply unit labels and a
 * granularity, and units finer than that granularity are left out. Null, zero or negative input
 * renders the unknown label. Parsing is not supported.
 */
package com.valtanix.common.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Duration in ms
 */
public class MillisecondDurationFormat extends Format {
	private static final long serialVersionUID = 1L;

	/**
	 * These hold the milliseconds in one second, minute, hour and day respectively: 1000, 60000,
	 * 3600000 and 86400000.
	 */
	static private final int msInSec = 1000,
        secsInMin = msInSec * 60,
        minsInHour = secsInMin * 60,
        hoursInDay = minsInHour * 24;
    private final NumberFormat numberFormat;
    private final String etaUnknownLabel;
    private final String daysLabel;
    private final String hoursLabel;
    private final String minsLabel;
    private final String secsLabel;
    private boolean delimit;
    private final Granularity granularity;

    public MillisecondDurationFormat(String etaUnknownLabel) {
    	this(etaUnknownLabel, null, null, null, null);
    	// Must come after the chained call, because that constructor resets delimit to false.
    	delimit = true;
    }
    public MillisecondDurationFormat(String etaUnknownLabel, String daysLabel, String hoursLabel, String minsLabel, String secsLabel) {
    	this(etaUnknownLabel, daysLabel, hoursLabel, minsLabel, secsLabel, Granularity.SECONDS);
    	
    }
    public MillisecondDurationFormat(String etaUnknownLabel, String daysLabel, String hoursLabel, String minsLabel, String secsLabel, Granularity granularity) {
        numberFormat = NumberFormat.getInstance();
        // Pads each delimited part to two digits, so 5 minutes prints as "05".
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setGroupingUsed(false);
        delimit = false;
        this.etaUnknownLabel = etaUnknownLabel;
        this.daysLabel = daysLabel;
        this.hoursLabel = hoursLabel;
        this.minsLabel = minsLabel;
        this.secsLabel = secsLabel;
        this.granularity = granularity;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    	// Starts as the unknown label and is replaced only when the length is positive.
    	StringBuilder localToAppendTo = new StringBuilder(etaUnknownLabel);
        // Length in ms
        if (obj != null) {
            // Negative values are clamped to 0, so they also fall through to the unknown label.
            final long length = Math.max(0, ((Number)obj).longValue());
            if (length > 0) {
            	localToAppendTo = new StringBuilder();
            	if(delimit) {
            	    // Hours are not wrapped into days; for example, 90061000 ms gives 25:01:01.
            	    final long
                    	hours = length/minsInHour,
                        mins  = (length%minsInHour)/secsInMin,
                        secs  = (length%secsInMin)/msInSec;
            		
            		localToAppendTo.append(numberFormat.format(hours)).append(":");
            		localToAppendTo.append(numberFormat.format(mins)).append(":");
            		localToAppendTo.append(numberFormat.format(secs));
            		
            	} else {
                    final long
	                    days  = length/hoursInDay,
	                    hours = (length%hoursInDay)/minsInHour,
	                    mins  = (length%minsInHour)/secsInMin,
	                    secs  = (length%secsInMin)/msInSec;
	                // Values under one second make every unit 0, which leaves an empty string
	                // rather than the unknown label.
	                if (days + hours + mins + secs > 0) {
	                	List<String> fields = new ArrayList<String>(4);
	                    // A unit is kept only when it is non-zero and its enum position is at or
	                    // above the granularity. For example, 3723000 ms with labels h, m and s
	                    // gives "1h, 2m, 3s" at SECONDS but only "1h" at HOURS. If every remaining
	                    // unit is dropped, the result is empty.
	                    if (days > 0 && granularity.ordinal() <= Granularity.DAYS.ordinal()) { fields.add(days + daysLabel); }
	                    if (hours > 0 && granularity.ordinal() <= Granularity.HOURS.ordinal()) { fields.add(hours + hoursLabel); }
	                    if (mins > 0 && granularity.ordinal() <= Granularity.MINUTES.ordinal()) { fields.add(mins + minsLabel); }
	                    if (secs > 0 && granularity.ordinal() <= Granularity.SECONDS.ordinal()) { fields.add(secs + secsLabel); }
	                    localToAppendTo.append(StringUtils.join(fields, ", ").trim());
	                }
            	}
            }
        }
        toAppendTo.append(localToAppendTo);
        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }

    public enum Granularity { SECONDS, MINUTES, HOURS, DAYS }
}
