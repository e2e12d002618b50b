/*
 * Decodes base64 text one line at a time into a caller's ByteBuffer. When built with MIME headers,
 * each line is first checked against known header, blank and boundary prefixes, and matching lines
 * return a negative code instead of being decoded. A filename found in a Content-Disposition or
 * Content-Type line is kept for getDecodedFilename. Lines that cannot be decoded (wrong length or
 * characters outside the alphabet) are collected as intro text. The shared lookup tables are
 * filled in by the constructor before any line is decoded.
 */
package com.valtanix.browser.codec;

import java.nio.ByteBuffer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Base64Decoder  implements Decoder {

	// logging.
	private static final Logger log = Logger.getLogger(Base64Decoder.class);
	private final StringBuilder introText = new StringBuilder();
	private final boolean withMIMEHeaders;
	
	/**
	 * Shared tables: map64 gives the character for each 6-bit value, and map128 gives the 6-bit
	 * value for each ASCII code, or -1 if the code is not in the alphabet. Every constructor
	 * refills them with the same contents.
	 */
	private static char[] map64 = new char[64];
	private static byte[] map128 = new byte[128];
	
	private String foundFileName = null ;
	
	private static final String FILENAME_SLASH = "filename=\"";
	private static final String NAME_SLASH = "name=\"";

	
	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: base64";
	private static final String CONTENT_TRANSFER_ENCODING_7_BIT = "Content-Transfer-Encoding: 7bit";
	private static final String CONTENT_DISPOSITION = "Content-Disposition:";
	private static final String CONTENT_TYPE = "Content-Type:";
	private static final String CONTENT_DASH = "Content-";
	private static final String FILENAME = "filename";
	private static final String NAME = "name";
	private static final String MIME_VERSION = "MIME-Version";
	private static final String SUBJECT = "Subject";
	private static final String MESSAGE = "Message";
	private static final String THIS_IS = "This is";
	private static final String DASH_DASH = "--";
	
	
	public Base64Decoder(boolean withMIMEHeaders) {

		this.withMIMEHeaders = withMIMEHeaders;
		
		buildMaps();
	}

	private void buildMaps () {
		int i;
		char c;
		
		i = 0;
		for (c = 'A'; c <= 'Z'; c++) 
			map64[i++] = c;
		
		for (c = 'a'; c <= 'z'; c++)
			map64[i++] = c;

		for (c = '0'; c <= '9'; c++)
			map64[i++] = c;
		
		map64[i++] = '+';
		map64[i++] = '/';
		
		// Filling with -1 first marks '=' and every other non-alphabet character as invalid, which
		// the b0..b3 check below relies on.
		for (i = 0; i < map128.length; i++) 
			map128[i] = -1;
		
		for (i = 0; i < 64; i++) 
			map128[map64[i]] = (byte) i;
	}

	// decodes a base64 encoded line into the destination buffer.
	// Returns a negative value for skipped MIME header lines, otherwise 0.
	public int decodeLine (String oldline, ByteBuffer dest2) {
	
		int i, j, n, x, y, z;
		char c0, c1, c2, c3;
		byte b0, b1, b2, b3;
		
		
		String line = oldline.trim();
		
		// skip the MIME header lines, such as
		// Content-Transfer-Encoding: base64
		//
		if(withMIMEHeaders) {
			int result = 0;
			
			// The tests run in order, so the two Content-Transfer-Encoding forms must come before
			// the generic Content- prefix, which would otherwise catch them as -1. Codes are -2
			// for base64, -3 for 7bit, -4 for disposition, -5 for content type and -1 for any
			// other skipped line.
			if (StringUtils.startsWithIgnoreCase(line.trim(),CONTENT_TRANSFER_ENCODING)) {
				result = -2;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),CONTENT_TRANSFER_ENCODING_7_BIT)) {
				result = -3;
			} else if (line.trim().length() <= 0) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),CONTENT_DISPOSITION)) {
				log.debug("Found a content disposition: " + line);
				
				if (line.contains(FILENAME_SLASH)) {
					// Takes the text after filename=" up to the closing quote.
					// For example, filename="a.bin" yields a.bin.
					foundFileName = StringUtils.substringBefore(
							line.substring(line.indexOf(FILENAME_SLASH) + FILENAME_SLASH.length()), "\"");
					log.debug("foundFileName = " + foundFileName);
				}
				result = -4;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),CONTENT_TYPE)) {
				log.debug("Found a content type: " + line);
				if (line.contains(NAME_SLASH)) {
					foundFileName = StringUtils.substringBefore(
							line.substring(line.indexOf(NAME_SLASH) + NAME_SLASH.length()), "\"");
					log.debug("foundFileName = " + foundFileName);
				}
				result = -5;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),CONTENT_DASH)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),FILENAME)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),NAME)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),MIME_VERSION)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),SUBJECT)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),MESSAGE)) {
				result = -1;
			} else if (StringUtils.startsWithIgnoreCase(line.trim(),THIS_IS)) {
				result = -1;
			} else if (line.trim().startsWith(DASH_DASH)) {
				result = -1;
			}

			if (result != 0) {
				log.debug("not A Base64 Content line: " + line);
				return result;
			}
		} 
		

		// if there are any characters in the line that aren't one
		// of the A-Za-z0-9+/= chars, then the line goes to the intro text.

		char dest[] = line.toCharArray();
		
		// the string should have an even multiple of 4 characters
		n = dest.length;
		// A length that is not a multiple of four cannot be a full base64 line, so the whole line
		// goes to the intro text and nothing is written.
		if ((n % 4) != 0) {
			if (line != null && line.length() > 0) {
				introText.append(line).append("\n");
			} 
			return 0;
		}
		
		// ignore trailing equals
		i = n;
		while ((i > 0) && (dest[i-1] == '='))
			i--; 
		n = i;
		
		// For "TWE=", one '=' is stripped, so n=3 and the array holds 2 bytes. T=19, W=22 and E=4
		// give x=(19<<2)|(22>>>4)=77 and y=(6<<4)|(4>>>2)=97. Since j then equals 2, z is dropped.
		byte[] ba = new byte[n * 3 / 4];
		
		j = 0;
		
		for (i = 0; i < n;) {
			
			c0 = dest[i++];
			c1 = dest[i++];
			// Missing characters after stripped padding are read as 'A', which maps to 0 and adds
			// no bits to the kept bytes.
			c2 = (i < n) ? dest[i++] : 'A';
			c3 = (i < n) ? dest[i++] : 'A';
			
			
			// Rejecting codes above 127 keeps the map128 lookups below inside the table.
			if (c0 > 127 ||
				c1 > 127 ||
				c2 > 127 ||
				c3 > 127) {
				log.warn("Illegal character in Base64 encoded data (a). " + line); 

				if (line != null && line.length() > 0) {
					introText.append(line).append("\n");
				} 

				return 0;
			}
			
			b0 = map128[c0];
			b1 = map128[c1];
			b2 = map128[c2];
			b3 = map128[c3];

			// Bytes reach dest2 only after the loop, so a bad character in any group leaves the
			// buffer untouched for the whole line.
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				log.warn("Illegal character in Base64 encoded data (b). " + line); 
			
				if (line != null && line.length() > 0) {
					introText.append(line).append("\n");
				} 
			
				return 0;
			}

			x = (b0 << 2) | (b1 >>> 4);
			y = ((b1 & 0xf) << 4) | (b2 >>> 2);
			z = ((b2 & 3) << 6) | b3;
			
			ba[j++] = (byte) x;
			if (j < ba.length) {
				ba[j++] = (byte) y;
			}
			if (j < ba.length) {
				ba[j++] = (byte) z;
			}
			
		}
		
		// done, all the bytes are processed.
		
		// transfer it to the destination buffer.
		dest2.put(ba);
		
		return 0;

	}

	
	/**
	 * Gives no size estimate.
	 */
	public int getEstimatedSize() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.valtanix.browser.codec.Decoder#getIntroText()
	 */
	public String getIntroText() {
	    return introText.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.valtanix.browser.codec.Decoder#getDecodedFilename()
	 */
	public String getDecodedFilename() {
		return foundFileName;
	}
	
	/**
	 * Does nothing, so the found filename and the intro text carry over from one part to the next.
	 */
	public void resetForNewPart() {
	}
}
