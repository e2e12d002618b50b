package com.valtanix.nntp.command;

import com.valtanix.common.event.Event;

/**
 * Base event for command lifecycle notifications; it carries the command as its source.
 */
public class CommandEvent extends Event {

	public CommandEvent(Command<?> source) {
		super(source);
	}

}
