/*
 * Parsed form of one NNTP status line: a response code, the space-separated words after it, the
 * whole line as the message, and whether a bracketed tag requested gzip. The client reads the code
 * to decide whether it must send data, read following lines, or complete the command.
 */
package com.valtanix.nntp.protocol;

import org.apache.log4j.Logger;

public class Response {
	
	private static final Logger log = Logger.getLogger(Response.class);
	public static final String COMPRESS_GZIP_TAG = "COMPRESS=GZIP";

	private final ResponseCode responseCode;
	private final String[] arguments;
	private final String message;
	private final boolean compressed;
	
	public Response(ResponseCode code, String[] arguments, String message) {
		this(code, arguments, message, false);
	}
	
	public Response(ResponseCode responseCode, String[] arguments, String message, boolean compressed) {
		this.responseCode = responseCode;
		this.arguments = arguments;
		this.message   = message; 
		this.compressed = compressed;
	}
	
	/**
	 * Splits on single spaces and needs at least a code and one more word. A non-numeric code is
	 * logged and becomes UNKNOWN. Example: "224 Overview [compress=gzip]" gives arguments
	 * ["Overview", null] and compressed true, because the tag test uppercases.
	 */
	public static Response parseResponse(String line) {
		String[] parts = line.split(" ");
		if (parts.length < 2) {
			throw new IllegalArgumentException("Bad NNTP Response: " + line);
		} else {
			ResponseCode code = ResponseCode.UNKNOWN;
			try {
				code = ResponseCode.getCode(Integer.parseInt(parts[0]));
			} catch (NumberFormatException e) {
				log.error(String.format("Failed to correctly split a string into a response code and other fields.  String was: %s, parsed array element was: %s", line, parts[0]));
			}

			String[] arguments = new String[parts.length - 1];
			String responseMessage = null;
			boolean compressed = false;
			int argpos = 1;
			int newpos = 0;
			while (argpos < parts.length) {
				// bracketed parts are tags, not arguments
				if (parts[argpos].startsWith("[") && parts[argpos].endsWith("]")) {
					if (parts[argpos].toUpperCase().contains(Response.COMPRESS_GZIP_TAG)) {
						compressed = true;
					}
				} else {
					// newpos advances for tags too, so each argument keeps its position from the
					// line and tag positions stay null.
					arguments[newpos] = parts[argpos];
				}
				argpos ++;
				newpos ++;
			}
			
			// The count includes tag words, since it is taken from parts rather than from real
			// arguments.
			if (parts.length < code.getNumberOfResponseArguments() + 1 ) {
				throw new IllegalArgumentException("Bad NNTP Response, not enough arguments: " + line);
			}
			if(log.isDebugEnabled()){
				log.debug("Response: "+code.getCodeId()+", compress : "+compressed);
			}
			
			return new Response(code, arguments, line, compressed);
		}
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}
	
	/**
	 * An index past the end gives null rather than throwing.
	 */
	public String getArgument(int argumentIndex) {
		String argument = null;
		if (argumentIndex < arguments.length) {
			argument = arguments[argumentIndex];
		}
		return argument;
	}
	
	public String[] getArguments() {
		return arguments;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isCompressed(){
		return compressed;
	}

	/**
	 * False rather than an exception when the code is null.
	 */
	public boolean isSuccess() {
		return getResponseCode() != null && getResponseCode().isSuccess();
	}
	
	public boolean isFailure() {
		return getResponseCode() != null && getResponseCode().isFailure();
	}	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (arguments != null) {
			builder.append("StringArray[");
			for(String argument : arguments) {
				builder.append(argument + ",");
			}
			builder.append("]");
		}
		return String.format("Response(responseCode = %s, arguments = %s, message = %s, compressed = %s)", responseCode, builder.toString(), message, compressed); 
	}

}
