package com.valtanix.nntp.command;

import com.valtanix.nntp.model.OverviewSpool;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;
import com.valtanix.nntp.protocol.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Represents an asynchronous XOVER command.  This differs from the standard OverviewCommand in
 * that this implementation hands the overview lines to an {@link OverviewSpool}, instead of
 * parsing them out into articles
 */
public class SpoolingOverviewCommand extends BaseCommand<OverviewSpool> {
	private static final Logger log = Logger.getLogger(SpoolingOverviewCommand.class);

	/**
	 * The name of the group whose messages are being retrieved
	 */
	private final String groupName;

	/**
	 * The inclusive lower bound of message numbers being retrieved
	 */
	private final long lowerBound;

	/**
	 * The inclusive upper bound of message numbers being retrieved
	 */
	private final long upperBound;

	/**
	 * Reference to the Spooler
	 */
	private OverviewSpool spool;

	/**
	 * Creates a new instance of this Command
	 * @param groupName the name of the group whose messages are to retrieved
	 * @param lowerBound the inclusive lower bound of message numbers being retrieved
	 * @param upperBound inclusive upper bound of message numbers being retrieved
	 */
	public SpoolingOverviewCommand(final String groupName, final long lowerBound, final long upperBound) {
		log.debug(groupName + " " + lowerBound + " " + upperBound);
		this.groupName = groupName;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * Executes the Message overview retrieval command implementation
	 */
	@Override
	public Future<OverviewSpool> execute(final Client client) {
		//reposition to the target
		if ((client.getCurrentNewsgroupInfo() == null) ||
				!groupName.equals(client.getCurrentNewsgroupInfo().getName())) {
			// GROUP is issued only when no group is selected or a different one is. It is awaited,
			// and if the group is not selected afterwards XOVER is not sent.
			GroupCommand groupCommand = new GroupCommand(groupName);
			try {
				groupCommand.execute(client).get();
			} catch (InterruptedException e) {
				log.error("", e);
				Thread.currentThread().interrupt();
				setException(e);
				return future;
			} catch (ExecutionException e) {
				log.error("", e);
				setException(e);
				return future;
			}
			if ((client.getCurrentNewsgroupInfo() == null) ||
					!groupName.equals(client.getCurrentNewsgroupInfo().getName())) {
				setException(new IllegalStateException("Group not selected: " + groupName));
				return future;
			}
		}

		// Sent as "low-high", so bounds 100 and 250 become "100-250".
		NNTPCommand command = new NNTPCommand(CommandCode.XOVER, lowerBound + "-" + upperBound);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void start() {
				// The spool is created at start from the lower bound and the client's overview
				// format, so getResult is null until the handler starts.
				spool = new OverviewSpool(groupName, lowerBound, client.getOverviewFormat());
				super.start();
			}

			@Override
			public void finish() {
				// The spool is closed before super.finish(), so the command finishes only after
				// the spool is closed.
				spool.close();
				super.finish();
			}

			@Override
			public void handleProtocolLine(final String line) {
				// Lines reach the spool unparsed, with no bound check here.
				spool.appendOverviewLine(line);
			}

			@Override
			public void handleResponse(final Response response) {
				// Only logged. The command status is not set from this response.
				log.info("OverviewCommand, response: " + response.getMessage());
			}
		}, command);
		return future;
	}

	@Override
	protected OverviewSpool getResult() {
		return spool;
	}

}
