package com.valtanix.nntp.command;

import com.valtanix.common.event.EventForwardingListener;
import com.valtanix.common.metrics.MeasurementEvent;
import com.valtanix.nntp.protocol.BaseNNTPResponseHandler;
import com.valtanix.nntp.protocol.Client;
import com.valtanix.nntp.protocol.Response;

import org.apache.log4j.Logger;

/**
 * {@link NNTPResponseHandler} implementation which uses a {@link Command} to handle the workflow associated with
 * an NNTP Command.  This class delegates several handler methods to the supplied {@link Command} so that
 * different control structures may be used for command execution.
 */
public class InstrumentedResponseHandler extends BaseNNTPResponseHandler {
	private static final Logger log = Logger.getLogger(InstrumentedResponseHandler.class);

	/**
	 * Reference to the client
	 */
	private final Client client;

	/**
	 * Reference to {@link Command} which spawned this {@link NNTPResponseHandler}
	 */
	private final BaseCommand<?> command;

	/**
	 * Reference to {@link EventListener} to which {@link MeasurementEvent}s are forwarded
	 */
	private EventForwardingListener measurementListener;

	public InstrumentedResponseHandler(final Client client, final BaseCommand<?> command) {
		this.client = client;
		this.command = command;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		// A new listener is made on every start so that finish unregisters this same instance. It
		// is registered before command.start(), so MeasurementEvents raised while the command runs
		// are forwarded.
		measurementListener = new EventForwardingListener(command, MeasurementEvent.class);
		client.registerListener(measurementListener);
		command.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finish() {
		// The listener stays registered until the command has finished.
		command.finish();
		client.unregisterListener(measurementListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleProtocolLine(final String line) {
		// This only passes through. Subclasses override it to consume lines.
		super.handleProtocolLine(line);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleResponse(final Response response) {
		if (log.isDebugEnabled()) {
			log.debug(command.getClass().getSimpleName() + " response: " + response.getMessage());
		}

		// Every non-success response maps to FAILURE. ERROR is set only through setError.
		if (response.isSuccess()) {
			command.setStatus(CommandStatus.SUCCESS);
		} else {
			command.setStatus(CommandStatus.FAILURE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setError(final Exception e) {
		// The status is set before the exception is stored.
		command.setStatus(CommandStatus.ERROR);
		command.setException(e);
	}

	/**
	 * @return the command
	 */
	public Command<?> getCommand() {
		return command;
	}

	/**
	 * @return the client
	 */
	public Client getClient() {
		return client;
	}

}
