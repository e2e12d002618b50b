package com.valtanix.browser.codec;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * State machine: the decoder stays in init until a "begin " line, decodes lines after it, and
 * stops at a line starting with "end".
 */
public class UUDecoder implements Decoder {

	// logging.
	private static final Logger log = Logger.getLogger(UUDecoder.class);
	private String foundFileName = null ;
	private static final String BEGIN = "begin ";  // the space in this string is not a typo.
	private static final String END = "end";

	// a private enumerated type.
	private enum DecoderStatus {init, begin_found, part_found, decoding, end, error };
	
	private DecoderStatus status;
	
	protected StringBuilder introText = new StringBuilder ();
	
	public UUDecoder () {
		
		status = DecoderStatus.init;

	}

	/**
	 * Reads keepCount + 1 characters and writes keepCount bytes: 4 characters give 3 bytes, 3 give
	 * 2, and 2 give 1.
	 */
	void decodeBlock (String sourceBlock, ByteBuffer destinationBuffer, final int keepCount) {
		
		// each group of four characters holds three bytes of six bits each;
		// keepCount tells how many bytes of the group are written.

		int[] group = new int[keepCount + 1];
		
		for (int index = 0; index <= keepCount; index ++ ) {
			
			// The masks below use only the low six bits, so this equals (c - 32) & 63. For
			// example, 'M' (77) gives 45 and '`' (96) gives 0.
			group[index] = (sourceBlock.charAt(index) ^ 0x20) ;
			
		}
		
		// A full buffer throws here. The error is logged, the rest of the group is lost, and
		// decoding continues with the next call.
		try {
			destinationBuffer.put((byte)(((group[0] << 2) & 0xfc) | ((group[1] >> 4) & 3)));
			
			if (keepCount >= 2) {
				destinationBuffer.put((byte)(((group[1] << 4) & 0xf0) | ((group[2] >> 2) & 0xf)));		
			}
			
			if (keepCount >= 3) {
				destinationBuffer.put((byte)(((group[2] << 6) & 0xc0) | (group[3] & 0x3f)));			
			}
		} catch (Exception x) {
			  log.error("",x);
		}
		
	}	
	
	public boolean readBodyLine (final String line, ByteBuffer destinationBuffer) {
		
		// An uuencoded line starts with the length of data on that line,
		//  encoded as a single character with an offset of ASCII space:
		//      the space character represents 0 bytes of data,
		//       'M' represents 45 bytes, and so on.
		
		int line_length =  (line.charAt(0) & 077) ^ 0x20  ;  // 077 = 63 decimal
		
		// 'M' (77) & 63 = 13, and 13 ^ 32 = 45. Both ' ' and '`' give 0.
		if (line_length == 0) {
			log.debug("got a 0-length line; could be an EOF.");
		}

		int bytesDecodedOnThisLine = 0;
		int block_number = 1;

		// Full groups are decoded while both the declared count and the characters present allow.
		// For example, 'M' with 60 data characters gives 15 groups.
		while (bytesDecodedOnThisLine + 3 <= line_length &&
			   block_number + 4 <= line.length()) {

			decodeBlock(line.substring(block_number,block_number + 4), destinationBuffer, 3);		
			bytesDecodedOnThisLine   += 3; // In decodeBlock()
			block_number  += 4;
		}


		// At most one short tail follows. For example, a count of 5 gives one 3-byte group and
		// then one 2-byte group read from 3 characters.
		if (bytesDecodedOnThisLine + 2 <= line_length &&
			block_number   + 3 <= line.length()) {

			decodeBlock(line.substring(block_number,block_number + 3), destinationBuffer, 2);		
			bytesDecodedOnThisLine   += 2; // In decodeBlock()
			block_number  += 3;
		}


		if (bytesDecodedOnThisLine + 1 <= line_length &&
			block_number   + 2 <= line.length()) {

			decodeBlock(line.substring(block_number,block_number + 2), destinationBuffer, 1);		
			bytesDecodedOnThisLine   += 1; // In decodeBlock()
			block_number  += 2;
		}

		// Always returns true, so decodeLine never ends decoding through this result.
		return true;
		
	}

	/* (non-Javadoc)
	 * @see com.valtanix.browser.codec.Decoder#decodeLine(java.lang.String, java.nio.ByteBuffer)
	 */
	public int decodeLine (final String currentLine, ByteBuffer decodedRawFileBuffer) {
		
		// Only an empty string is skipped; a line of spaces goes on to the checks below.
		if (currentLine.length() == 0) {
			// skipping blank line
			return 0;
		}
		
		if (status == DecoderStatus.init) {
			
			
			// looking for the start of the stuff...
			if (currentLine.startsWith(BEGIN)) {
				// For "begin 644 a.bin", the name starts after the 6-character prefix plus 3 mode
				// digits, which gives a.bin after trimming.
				status = DecoderStatus.begin_found;
				log.debug("found a file begin.  Attempting to parse out a filename: " + currentLine);
				
				// skip "begin " and the three digit file mode
				foundFileName = currentLine.substring(BEGIN.length() + 3).trim() ;
				
				if (foundFileName != null && foundFileName.length() > 0) {

					log.debug("fileName = " + foundFileName);  
					
				} else {
					log.warn("Failed to find something LIKE a filename in the correct spot for uudecode.");
					foundFileName = null;
				}
				
			} else if (currentLine != null & currentLine.length() > 1) {
				// Lines longer than one character seen before "begin " are kept as intro text.
				introText.append(currentLine).append("\n");
			}
			
		}
	
		// Checked only after a "begin " line has been found. Once the state is end it
		// never changes again. This check runs before decoding, so the end line itself is not
		// decoded.
		if (status != DecoderStatus.init && currentLine.startsWith(END)) {
			status = DecoderStatus.end;	
			log.debug("found a file end: " + currentLine);
		}
			
		if (status == DecoderStatus.decoding) {

			if ( ! readBodyLine(currentLine,decodedRawFileBuffer ) ) {
				status = DecoderStatus.end;
			}
	    }
		
		// we'll put the transition here so that the start line has the opportunity
		// to be skipped before we start reading body lines.
		if (status == DecoderStatus.begin_found) {
			status = DecoderStatus.decoding;			
		}

		return 0;
	}
	
	/**
	 * This method will return the initial bufferSize that the DecoderService will 
	 * allocate to hold the decoded file.  It is not guaranteed to be correct.
	 * This decoder gives no estimate.
	 *
	 * @return int-value of the  estimated initial buffer size.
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
		
		return foundFileName ;
	}

	/**
	 * Because status is kept, an instance that has reached end decodes nothing more. The intro
	 * text is kept as well.
	 */
	public void resetForNewPart() {
		
		// the status is left as it is;
		// just reset the found filename
		foundFileName = null;
	}

}
