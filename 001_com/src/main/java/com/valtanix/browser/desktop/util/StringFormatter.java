package com.valtanix.browser.desktop.util;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.gui.QFontMetrics;

import java.text.NumberFormat;

/**
 * Helpful Qt string formatting.
 *
 */
public class StringFormatter
{
	/** The <code>NumberFormat</code> to use to format integer numbers. */
    protected static NumberFormat browserFormat = NumberFormat.getIntegerInstance();


    /**
     * Returns the size in bytes within a readable format.
     * @param value represents the value to be returned.
     * @return the size in bytes within a readable format.
     */
    public static String getSizeForBytes(long value)
    {
    	// The localized "NA" text is shown for zero.
    	return getSizeForBytes(value, DisplayMessageService.getString(Bundle.GLOBAL, "NA"));
    }


    /**
     * Returns the size in bytes within a readable format.
     * @param value represents the value to be returned.
     * @param blackValueOption represents the text returned if the value is zero.
     * @return the size in bytes within a readable format.
     */
    public static String getSizeForBytes(long value, String blackValueOption)
    {
        // Thresholds are strict and division truncates. Exactly 1024 shows as "1024 Bytes", 1025
        // as "1 KB", and 1572864 as "1 MB".
        StringBuilder sb = new StringBuilder();
        if (value > 1073741824) {
            sb.append(browserFormat.format(value / 1073741824)).append(" ").append(DisplayMessageService.getString(Bundle.GLOBAL, "GB"));
        } else if (value > 1048576) {
            sb.append(browserFormat.format(value / 1048576)).append(" ").append(DisplayMessageService.getString(Bundle.GLOBAL, "MB"));
        } else if (value > 1024) {
            sb.append(browserFormat.format(value / 1024)).append(" ").append(DisplayMessageService.getString(Bundle.GLOBAL, "KB"));
        } else {
            sb.append(browserFormat.format(value)).append(" ").append(DisplayMessageService.getString(Bundle.GLOBAL, "Bytes"));
        }

        // Zero returns blackValueOption and discards the built text. Negative values fall into the
        // Bytes branch.
        if (value == 0) {
            return blackValueOption;
        }

        return sb.toString();
    }


    /**
     * Returns the duration based on the given milliseconds.
     * @param milli represents the milliseconds.
     * @param cutoffDays represents the number of days after which the duration is unknown.
     * @return the duration based on the given milliseconds.
     */
    public static String getDurationFromMilliseconds(long milli, int cutoffDays)
    {
        // Truncates to whole minutes, e.g. 119999 ms gives 1. -60000 ms gives -1 and therefore
        // null.
        return getTimeFromMinutes(milli / 60000, null, cutoffDays);
    }


    /**
     * Returns the duration based on the given milliseconds.
     * @param milli represents the milliseconds.
     * @return the duration based on the given milliseconds.
     */
    public static String getDurationFromMilliseconds(long milli)
    {
        // A cutoff of -1 disables the "unknown" result.
        return getDurationFromMilliseconds(milli, -1);
    }


    /**
     * Returns the time based on the given minutes.
     * @param minutes represents the time in minutes.
     * @param locale represents the <code>QLocale</code> object.
     * @return the time based on the given minutes.
     */
    public static String getTimeFromMinutes(long minutes, QLocale locale)
    {
        return getTimeFromMinutes(minutes, locale, -1);
    }


    /**
     * Returns the time based on the given minutes.
     * @param minutes represents the time in minutes.
     * @param locale represents the <code>QLocale</code> object.
     * @param cutoffDays represents the number of days after which the time is unknown.
     * @return the time based on the given minutes.
     */
    public static String getTimeFromMinutes(long minutes, QLocale locale, int cutoffDays)
    {
        // -1 minutes is the no-value marker and yields null.
        if (minutes == -1) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Only a positive cutoff applies. With 2 days, anything over 2880 minutes is "unknown".
        if (cutoffDays > 0 && minutes > (60 * 24 * cutoffDays)) {
            sb.append(DisplayMessageService.getString(Bundle.GLOBAL, "unknown"));
        } else if (minutes > 1440) {
            // Only the days unit gets a separating space. Exactly 1440 minutes falls through to
            // hours and shows "24" followed by the unit.
            sb.append(browserFormat.format(minutes / 1440)).append(" ").append(DisplayMessageService.getString(Bundle.GLOBAL, "days"));
        } else if (minutes > 60) {
            sb.append(browserFormat.format(minutes / 60)).append(DisplayMessageService.getString(Bundle.GLOBAL, "hours"));
        } else {
            sb.append(browserFormat.format(minutes)).append(DisplayMessageService.getString(Bundle.GLOBAL, "mins"));
        }

        return sb.toString();
    }


    /**
     * Abbreviates every segment but the last to its first character, e.g. "comp.lang.java" becomes
     * "c.l.java". An empty inner segment, as in "a..b", throws on charAt.
     */
    public static String formatNewsgroupForDisplay(String newsgroup, int width, final QFontMetrics fm)
    {
        String[] split = newsgroup.split("\\."); //$NON-NLS-1$
        String ABBREVIATION_SPLITTER = "."; //$NON-NLS-1$

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            sb.append(split[i].charAt(0)).append(ABBREVIATION_SPLITTER);
        }
        sb.append(split[split.length - 1]);
        return sb.toString();
    }
}
