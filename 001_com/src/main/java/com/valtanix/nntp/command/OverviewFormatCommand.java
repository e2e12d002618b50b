/*
 * Issues LIST OVERVIEW.FMT and builds an OverviewFormat that maps each recognised field to its
 * 1-based column in overview lines. The response handler creates a fresh map on start and numbers
 * each returned line. On finish it logs the map, then lets the base handler finish the command.
 * getResult and getOverviewFormat both return that map, which stays null until start runs.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.model.OverviewField;
import com.valtanix.nntp.model.OverviewFormat;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Command implementation for the NNTP LIST OVERVIEW.FMT command
 */
public class OverviewFormatCommand extends BaseCommand<OverviewFormat> {
	private static final Logger log = Logger.getLogger(OverviewFormatCommand.class);

	private OverviewFormat overviewFormat;

	/**
	 * Column counter, starting at 1 for the first line of the listing.
	 */
	private int index = 1;

	@Override
	public Future<OverviewFormat> execute(final Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.LIST_OVERVIEW_FORMAT);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void start() {
				overviewFormat = new OverviewFormat();
				super.start();
			}

			@Override
			public void finish() {
				if (log.isDebugEnabled()) {
					for(OverviewField field : overviewFormat.keySet()) {
						log.debug(field + " --> " + overviewFormat.get(field));
					}
				}
				super.finish();
			}

			@Override
			public void handleProtocolLine(final String line) {
				// Non-word characters are stripped and the rest is upper-cased before lookup, so a
				// line such as "Subject:" becomes SUBJECT.
				OverviewField field = OverviewField.lookup(line.replaceAll("\\W", "").toUpperCase());
				if (field != OverviewField.UNKNOWN) {
					overviewFormat.put(field, Integer.valueOf(index));
				}
				index ++;
			}

			@Override
			public void handleResponse(final Response response) {
				if (log.isDebugEnabled()) {
					log.debug("OverviewFormatCommand, response: " + response.getMessage());
				}
			}
		}, command);
		return future;
	}

	@Override
	protected OverviewFormat getResult() {
		return overviewFormat;
	}

	/**
	 * @return the overviewFormat
	 */
	public OverviewFormat getOverviewFormat() {
		return overviewFormat;
	}

}
