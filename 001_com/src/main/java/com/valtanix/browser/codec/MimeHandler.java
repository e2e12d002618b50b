package com.valtanix.browser.codec;

import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.browser.content.binary.FileDecoder;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.content.text.MessageAttachment;
import com.valtanix.nntp.model.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class handles the MIME/multi-part processing for a message body,
 *   and returns a message for the database,
 *   with text/prose stripped out as the body,
 *   and all other parts as attachment pieces (in DB or file)
 */
public class MimeHandler {
    //Logging
    private static final Logger log = Logger.getLogger(MimeHandler.class);

    private final String downloadDir;
    public static final String MimeHeaderStringKey = "Content-Type";
    public static final String MimeHeaderStringValue = "multipart/mixed";
    public static final String MimeHeaderStringBoundaryValue = "boundary=";

    public static final String MimeIntroString = "This is a multi-part message in MIME format.";
    public static final String MimeIntroString1 = "This is a multipart message in MIME format.";
    public static final String MimeIntroString2 = "--boundary";
    public static final String MimeIntroString3 = "--nextPart";
    public static final String MimeIntroString4 = "--Sig";

    public static final String MimePartSeparator1 = "----";
    public static final String MimePartSeparator2 = "------=_NextPart";

    public static final String MimePartSeparator3 = "--boundary";

    public static final String MimePartSeparator4 = "--nextPart";
    public static final String MimePartSeparator5 = "--Sig";
    public static final String MimePartSeparator6 = "--HW";

    public static final String MimeSectionPattern1a = "--";         // Prefix of a message boundary line
    public static final String MimeSectionPattern1b = "_message_boundary";  // Suffix of a message boundary line


	
	public MimeHandler(String downloadDir) {
		this.downloadDir = downloadDir;
	}

    /**
     * Scans body lines and stops at the first intro sentence or separator prefix. Header values
     * are not consulted here.
     */
    public static boolean testForMime(Article article) {
        //Rules appear to be:
        //  If you find "This is a multi-part message in MIME format." at the top of the body, this is mime,
        //      which is ignored by most clients anyway, so lots of people don't put it.
        //  If you find one of any of a list of pattern separators, then process as mime.
        boolean foundMime = false;
        
        Iterator bodyLineIterator = article.getBody().getLines().iterator();
        while(!foundMime && bodyLineIterator.hasNext()) {
        	String line = (String) bodyLineIterator.next();

            //check for the multipart line
            if ( StringUtils.startsWithIgnoreCase(line, MimeIntroString) ||
                    StringUtils.startsWithIgnoreCase(line, MimeIntroString1) ||
                    line.startsWith(MimeIntroString2) ||
                    line.startsWith(MimeIntroString3) ||
                    line.startsWith(MimeIntroString4) ||
                    (line.startsWith(MimeSectionPattern1a) && line.contains(MimeSectionPattern1b))
                    ) {
                foundMime = true;
            }
        }
        return foundMime;
    }

    /**
     * The headers are checked first: any key equal to Content-Type, ignoring case, whose value
     * contains multipart/mixed. Only if none matches is the body scanned.
     */
    public static boolean testForMime(Message message) {
    	/*
    	 	First check for the  MimeHeaderStringKey, value 'multipart/mixed'

    	 	If we don't find the highest level value, then
    	 	Rules appear to be:
	    	 	If you find "This is a multi-part message in MIME format." at the top of the body, this is mime,
	                which is ignored by most clients anyway, so lots of people don't put it.
	    	    If you find one of any of a list of pattern separators, then process as mime.
    	 */
        boolean foundMime = false;

        if(message.getHeaders() != null) {
	        Iterator headersIterator = message.getHeaders().keySet().iterator();
	        while (headersIterator.hasNext()) {
	        	String currentHeaderKeyString = (String) headersIterator.next();
	        	if(currentHeaderKeyString.equalsIgnoreCase(MimeHeaderStringKey)) {
	        		if(StringUtils.containsIgnoreCase((String) message.getHeaders().get(currentHeaderKeyString), MimeHeaderStringValue)) {
	        			foundMime = true;
	        		}
	        	}	        	
	        }
        }
        
        if(foundMime) {
        	return foundMime;
        }
        
        String body = message.getBody();
        // Splits on "\n" only. StringTokenizer drops empty lines, and any trailing "\r" stays on
        // the token, which does not affect the prefix checks.
        StringTokenizer stringtokenizer = new StringTokenizer(body,"\n");
        
        while(!foundMime && stringtokenizer.hasMoreElements()) {
        	Object o = stringtokenizer.nextToken();
        	String line = (String) o;
        	
            //check for the multipart line
            if ( StringUtils.startsWithIgnoreCase(line, MimeIntroString) ||
                    StringUtils.startsWithIgnoreCase(line, MimeIntroString1) ||
                    line.startsWith(MimeIntroString2) ||
                    line.startsWith(MimeIntroString3) ||
                    line.startsWith(MimeIntroString4) ||
                    (line.startsWith(MimeSectionPattern1a) && line.contains(MimeSectionPattern1b))
                    ) {
                foundMime = true;
            }
        }
        return foundMime;
    }

    /**
     * a class to hold the back-end templates for attachment handling
     */
    private static class MimeMessagePart {
        public MimeMessagePart() {
            setEncodingType(EncodingType.undefined);
            this.partBody = "";
            this.partBodyLines = new ArrayList<String>();
        }

        private String partBody;
        public String getPartBody() {
            return partBody;
        }
        public void setPartBody(String partBody) {
            this.partBody = partBody;
        }

        private final List<String> partBodyLines;
        public List<String> getPartBodyLines() {
            return partBodyLines;
        }
        public void addPartBodyLine(String line) {
            partBodyLines.add(line);
        }

        private EncodingType encodingType;
        public EncodingType getEncodingType() {
            return encodingType;
        }
        public void setEncodingType(EncodingType encodingType) {
            this.encodingType = encodingType;
        }


        private String partName;
        public String getPartName() {
            return partName;
        }
        public void setPartName(String partName) {
            this.partName = partName;
        }
    }

    //Make an enum here to hold the types of encodings
    private enum EncodingType { base64, sevenbit, iso_8859_1_text, iso_8859_1_html, iso_8859_1, undefined }

    /**
     * convert a series of lines from the message to a list of parts, of which each part
     *    consists of lines separated by separator_strings.
     *    Text parts become the new body of the message, the other parts become
     *    its attachments; base64 parts are decoded into the download directory.
     * @param message the message under consideration
     * @return the same message with its body and attachments replaced.
     */

    public Message processMessage(Message message) {

        String contentTransferEncoding = "Content-Transfer-Encoding:";
        /*
         * find the parts by checking for a starting pattern
         */
        List<MimeMessagePart> messageParts = new ArrayList<MimeMessagePart>();
        MimeMessagePart m = null;
        StringBuilder proseAndBody = new StringBuilder();
        // Header state lasts until the first line that is not recognised as a header line.
        int state = 1;  // 1-reading header for new part, 0-reading body of new part

        String errorString = "This is a multi-part message in MIME format.";
        String errorString1 = "This is a multipart message in MIME format.";

        // While this stays null, parts are split only on the fixed separator prefixes.
        String boundary = null;

        /*
         * this parse algorithm is essentially a line-by-line reader
         *   in which each line header that signals a new part
         *   is searched for and if found:
         *     a new part is made, the previous part is added containing
         *     all the encoding style head lines in the new part's header.
         */

        if(message.getHeaders() != null) {
	        Iterator headersIterator = message.getHeaders().keySet().iterator();
	        while (headersIterator.hasNext()) {
	        	String currentHeaderKeyString = (String) headersIterator.next();
	        	if(currentHeaderKeyString.equalsIgnoreCase(MimeHeaderStringKey)) {
	        		String headerKeyWithValue = (String) message.getHeaders().get(currentHeaderKeyString);
	        		log.debug("header key for attachment: " + headerKeyWithValue);
		        	if(StringUtils.containsIgnoreCase(headerKeyWithValue, MimeHeaderStringBoundaryValue)) {
		        		// Takes everything after "boundary=" and removes the quotes. For example,
		        		// multipart/mixed; boundary="abc" gives abc. Any parameters that follow
		        		// stay in the value.
		        		boundary = headerKeyWithValue.substring(headerKeyWithValue.toLowerCase().indexOf(MimeHeaderStringBoundaryValue) + MimeHeaderStringBoundaryValue.length())
		        				.replaceAll("\"", "");
		        	}

	        	}
	        }
        }

        // Empty lines are kept as tokens. Lines may end in "\r\n" or in "\n".
        for (String l : Arrays.asList(message.getBody().split("\r?\n", -1))) {

            //The intro string is only logged.
            if (StringUtils.startsWithIgnoreCase(l, errorString)
                    || StringUtils.startsWithIgnoreCase(l, errorString1)) {
                // Intro sentences are dropped and never reach any part.
                log.debug("This is a multi-part MIME message detected.");
            } else {

                /*
                 * first thing to do is to check for a separator and if we find any,
                 *  save the previously found part to an array, and start a new part.
                 */
                
                if(l.trim().length() == 0) {
                	// Skipping blank line
                } else 
                if(				
                (boundary != null && l.contains(boundary)) 					// use the 'boundary' header value to find a mime break
                || (l.startsWith(MimePartSeparator1) && !StringUtils.containsIgnoreCase(l, "PGP")) 
                || l.startsWith(MimePartSeparator2)
                || l.startsWith(MimePartSeparator3)
                || l.startsWith(MimePartSeparator4)
                || l.startsWith(MimePartSeparator5)
                || l.startsWith(MimePartSeparator6)
                || (l.startsWith(MimeSectionPattern1a) && l.contains(MimeSectionPattern1b))
                ) {
                    // The boundary may appear anywhere in the line, so a closing "--abc--" also
                    // starts a new, empty part. Lines starting with "----" that contain PGP are
                    // not treated as breaks.
                    log.debug("found Mime Part Separator; " + l);
                    if (m != null) {

                        //add what we have found up until now to the list of messageparts
                        if (proseAndBody.toString() != null) {
                            // The part body is every body line, each preceded by "\n".
                            m.setPartBody(proseAndBody.toString());
                        }
                        messageParts.add(m);
                        log.debug("just added to partlist: " + m.getPartName()
                                + ", " + m.getPartBody().length());
                    }
                    //new part, new header-section to read
                    m = new MimeMessagePart();
                    // A separator always starts a fresh part, in header state, with an empty body.
                    proseAndBody = new StringBuilder();
                    state = 1;
                } else {
                    //we keep adding header content to this mime part until a body line is hit,
                    //  in which case we set the state to 0 and keep the body lines.

                    if (m == null) {
                        m = new MimeMessagePart();
                    }
                	if (state == 1 && StringUtils.startsWithIgnoreCase(l, contentTransferEncoding)) {
                        // The prefix and the value are compared ignoring case. Any other value
                        // leaves the encoding type unchanged.
                        String tempString = l.substring(contentTransferEncoding.length()).trim();
                        if (tempString.trim().equalsIgnoreCase("base64")) {
                            m.setEncodingType(EncodingType.base64);
                        }
                        if (tempString.trim().equalsIgnoreCase("7bit")) {
                            m.setEncodingType(EncodingType.sevenbit);
                        }
                    } else
                        //get the partname in the header (note this may not match any in the body)
                        if (state == 1 && (l.trim().startsWith("name") || l.trim().startsWith("filename"))) {
                        // The name is the text between the first and last quote and must be at
                        // least one character long. For example, name="a.gif" gives a.gif, while
                        // name="" leaves the name unchanged.
                        if (l.lastIndexOf("\"") > l.indexOf("\"") + 1) {
                            m.setPartName(l.substring(l.indexOf("\"") + 1,
                                    l.lastIndexOf("\"")));
                            log.debug("set partname from quoted name via name or filename line: " + m.getPartName());
                        }
                    } else if(state == 1 && StringUtils.startsWithIgnoreCase(l.trim(),"Content-Type: text/plain;")) {
                    	//Content-Type: text/plain;
                        m.setEncodingType(EncodingType.iso_8859_1_text);

                    } else if (state == 1 && StringUtils.startsWithIgnoreCase(l.trim(),"Content-Type: text/html;")) {
                          //  Content-Type: text/html;
                        m.setEncodingType(EncodingType.iso_8859_1_html);

                    } else if (state == 1 && StringUtils.startsWithIgnoreCase(l.trim(),"Content-Type:")) {

                        //Content-Type: image/gif; name=992075_021683_000001.gif

                        /*
                         * rules:
                         *  check for "name=" in the content-type line
                         */

                        if(l.contains("name=")) {
	                        //check for quotes again
	                        if (l.lastIndexOf("\"") > l.indexOf("\"") + 1) {
	                            m.setPartName(l.substring(l.indexOf("\"") + 1,
	                                    l.lastIndexOf("\"")));
	                            log.debug("set name from content-type name with quotes " + m.getPartName());
	                            // Colons are removed only from quoted names.
	                            m.setPartName(m.getPartName().replaceAll(":", ""));

	                            //check for anything else
	                        } else {
	                            //find the length of the name if it is unquoted
	                            if (l.lastIndexOf("name=") > 0) {
	                                // An unquoted name is the rest of the line after the last
	                                // "name=". For example, "Content-Type: image/gif;
	                                // name=992075_021683_000001.gif" gives
	                                // 992075_021683_000001.gif.
	                                m.setPartName(l.substring(l.lastIndexOf("name=") + "name=".length()));
	                                log.debug("set name from content-type name without quotes " + m.getPartName());
	                            }
	                        }
                        }

                    } else {


                        /*
                         * We'll ignore the following:
                         * Content-
                         * format=
                         * boundary=
                         * charset=
                         * reply-type=
                         */
                        if (state == 1 && (l.startsWith("Content")
                                || l.trim().startsWith("format=")
                                || l.trim().startsWith("boundary=")
                                || l.trim().startsWith("charset=")
                                || l.trim().startsWith("reply-type="))) {
                            log.debug("ignore line " + l);
                        } else {
                            //switch to body part
                            state = 0;
                            //add prose and body temporarily
                            proseAndBody.append("\n").append(l);
                            //On the chance that we have some prose and no mimepart yet,
                            //  make a new one, as just prose
                            if (m == null) {
                                // Prose that arrives before any separator gets a part of undefined
                                // encoding, so, having no name, it later becomes body text rather
                                // than an attachment.
                                m = new MimeMessagePart();
                            }
                            //add the body line to the bodypartlines
                            m.addPartBodyLine(l);
                        }
                    }
                } //end of content-transfer line test


            } //end of "this is.." test

        } //end of line while loop

        //add the last part, if applicable.
        if (proseAndBody.length() > 0 ) {
        	// The last part is kept whether or not it has a name, so trailing text after the
        	// final separator, or a body with no separator at all, is kept as well.
        	if (m != null ) {
        		if(m.getPartName() != null || !m.getPartBodyLines().isEmpty()) {
	        		m.setPartBody(proseAndBody.toString());
		            messageParts.add(m);
        		}
        	}
        }

        log.debug("\nMessage part count: " + messageParts.size());


        /*
         * now go through the parts and process them.
         */

        List<MessageAttachment> attachmentList = new ArrayList<MessageAttachment>();
        MessageAttachment att = null;
        StringBuilder b = new StringBuilder();

        // 7bit, text/plain and unnamed parts of undefined encoding are joined into the new body.
        // Every other part, including html, becomes an attachment.
        for (MimeMessagePart tempMimeMessagePart : messageParts) {
            log.debug(tempMimeMessagePart.getPartName() + " " + tempMimeMessagePart.getEncodingType() + " " + tempMimeMessagePart.getPartBody().length());

            //If this is 7bit or plain text it's prose from the sender, and its part of the body of the received message.
            if (tempMimeMessagePart.getEncodingType() == EncodingType.sevenbit
                    || tempMimeMessagePart.getEncodingType() == EncodingType.iso_8859_1_text
                    || (tempMimeMessagePart.getEncodingType() == EncodingType.undefined && tempMimeMessagePart.getPartName() == null)) {
                b.append(tempMimeMessagePart.getPartBody());
            } else {
                att = new MessageAttachment();
                //base64 parts are decoded into the download directory.
                if (tempMimeMessagePart.getEncodingType() == EncodingType.base64) {
                    // The decoded file is named from the scrubbed part name, with "noname" used
                    // when the part has none.
                    FileDecoder fileDecoder = new FileDecoder(null, downloadDir, null, null);
                    try {
                    	if(tempMimeMessagePart.getPartName() == null) {
                    		tempMimeMessagePart.setPartName("noname");
                    	}
                        // The decoder is built without header handling because the part's header
                        // lines were already consumed above. Only the body lines are passed.
                        fileDecoder.decodeAttachment(BinaryFile.getScrubbedFilename(tempMimeMessagePart.getPartName()),
                                                     tempMimeMessagePart.getPartBodyLines(),
                                                     DecoderFactory.getDecoder(DecoderFactory.DecoderType.BASE64));
                    } catch (Exception e) {
                        // On a decoding failure the attachment is not listed and its text stays in the body.
                        log.error("Could not decode attachment: " + tempMimeMessagePart.getPartName(), e);
                        b.append(tempMimeMessagePart.getPartBody());
                        continue;
                    }
                }
                //some clients/gateways make it base64, but don't have a name.
                att.setName(tempMimeMessagePart.getPartName());

                if (tempMimeMessagePart.getPartName() != null) {
                    // Points to the same scrubbed name inside downloadDir that decodeAttachment
                    // received. For parts that are not base64, no file is written here.
                    att.setAttachmentFileLocation(new File(downloadDir, BinaryFile.getScrubbedFilename(tempMimeMessagePart.getPartName())).getAbsolutePath());
                }
                //only add attachments that have a non-empty body
                if(tempMimeMessagePart.getPartBody().trim().replaceAll("\n", "").length() > 0) {
                	attachmentList.add(att);
                }
            }

        } //end of processing messageparts


        log.debug("attachmentlist size:" + attachmentList);

        //now put the message content back together.
        message.setAttachments(attachmentList);
        // The body is replaced even when there are no text parts, in which case it becomes an
        // empty string.
        message.setBody(b.toString());

        return message;
    }

}
