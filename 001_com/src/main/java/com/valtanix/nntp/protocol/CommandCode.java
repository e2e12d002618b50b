/*
 * Lists the NNTP commands with the text sent on the wire and a flag saying whether the command may
 * be pipelined. toString returns that text, so NNTPCommand can print a code directly. Multi-word
 * commands such as "AUTHINFO USER" keep their space inside the text.
 */
package com.valtanix.nntp.protocol;

public enum CommandCode {
	HEAD("HEAD", true) {
	},

	ARTICLE("ARTICLE", true) {
	},

	AUTHINFO_USER("AUTHINFO USER", true) {
	},

	AUTHINFO_PASS("AUTHINFO PASS", true) {
	},

	BODY("BODY", true) {
	},

	GROUP("GROUP", false) {
	},

	MODE_READER("MODE READER", false) {
	},

	LIST_GROUPS("LIST", true) {
	},

	LIST_OVERVIEW_FORMAT("LIST OVERVIEW.FMT", true) {
	},

	NEWGROUPS("NEWGROUPS", true) {
	},

	POST("POST", false) {
	},

	QUIT("QUIT", false) {
	},

	SSL("GN-SSL", false) {
	},

	XFEATURE_COMPRESS_GZIP("XFEATURE COMPRESS GZIP", true) {
	},

	XOVER("XOVER", true) {
	},

	DATE("DATE", false) {
	};

	private String commandString;
	private boolean supportsPipelining;

	private CommandCode(String commandString, boolean supportsPipelining) {
		this.commandString = commandString;
		this.supportsPipelining = supportsPipelining;
	}

	public String getCommandString() {
		return commandString;
	}

	/**
	 * Joins the arguments with single spaces, e.g. BODY with "<a@b>" gives "BODY <a@b>"; with no
	 * arguments it returns the command text alone.
	 */
	public String buildCommandString(String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(getCommandString());
		for (String arg : args) {
			sb.append(" ");
			sb.append(arg);
		}
		return sb.toString();
	}

	public boolean supportsPipelining() {
		return supportsPipelining;
	}

	@Override
	public String toString() {
		return commandString;
	}
}
