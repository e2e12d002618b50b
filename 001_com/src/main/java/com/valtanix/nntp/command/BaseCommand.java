/*
 * Shared base for commands. It holds the future callers wait on, the status, any stored exception,
 * and the event listeners. Subclasses supply execute and getResult, and start, finish and
 * setException each raise a matching event. Finishing or failing runs the future task, whose
 * callable rethrows a stored exception or else returns getResult. Because of this, the result or
 * exception must be in place before finish or setException is called.
 */
package com.valtanix.nntp.command;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

public abstract class BaseCommand<T> implements Command<T> {

	private static final Logger log = Logger.getLogger(BaseCommand.class);
	
	
	/**
	 * A FutureTask runs its callable only once. After the first of finish or setException, any
	 * later call leaves the stored outcome unchanged.
	 */
	protected BaseCommand<T>.CommandFuture future = new CommandFuture();
	protected Exception exception;
	protected CommandStatus status;
	
	private EventSupport eventSupport = new SimpleEventSupport();
	
	@Override
	public void start() {
		raiseEvent(new CommandStartedEvent(this));
	}
	
	@Override
	public void finish() {
		future.run();
		raiseEvent(new CommandFinishedEvent(this));
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
		log.error("Exception during command execution: " + exception);
		future.run();
		raiseEvent(new CommandExceptionEvent(this));
	}

	protected abstract T getResult();

	@Override
	public void setStatus(CommandStatus status) {
		this.status = status;
	}
	
	@Override
	public CommandStatus getStatus() {
		return status;
	}
	
	private final class CommandFuture extends FutureTask<T> {
		public CommandFuture() {
			super(new Callable<T>() {
				@Override
				public T call() throws Exception {
					if (null != exception) {
						throw exception;
					}
					return getResult();
				}
			});
		}
	}
	
	@Override
	public void raiseEvent(Event event) {
		eventSupport.raiseEvent(event);
	}

	@Override
	public void registerListener(EventListener listener) {
		eventSupport.registerListener(listener, this);
	}

	@Override
	public void unregisterListener(EventListener listener) {
		eventSupport.unregisterListener(listener, this);
	}

}
