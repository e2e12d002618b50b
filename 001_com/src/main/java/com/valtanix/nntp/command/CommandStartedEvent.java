package com.valtanix.nntp.command;

/**
 * Raised by BaseCommand.start when a command's exchange begins.
 */
public class CommandStartedEvent extends CommandEvent {

	public CommandStartedEvent(Command<?> command) {
		super(command);
	}

}
