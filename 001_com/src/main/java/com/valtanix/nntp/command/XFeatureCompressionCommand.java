/*
 * Sends XFEATURE COMPRESS GZIP and completes with true only when the response was a success.
 * Unlike ModeReaderCommand, it does not release the client afterwards.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;

import java.util.concurrent.Future;

/**
 * Command implementation for the XFEATURE COMPRESS GZIP command
 */
public class XFeatureCompressionCommand extends BaseCommand<Boolean> {

	public XFeatureCompressionCommand() {
		// Starts as NEW, so getResult gives false until a response sets SUCCESS.
		setStatus(CommandStatus.NEW);
	}

	@Override
	public Future<Boolean> execute(final Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.XFEATURE_COMPRESS_GZIP);
		client.executeCommand(new InstrumentedResponseHandler(client, this), command);
		return future;
	}

	@Override
	protected Boolean getResult() {
		return (getStatus() == CommandStatus.SUCCESS);
	}
}
