package com.valtanix.nntp.command;

/**
 * Raised by BaseCommand.finish after the command's future has been run.
 */
public class CommandFinishedEvent extends CommandEvent {

	public CommandFinishedEvent(Command<?> command) {
		super(command);
	}

}
