/*
 * Scales a bytes-per-second value by powers of 1024 to the largest of the kilo, mega or giga units
 * that it reaches. It prints the scaled number with a fixed count of decimals, followed by a space
 * and that unit's label. Parsing is not supported.
 */
package com.valtanix.common.text;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats a rate given in bytes/sec with a specified number of decimal places
 */
public class RateFormat extends Format {
	private static final long serialVersionUID = 1L;

	private final DecimalFormat format;
    private final String kbps, mbps, gbps;

    public RateFormat(String kbps, String mbps, String gbps) {
        this(2, kbps, mbps, gbps);
    }

    public RateFormat(int precision, String kbps, String mbps, String gbps) {
        StringBuilder formatDecimal = new StringBuilder();
        // A precision of 2 builds the pattern "0.00".
        for (int i=0; i<precision; i++) { formatDecimal.append("0"); }
        format = new DecimalFormat("0." + formatDecimal);
        this.kbps = kbps;
        this.mbps = mbps;
        this.gbps = gbps;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer stringBuffer, FieldPosition pos) {
        if (obj instanceof Number) {
            final double bps = ((Number)obj).doubleValue();
            double rate = 0;
            String bm = null;
            // Checks from giga down to kilo, so the largest unit that fits wins; for example,
            // 3145728 is 3 × 1024², which prints as "3.00" with the mega label.
            for (int i = 3; i >= 1; i--) {
                final double temp = Math.pow(1024, i);
                if (bps >= temp) {
                    rate = bps/temp;
                    switch (i) {
                        case 1:  bm = kbps; break;
                        case 2:  bm = mbps; break;
                        case 3:  bm = gbps; break;
                    }
                    break;
                }
            }
            // Values below 1024 are still shown in kilo units, so 512 prints as "0.50" with the
            // kilo label.
            if (bm == null) {
                rate = bps/1024;
                bm = kbps;
            }
            stringBuffer.append(format.format(rate) + " " + bm);
        }
        else throw new IllegalArgumentException("Expecting a Number, got a " + obj.getClass().getName());
        return stringBuffer;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
