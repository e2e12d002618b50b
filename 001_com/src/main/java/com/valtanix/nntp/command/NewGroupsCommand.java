package com.valtanix.nntp.command;

import com.valtanix.nntp.model.NewsgroupInfo;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Command implementation for NEWGROUPS message
 */
public class NewGroupsCommand extends BaseCommand<List<NewsgroupInfo>> {
	private static final Logger log = Logger.getLogger(NewGroupsCommand.class);

	/**
	 * List of newsgroups which have been created since date
	 */
	private final List<NewsgroupInfo> newsgroupInfos;

	/**
	 * Date/time specifying the lower bound at which a newsgroup is created
	 */
	private final Date dateTime;

	/**
	 * The time zone in which date/time is expressed relative to
	 */
	private final TimeZone timeZone;

	/**
	 * Creates a new instance of this class
	 * @param dateTime date/time lower bound
	 * @param timeZone time zone date/time is expressed relative to
	 */
	public NewGroupsCommand(final Date dateTime, final TimeZone timeZone) {
		// Both arguments are checked up front, so execute never formats a null.
		if (dateTime == null) {
			throw new NullPointerException("dateTime can not be null");
		}

		if (timeZone == null) {
			throw new NullPointerException("timeZone can not be null");
		}

		// This same list is passed to the handler and returned by getResult.
		newsgroupInfos = new ArrayList<NewsgroupInfo>();

		this.dateTime = dateTime;
		this.timeZone = timeZone;
	}

	@Override
	public Future<List<NewsgroupInfo>> execute(final Client client) {
		// This local timeZone shadows the field. The argument is always formatted in GMT, as
		// "yyyyMMdd HHmmss GMT".
		final TimeZone timeZone = TimeZone.getTimeZone("GMT");
		// Locale.US keeps the digits and the zone label independent of the default locale.
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss z", Locale.US);
		sdf.setTimeZone(timeZone);

		// getTime() returns the instant that was set, so the output depends only on dateTime and
		// sdf's GMT zone.
		Calendar dateTimeCal = Calendar.getInstance(this.timeZone);
		dateTimeCal.setTime(dateTime);
		dateTimeCal.setTimeZone(timeZone);

		NNTPCommand command = new NNTPCommand(CommandCode.NEWGROUPS, sdf.format(dateTimeCal.getTime()));
		if (log.isDebugEnabled()) {
			log.debug(command);
		}

		client.executeCommand(new GroupResponseHandler(client, this, newsgroupInfos), command);
		return future;
	}

	@Override
	public List<NewsgroupInfo> getResult() {
		return newsgroupInfos;
	}

}
