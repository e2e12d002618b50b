/*
 * Asks the server for its current time with the NNTP DATE command and parses the first reply
 * argument into a Date. The parsed date goes to a DateHandler. The default handler stores it in
 * the command, where getResult and getDate read it. After the parent finish, the client is
 * released.
 */
package com.valtanix.nntp.command;

import com.valtanix.common.DateParser;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class DateCommand extends BaseCommand<Date> {
	private static final Logger log = Logger.getLogger(DateCommand.class);
	
	private DateHandler dateCallback;
	private Date date;

		
	@Override
	public Future<Date> execute(Client client) {
		log.info("Checking server date");
		NNTPCommand command = new NNTPCommand(CommandCode.DATE);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			
			@Override
			public void start() {
				// If a handler is set through setDateCallback before start, it replaces the
				// default. The command's own date then stays null unless that handler or a setDate
				// call fills it.
				if (null == dateCallback) {
					dateCallback = new DefaultDateCallback();
				}
				
				super.start();
			}

			@Override
			public void finish() {
				super.finish();
				client.release();
			}

			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				if (response.isSuccess()) {					
					try {
						Date date = new DateParser().parseNntpServerDateResponse(response.getArgument(0));
						dateCallback.handleDate(date);
					} catch (ParseException pe) {
						log.error("Unable to parse date");
						// An unparsable date sets FAILURE, leaves the handler uncalled and keeps
						// the date null.
						status = CommandStatus.FAILURE;
					}
				}
			}
		}, command);

		return future;
	}


	@Override
	protected Date getResult() {
		return date;
	}


	public void setDate(Date date) {
		this.date = date;
	}

	public DateHandler getDateCallback() {
		return dateCallback;
	}

	public void setDateCallback(DateHandler dateCallback) {
		this.dateCallback = dateCallback;
	}

	public Date getDate() {
		return date;
	}
	
	private final class DefaultDateCallback implements DateHandler {

		@Override
		public void handleDate(Date date) {
			DateCommand.this.date = date;
		}
		
	}

	public interface DateHandler {
		void handleDate(Date date);
	}

}
