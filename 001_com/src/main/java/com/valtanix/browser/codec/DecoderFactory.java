/*
 * Chooses a decoding scheme by looking for a marker at the start of article lines, and builds the
 * matching Decoder. A base64 header line selects header-aware base64, "=ybegin" selects yEnc and
 * "begin " selects uuencode. The detection methods return a DecoderType, and getDecoder turns that
 * type into a new decoder instance.
 */
package com.valtanix.browser.codec;

import com.valtanix.browser.content.FileDownloadPart;
import com.valtanix.nntp.model.Article;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class DecoderFactory {

	// logging.
	private static final Logger log = Logger.getLogger(DecoderFactory.class);
	
	/**
	 * The detection methods never return BASE64; callers get it only by passing it to getDecoder
	 * directly.
	 */
	public static enum DecoderType {YENC, UU, BASE64, BASE64WITH_HEADERS, UNKNOWN};
	
	
	public static DecoderType getDecoderTypeForArticleSet (final Set<Article> articles) {
		
		// the first thing we need to do is 
		// find the first line of the first article
		// that has more than one character on it.
		//
		Iterator line_iterator = null;
		String line = "";
		
		// Only the first article from the set's iterator is read, and an empty set makes next()
		// throw NoSuchElementException.
		line_iterator = articles.iterator().next().getBody().iterator();
		
		// If every line has at most one character, the last line read is the one classified.
		while (line_iterator.hasNext() && line.length() <= 1) {
			line = (String) line_iterator.next();
		}
		
		// we should now have a line to work with.
		
		return getDecoderTypeForArticleLine(line);
	}
	
	
	public static DecoderType getDecoderTypeForBinaryPart (final FileDownloadPart part) {
		// just like getDecoderTypeForArticleSet, but keeps looking
		// until a line identifies the decoder.
		
		DecoderType decoderType = DecoderType.UNKNOWN;
		String line = "";
		
		Iterator line_iterator = part.getArticleBody().iterator();
		
		// Stops at the first line that matches a marker, so a marker deep in the body is still
		// found.
		while (line_iterator.hasNext() && decoderType == DecoderType.UNKNOWN) {
			line = (String) line_iterator.next();

			decoderType = getDecoderTypeForArticleLine(line);
		}
		
		if (decoderType == DecoderType.UNKNOWN){
			log.warn("DecoderFactory couldn't find the appropriate decoder.");
		}
		
		return decoderType;
	}
	
	public static DecoderType getDecoderTypeForArticleLine (final String line) {
		DecoderType os = DecoderType.UNKNOWN;

		if(line != null) {
			log.debug("string : " + line);
		}
		
		if (StringUtils.startsWithIgnoreCase(line,"Content-Transfer-Encoding: base64")) {
			os = DecoderType.BASE64WITH_HEADERS;
		} else if (line.startsWith("=ybegin")) {
			os = DecoderType.YENC;
		} else if (line.startsWith("begin ")) {
			os = DecoderType.UU;
		}
		
		return os;	
	}
		
	/**
	 * For UNKNOWN the result is null.
	 */
	public static Decoder getDecoder(DecoderType type) {
		Decoder decoder = null;
		
		if (type == DecoderType.YENC) {
			decoder = new YencDecoder();
		} 
		
		if (type == DecoderType.UU) {
			decoder = new UUDecoder();
		}
		
	    if (type == DecoderType.BASE64) {
	        decoder = new Base64Decoder(false);
	    }
		
	    if (type == DecoderType.BASE64WITH_HEADERS) {
	        decoder = new Base64Decoder(true);
	    }
		
		return decoder;
	}
}
