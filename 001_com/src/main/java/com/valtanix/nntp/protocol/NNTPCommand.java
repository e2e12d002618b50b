/*
 * Pairs a command code with its arguments and renders the line sent to the server. Equal code and
 * arguments make equal commands, which lets CommandRetryEvent compare failed commands.
 */
package com.valtanix.nntp.protocol;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class NNTPCommand {

	private final CommandCode commandCode;
	/**
	 * Stored as given, not copied; the array must not change after construction, since hashCode
	 * and equals read it.
	 */
	private final Object[] arguments;

	public NNTPCommand(CommandCode commandCode, Object... arguments) {
		this.commandCode = commandCode;
		this.arguments = arguments;
	}

	public CommandCode getCommandCode() {
		return commandCode;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public boolean supportsPipelining() {
		return commandCode.supportsPipelining();
	}
	
	@Override
	public String toString() {
		// Arguments are joined with single spaces, e.g. XOVER with 1 and 10 gives "XOVER 1 10";
		// with no or null arguments only the command text is sent.
		StringBuilder sb = new StringBuilder(commandCode.toString());
		if (arguments != null && arguments.length > 0) {
			sb.append(" ");
			sb.append(StringUtils.join(arguments, ' '));
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(arguments);
		result = prime * result
				+ ((commandCode == null) ? 0 : commandCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NNTPCommand other = (NNTPCommand) obj;
		// Compares elements with equals, so an Integer 1 and a String "1" make different commands
		// even though both print the same line.
		if (!Arrays.equals(arguments, other.arguments))
			return false;
		if (commandCode == null) {
			if (other.commandCode != null)
				return false;
		} else if (!commandCode.equals(other.commandCode))
			return false;
		return true;
	}



}
