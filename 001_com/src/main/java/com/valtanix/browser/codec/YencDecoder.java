package com.valtanix.browser.codec;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * A simple yEnc decoder.  It decodes one file (or file part) at a time, line by line, and knows nothing about
 * assembling subjects or dates.  Use a new object for each file part, or call "resetForNewPart".
 * 
 * Lines before the "=ybegin" line are collected as intro text.  Once the begin line (and the optional "=ypart"
 * line) has been seen, every line is decoded until the "=yend" line is reached.
 */
public class YencDecoder implements Decoder {

    private static final Logger log = Logger.getLogger(YencDecoder.class);
	private String foundFileName = null;
	    
	
    /**
     * PART_BEGIN and FILE_SIZE are applied with find(); a value of ten or more digits would not
     * fit an int, so it is not matched and the default stays.
     */
    private static final Pattern PART_BEGIN = Pattern.compile("begin=(\\d{1,9}) ");
    private static final Pattern PART_CRC32 = Pattern.compile(".*pcrc32=([a-fA-F0-9]+).*?");
    private static final Pattern FILE_SIZE = Pattern.compile("size=(\\d{1,9}) ");
    private static final String NAME_EQUALS="name=";
    
    private static final String Y_BEGIN = "=ybegin";
    private static final String Y_PART = "=ypart";
    private static final String Y_END = "=yend";


    private enum DecoderStatus {
        init, begin_found, part_found, decoding, end, error
    }

    private DecoderStatus status = DecoderStatus.init;


    /**
     * Offset returned for the next data line; starts at 1 and is reset to 1 by resetForNewPart.
     */
    private int filePartOffset = 1;
    private int totalBytesDecoded = 0;
    private int estimatedSize = 0;
    private Long crc32;
    private final CRC32 dataCrc32;
    /**
     * Fixed at compile time, so dataCrc32 is always null here and no checksum is computed.
     */
    private static final boolean doCrc = false;
    private final StringBuilder introText = new StringBuilder();



    public YencDecoder() {

        // if true, we enable CRC32 checking.
        if (doCrc) {

            this.dataCrc32 = new CRC32();

        } else {

            this.dataCrc32 = null;

        }

    }



    /**
     * Returns 0 for intro, =ybegin, =ypart and =yend lines, and -1 once the end has been reached.
     * For a data line it returns the offset its bytes start at. Each char yields at most one byte,
     * so the buffer needs room for rawLine.length() bytes.
     */
    public int decodeLine(String rawLine, ByteBuffer buffer) {


        switch (status) {

            case init:

				// Only a line starting with =ybegin leaves init. Other lines longer than one
				// character become intro text; shorter ones are dropped.
				if (rawLine.startsWith(Y_BEGIN)) {

					log.debug("Found yenc begin line: " + rawLine);

					decodeBeginLine(rawLine);

					status = DecoderStatus.begin_found;

					// Let's see if this is the file name...
					if (rawLine.contains(NAME_EQUALS)){
						
						log.debug("Attempting to parse a file name from the begin line");
						// The name is everything after the first "name=" up to the end of the
						// line, spaces included. For example, "=ybegin size=500 name=a b.bin"
						// gives "a b.bin".
						foundFileName = rawLine.substring(rawLine.indexOf(NAME_EQUALS)+NAME_EQUALS.length());
						
					}
					
					log.debug("yEnc foundFileName=" + foundFileName);
					
				} else if (rawLine != null & rawLine.length() > 1){

					// Add this to our "intro text".
					introText.append(rawLine).append("\n");

				}

                return 0;

            case begin_found:

                // the =ypart line is optional for non-multipart files.
                if (rawLine.startsWith(Y_PART)) {

                    decodePartLine(rawLine);
                    status = DecoderStatus.part_found;

                    return 0;

                }
                // No break: without a =ypart line, this line is already data.
            case part_found:

                // This line is data too, so decoding starts with it rather than the next line.
                status = DecoderStatus.decoding;
                break;


            case decoding:

                // After =yend every call returns -1 until resetForNewPart.
                if (rawLine.startsWith(Y_END)) {
                    status = DecoderStatus.end;

                    decodeEndLine(rawLine);
                    checkCrc32();

                    return 0;
                }

                break;


            default:

                // end or error: nothing more to decode.
                return -1;

        }


        // Decode each character of the line.  A "=" escapes the character after it.


        // decoded: bytes we did decode.
        int decoded = 0;

        final int len = rawLine.length();

        int i;


        for (i = 0; i < len; i++) {

            char ch = rawLine.charAt(i);

            // Is our (now current) character escaped?
            if ('=' == ch) {

                // An escape character at the very end of the line is ignored.
                if (i + 1 < len) {

                    // Skip the '=' and decode the next char with the escape offset. For example,
                    // "=J" is 74 - 106 = -32, wrapped to 224.
                    ch = rawLine.charAt(++i);
                    buffer.put(decodeSpecialCharacter(ch));

                    ++decoded;
                }

            } else {

                buffer.put(decodeCharacter(ch));

                ++decoded;

            }

        }

        // Return the offset at which this line's data starts, then advance past it.
        int currentPartialOffset = this.filePartOffset;

        // For example, at offset 1 a 128-byte line returns 1 and the next line returns 129.
        this.filePartOffset += (decoded);
        totalBytesDecoded += decoded;

        return currentPartialOffset;

    }

    public int getEstimatedSize() {
        return estimatedSize;
    }




    /**
     * Decodes a single character by offsetting. This may wrap around!
     */
    private byte decodeCharacter(final int c) {
        // For example, 'a' (97) gives 55, and ' ' (32) gives -10, wrapped to 246.
        int c2 = c - 42;
        return (byte) (c2 < 0 ? c2 + 256 : c2);
    }



    /**
     * Decodes a 'special' escaped character by offsetting it.
     */
    private byte decodeSpecialCharacter(final int c) {
        int c2 = c - 106;
        return (byte) (c2 < 0 ? c2 + 256 : c2);
    }

	/**
	 * Reads the estimated file size from the =ybegin line.
	 */
    private void decodeBeginLine(final String rawLine) {
        
		Matcher foundNameMatcher = FILE_SIZE.matcher(rawLine);
        if (foundNameMatcher.find()) {

            String decodedName = foundNameMatcher.group(1);

            log.debug("File size estimate: " + decodedName);

            if (null != decodedName && !decodedName.equals("")) {

                // Stored as size minus one, so size=500 gives 499. Without a match it stays 0.
                estimatedSize = Integer.parseInt(decodedName) - 1;

            }
        }

    }



    /**
     * Called when we find a =ypart line; reads the part's begin offset.
     */
    private void decodePartLine(final String rawLine) {

    	Matcher foundNameMatcher = PART_BEGIN.matcher(rawLine);
        if (foundNameMatcher.find()) {

            String decodedName =  foundNameMatcher.group(1);

            log.debug("Captured part begin: " + decodedName);

            if (null != decodedName && !decodedName.equals("")) {

                // The next data line starts at begin minus one, so begin=1001 makes it return
                // 1000.
                filePartOffset = Integer.parseInt(decodedName) - 1;

            }
        }

    }



    private void decodeEndLine(final String line) {

    	// TODO: Right now we don't do anything with yend.

	}



    /**
     * TODO: CRC32 checking is not implemented.
     */
    private void checkCrc32() {
    	
    }



    /**
     * this prepares our object to decode a new file part.  Making a new object is preferred.
     */
    public void resetForNewPart() {

        // foundFileName and introText are not cleared, so they carry over into the next part.
        status = DecoderStatus.init;
        filePartOffset = 1;
        totalBytesDecoded = 0;
        estimatedSize = 0;

    }




    /**
     * The text found before the =ybegin line.
     */
    public String getIntroText() {
        return introText.toString();
    }


	
	/**
     * This returns the file name given on the =ybegin line, or null if none was found.
     */
	public String getDecodedFilename(){
		
		return foundFileName;
		
	}

	
}
