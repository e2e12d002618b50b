package com.valtanix.nntp.command;

/**
 * Outcome states a command can hold; DateCommand sets FAILURE when the server date cannot be
 * parsed.
 */
public enum CommandStatus {
	NEW,
	SUCCESS,
	FAILURE,
	ERROR
	
}
