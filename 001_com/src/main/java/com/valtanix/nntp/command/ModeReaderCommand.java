/*
 * Sends MODE READER through the client and completes with true only when the handler recorded
 * SUCCESS. Its handler subclass also releases the client once the exchange finishes.
 */
package com.valtanix.nntp.command;

import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.CommandCode;
import com.valtanix.nntp.protocol.NNTPCommand;

import java.util.concurrent.Future;

/**
 * Command implementation for the MODE READER command
 */
public class ModeReaderCommand extends BaseCommand<Boolean> {
	public ModeReaderCommand() {
		setStatus(CommandStatus.NEW);
	}

	@Override
	public Future<Boolean> execute(final Client client) {
		NNTPCommand command = new NNTPCommand(CommandCode.MODE_READER);
		client.executeCommand(new InstrumentedResponseHandler(client, this) {
			@Override
			public void finish() {
				super.finish();
				// Release comes after super.finish(), so the command is finished and the listener
				// is unregistered before the client is handed back.
				client.release();
			}
		}, command);
		return future;
	}

	@Override
	protected Boolean getResult() {
		return (getStatus() == CommandStatus.SUCCESS);
	}
}
