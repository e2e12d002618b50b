/*
 * Wraps another Command so that its MeasurementEvents reach a MeasurementCollector while it runs,
 * and passes every other Command call straight to the wrapped instance. execute registers the
 * wrapped command with the collector and then delegates to it. finish, setException and
 * stopMeasuring each deregister that same wrapped command. When debug logging is on, execute also
 * attaches a listener that logs each measurement along with the collector's current rate.
 */
package com.valtanix.nntp.command;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.metrics.MeasurementCollector;
import com.valtanix.common.metrics.MeasurementEvent;
import com.valtanix.nntp.protocol.Client;

import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Performance measuring wrapper implementation for {@link Command}.
 */
public class MeasuredCommand<T> implements Command<T> {
	private static final Logger log = Logger.getLogger(MeasuredCommand.class);

	/**
	 * Reference to the underlying command whose performance is being measured
	 */
	private final Command<T> command;

	/**
	 * Reference to {@link MeasurementCollector}
	 */
	private final MeasurementCollector measurementCollector;

	/**
	 * Create a new instance of this class
	 * @param command reference to underlying command
	 * @param measurementCollector measurement collector
	 */
	public MeasuredCommand(final Command<T> command, final MeasurementCollector measurementCollector) {
		this.command = command;
		this.measurementCollector = measurementCollector;
	}

	/**
	 * Starts collecting measurements from the underlying command and executes it
	 */
	@Override
	public Future<T> execute(final Client client) {
		// Registration comes before delegation, so the collector is attached before the wrapped
		// command is handed to the client.
		measurementCollector.collectMeasurementsFrom(command);

		// Checked once per execute: the logging listener is attached only if debug was enabled at
		// that moment, and it ignores events that are not MeasurementEvents.
		if (log.isDebugEnabled()) {
			command.registerListener(new EventListener() {
				@Override
				public void receiveEvent(final Event event) {
					if (event instanceof MeasurementEvent) {
						MeasurementEvent measurementEvent = (MeasurementEvent)event;
						log.debug(String. format("Measurement: %d, rate: %d",
								measurementEvent.getMeasurement(), measurementCollector.getRate()));
					}
				}
			});
		}

		return command.execute(client);
	}

	@Override
	public CommandStatus getStatus() {
		return command.getStatus();
	}

	@Override
	public void start() {
		command.start();
	}

	@Override
	public void finish() {
		command.finish();
		// Collection stops only after the wrapped command's own finish has run.
		measurementCollector.stopCollectingMeasurementsFrom(command);
	}

	@Override
	public void setStatus(final CommandStatus status) {
		command.setStatus(status);
	}

	@Override
	public void setException(final Exception e) {
		command.setException(e);
		// Errors also stop collection, as finish does.
		measurementCollector.stopCollectingMeasurementsFrom(command);
	}

	@Override
	public void registerListener(final EventListener listener) {
		command.registerListener(listener);
	}

	@Override
	public void unregisterListener(final EventListener listener) {
		command.unregisterListener(listener);
	}

	@Override
	public void raiseEvent(final Event event) {
		command.raiseEvent(event);
	}

	/**
	 * Lets callers detach the collector without finishing or failing the wrapped command.
	 */
	public void stopMeasuring() {
		measurementCollector.stopCollectingMeasurementsFrom(command);
	}

}
