package com.valtanix.browser.codec;

import java.nio.ByteBuffer;

/**
 * <p>Interface for decoders.<br>
 * 
 * <p><u>Description:</u><br>
 * The decoder base interface.
 * <br>
 *
 */
public interface Decoder {

	/**
	 * Decodes one line into the buffer. Base64Decoder returns negative values for skipped header
	 * lines.
	 */
	public int decodeLine(String currentLine, final ByteBuffer decodedRawFileBuffer);

	public void resetForNewPart();
	
	public int getEstimatedSize();

	public String getIntroText();
	
	public String getDecodedFilename();

}
