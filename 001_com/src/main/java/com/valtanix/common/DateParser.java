/*
 * Parses date strings into Date objects, either from a fixed 14-digit UTC timestamp form or from
 * other textual dates tried against a list of patterns. parseDateString runs every pattern in
 * order. Only if that yields null does it retry once with the trailing zone offset given a plus
 * sign. Formatters are held per thread because SimpleDateFormat keeps mutable parsing state and is
 * not safe to share between threads.
 */
package com.valtanix.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DateParser {

	private static final Logger log = Logger.getLogger(DateParser.class);

	/**
	 * Order matters: the first pattern that parses to a time more than 5 ms after the epoch wins,
	 * so moving a looser pattern ahead of a stricter one changes which result is returned.
	 */
	private static final ThreadLocal<SimpleDateFormat[]> formatters = new ThreadLocal<SimpleDateFormat[]>() {

		@Override
		protected SimpleDateFormat[] initialValue() {
			log.debug("Creating ThreadLocal DateFormat objects");
			return new SimpleDateFormat[] {
					new SimpleDateFormat("EEE, d MMM yy HH:mm:ss zz", Locale.US),
					new SimpleDateFormat("EEE, dd MMM yy HH:mm:ssZ", Locale.US),
					new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z", Locale.US),
					new SimpleDateFormat("d MMM yy HH:mm:ss Z", Locale.US),
					new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US),
					new SimpleDateFormat("dd MMM yy HH:mm:ss zz", Locale.US),
					new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
							Locale.US),
					new SimpleDateFormat("EE, d MMM yyyy HH:mm:ss Z", Locale.US),
					new SimpleDateFormat("EE, d MMM yyyy HH:mm:ss zz", Locale.US),
					new SimpleDateFormat("d MMM yy HH:mm:ss zz", Locale.US),
					new SimpleDateFormat("d MMM yy HH:mm:ss z", Locale.US),
					new SimpleDateFormat("EE, d MMM yyyy HH:mm Z", Locale.US),
					new SimpleDateFormat("dd MMM yyyy HH:mm:ss zz", Locale.US),
					new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.US),
					new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US),
					new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US) };
		}
	};

	private static final ThreadLocal<DateFormat> serverDateFormat = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		}
	};

	public Date parseNntpServerDateResponse(final String serverResponse) throws ParseException {
		Date parsedDate = null;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The UTC calendar is set on every call, so the digits are read as UTC whatever the
		// default time zone is. Unparseable text throws ParseException to the caller.
		serverDateFormat.get().setCalendar(cal);
		parsedDate = serverDateFormat.get().parse(serverResponse);
		return parsedDate;
	}

	public Date parseDateString(String dateString) {
		Date returnDate = null;

		returnDate = runJavaFormatters(dateString);

		if (returnDate == null) {
			returnDate = attemptRepair(dateString);
		}

		return returnDate;
	}

	private Date runJavaFormatters(String dateString) {
		Date returnDate = null;
		boolean parseSuccess = false;

		// Parse failures, and the runtime exceptions SimpleDateFormat can raise on odd input, are
		// logged and the next pattern is tried.
		for (SimpleDateFormat dateFormatter : formatters.get()) {
			try {
				returnDate = dateFormatter.parse(dateString);

				// Results at or right after the epoch are not accepted, so that
				// the remaining formatters still get a chance to match
				if (returnDate != null && returnDate.getTime() > 5) {
					parseSuccess = true;
					if (log.isDebugEnabled()) {
						log.debug("Succeeded parsing date string: " + dateString + " using pattern: " + dateFormatter.toString());
					}
					break;
				}
			} catch (ParseException e) {
				if (log.isDebugEnabled()) {
					log.debug("Failed to parse date string: " + dateString);
				}
			} catch (NumberFormatException e) {
				if (log.isDebugEnabled()) {
					log.debug("got a number format exception on string: " + dateString + " using pattern: " + dateFormatter.toString());
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				if (log.isDebugEnabled()) {
					log.debug("got an arrayIndex exception (which calendars can throw) on string: " + dateString + " using pattern: " + dateFormatter.toString());
				}
			}
		}

		if (!parseSuccess) {
			log.error(String.format("Failed to successfully parse the dateString %s with any known formatter", dateString));
		}

		// When no pattern succeeds, this holds the value from the last pattern that parsed without
		// throwing, which may be an at-epoch date rather than null. parseDateString only attempts
		// repair on null.
		return returnDate;
	}

	private Date attemptRepair(String dateString) {
		Date repairDate = null;

		// A trailing " hhmm" zone offset is retried as " +hhmm"
		if (dateString.length() >= 5 && dateString.substring(dateString.length() - 5, dateString.length()).startsWith(" ")) {
			// A string ending in " 0100" is retried ending in " +0100". The four trailing
			// characters are not checked to be digits.
			StringBuilder tempSb = new StringBuilder();
			tempSb.append(dateString.substring(0, dateString.length() - 5));
			tempSb.append(" +");
			tempSb.append(dateString.substring(dateString.length() - 4, dateString.length()));

			repairDate = runJavaFormatters(tempSb.toString());
		}

		return repairDate;
	}
}
