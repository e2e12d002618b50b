/*
 * Maps each overview field to its column in a tab-separated overview line and uses that map to
 * fill an Article. Columns for MESSAGEID, SUBJECT, FROM, DATE, BYTES, LINES and REFERENCES must be
 * in the map before parseOverviewLine runs; a missing entry makes get return null and the unboxing
 * fail.
 */
package com.valtanix.nntp.model;

import com.valtanix.common.DateParser;

import java.util.EnumMap;

import org.apache.log4j.Logger;

public class OverviewFormat extends EnumMap<OverviewField, Integer> {

	private static final long serialVersionUID = -5070596404618907735L;

	private final DateParser dateParser = new DateParser();

	private static final Logger log = Logger.getLogger(OverviewFormat.class);

	public OverviewFormat() {
		super(OverviewField.class);
	}

	public void parseOverviewLine(String line, Article article) {

		String[] fields = line.split("\t");

		// Column 0 is always the article number, whatever the map holds.
		article.setArticleNumber(fields[0]);
		article.setMessageId(fields[get(OverviewField.MESSAGEID).intValue()]);
		article.setSubject(fields[get(OverviewField.SUBJECT).intValue()]);
		article.setFrom(fields[get(OverviewField.FROM).intValue()]);
		article.setDateString(fields[get(OverviewField.DATE).intValue()]);
		article.setPostedDate(dateParser.parseDateString(fields[get(
				OverviewField.DATE).intValue()]));
		// A null or near-epoch date is logged but kept, and parsing goes on.
		if (article.getPostedDate() == null
				|| article.getPostedDate().getTime() < 5) {
			log
					.error(String
							.format(
									"Null date or very small date.  PostedDate = \"%s\".  DateString=\"%s\".  Line=\"%s\"",
									article.getPostedDate(),
									fields[get(OverviewField.DATE).intValue()],
									line));
		}
		// Bytes and lines must be decimal after trimming, otherwise NumberFormatException ends the
		// parse; with BYTES=6 and LINES=7, columns " 830" and "14" give 830 and 14.
		article.setBytes(Integer.parseInt(fields[get(OverviewField.BYTES)
				.intValue()].trim()));
		article.setLines(Integer.parseInt(fields[get(OverviewField.LINES)
				.intValue()].trim()));
		article.setReferences(fields[get(OverviewField.REFERENCES).intValue()]);
	}
}
