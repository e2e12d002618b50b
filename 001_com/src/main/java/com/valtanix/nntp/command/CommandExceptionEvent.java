package com.valtanix.nntp.command;

/**
 * Raised by BaseCommand.setException after the exception is stored and the future has been run.
 */
public class CommandExceptionEvent extends CommandEvent {

	public CommandExceptionEvent(Command<?> command) {
		super(command);
	}

}
