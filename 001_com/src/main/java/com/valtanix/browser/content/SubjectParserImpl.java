/*
 * Parses a post subject into fields: reply or not, a quoted or bare file name with extension, the
 * last bracketed part count n/m, and a file count ('n/m' or 'n of m') found left of that part
 * count. parseSubject runs these steps in order and stores each result in instance fields, which
 * the accessors read. getContentDescription builds a display name from those fields and caches it.
 * The two identifier methods hash that name, with author or sender and counts, through one static
 * hash. A field keeps its earlier value unless a later match overwrites it.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.BinaryFile;
import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.common.hash.FNVHash;
import com.valtanix.common.hash.Hash;
import com.valtanix.common.util.EnumUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SubjectParserImpl implements SubjectParser
{
    private static Logger log = Logger.getLogger(SubjectParserImpl.class);
    /**
     * Static, so every instance shares it; both identifier hash methods use it.
     */
    final static Hash hash = new FNVHash();
    private static final String REPLY_STRING = "RE:";
    /**
     * Each bracket class takes a square or a round bracket, and the two sides need not pair, so
     * '[3/7)' is accepted.
     */
    private static final String OPEN_BRACKET_STRING = "[\\[\\(]";
    private static final String CLOSE_BRACKET_STRING = "[\\]\\)]";
    private static final String MULTIPART_STRING = "(\\d+)/(\\d+)";
    // very permissive for now, needs work w/ end of file name
    // need to confirm at some point that we get end of repeatable data due to lazy quantifier
    private static final String TEXT_MULTIFILE_STRING = "(?:File)*\\s*?(?:" + OPEN_BRACKET_STRING + ")*(\\d+)\\s*?of\\s*?(\\d+)(?:" + CLOSE_BRACKET_STRING + ")*";
    // basically any letter preceeded by a period or a <whitespace><quote><char> and followed by in 2 formats, optional </quote><whitespace> or exclamation
    // first portion matches up to, not including last character in extension
    // in some cases don't have filename, too many false positives to not have extension
    private static final String FILE_NAME_REGEX = "([^/\\\\\\*:\\|]*)";    
    /**
     * The extension is a dot and three or more word characters, so '.gz' never qualifies. The name
     * before it is any run free of slash, backslash, asterisk, colon and pipe, so it may take in
     * spaces, dots and quotes.
     */
    private static final String FILE_EXTENSION_REGEX = "\\.(\\w{3,})";

    private static final Pattern REPLY_PATTERN = Pattern.compile("^" + REPLY_STRING + ".*", Pattern.CASE_INSENSITIVE);
    /**
     * The greedy first group makes the last bracketed n/m win: 'set [01/10] "a.rar" (3/7)' gives
     * pre-text 'set [01/10] "a.rar" ' and part 3 of 7.
     */
    private static final Pattern MULTIPART_PATTERN = Pattern.compile("(.*)" + OPEN_BRACKET_STRING + MULTIPART_STRING + CLOSE_BRACKET_STRING + "(.*?)$");
    /**
     * It needs no brackets, and the lazy first group takes the first n/m, so '[1/5] - x' gives
     * pre-text '[' and file 1 of 5.
     */
    private static final Pattern BRACKETED_MULTIFILE_PATTERN = Pattern.compile("(.*?)" + MULTIPART_STRING + "(.*)");
    /**
     * Tried only when no n/m exists. 'of' is case-sensitive and the spaces around it are optional:
     * 'My set File 2 of 9 x' gives 'My set ', 2, 9, ' x'.
     */
    private static final Pattern TEXT_MULTIFILE_PATTERN = Pattern.compile("(.*?)" + TEXT_MULTIFILE_STRING + "(.*)");
    /**
     * The greedy first group picks the last quoted name, and the backreference makes the same
     * quote close it. 'x - "show.part01.rar" yEnc' gives 'x - ', the quote, 'show.part01.rar',
     * 'show.part01', 'rar' and ' yEnc'.
     */
    private static final Pattern FILENAME_IN_QUOTES_PATTERN = Pattern.compile("(.*)([\"'])(" + FILE_NAME_REGEX + FILE_EXTENSION_REGEX + ")\\2(.*)");
    /**
     * The empty group 2 keeps groups 3 to 6 numbered as in the quoted pattern, so parseFilename
     * reads either matcher with the same group numbers.
     */
    private static final Pattern FILENAME_NO_QUOTES_PATTERN = Pattern.compile("(.*?)()(" + FILE_NAME_REGEX + FILE_EXTENSION_REGEX + ")(.*?)");
    private static final Pattern CLEANUP_PATTERN = Pattern.compile(".*?(\\w.*\\w).*?");
    private static final Pattern FILENAME_CLEANUP_PATTERN = Pattern.compile("(.*\\])?([^0-9a-zA-Z]*)(.*)");

    // classification
    private boolean binary = false;
    private boolean reply = false;

    // multipart
    private String preMultipartText;
    /**
     * These stay 1 of 1 when no bracketed n/m is found; fileNumber and totalFiles follow the same
     * rule.
     */
    private int partNumber = 1;
    private int totalParts = 1;
    private String postMultipartText;

    // multifile
    private boolean multifile;
    private String preMultifileText;
    private int fileNumber = 1;
    private int totalFiles = 1;
    private String postMultifileText;

    // filename
    private String preFilenameText;
    /**
     * Holds the trimmed group 3 of the file-name match, or the whole subject for a reply.
     * getContentDescription and getFileIdentifierString read it raw; getFullFileName cleans it.
     */
    private String fullFileName;
    private String fileName;
    private String fileExtension;
    private FileType fileType;
    private String postFilenameText;

    // meta
    private String originalSubject;
    /**
     * Cache for getContentDescription. Once set, it is returned as is, even after another
     * parseSubject call.
     */
    String contentDescription;

    /**
     * Given a subject line, parses subject for data and populates this parser with
     * the parsed data.
     */
    public void parseSubject(String subject)
    {
        originalSubject = subject;
        // The subject counts as binary until it proves to be a reply or no file name is found.
        binary = true;

        // classification
        if (parseReply(subject))
        {
            // is this best done using File.isAbsolute instead?
            binary = false;
            reply = true;
            // A reply keeps its whole subject as both file names, so getContentDescription starts
            // from the full subject.
            fullFileName = subject;
            fileName = subject;
        }

        // need to confirm these assumptions
        if (binary
                && parseFilename(subject))
        {

            // multipart
            if (parseMultipart(subject))
            {
                // The file count is then sought only left of the last bracketed n/m, so the part
                // count is never read again as a file count.
                subject = preMultipartText;
            }

            // multifile
            parseMultifile(subject);
        }
        else
        {
            // Reached both for a reply and for a subject with no usable file name.
            binary = false;
        }
    }

    /*===================================================  inner logic  =====================================================*/

    protected boolean parseReply(String subject)
    {
        return REPLY_PATTERN.matcher(subject).matches();
    }

    protected boolean parseMultipart(String subject)
    {
        Matcher m = MULTIPART_PATTERN.matcher(subject);

        boolean b = m.matches();

        if (b)
        {
            preMultipartText = m.group(1);
            // A digit run beyond int range makes parseInt throw NumberFormatException out of
            // parseSubject. preMultipartText has already been overwritten by then.
            partNumber = Integer.parseInt(m.group(2));
            totalParts = Integer.parseInt(m.group(3));
            postMultipartText = m.group(4);
        }

        return b;
    }


    protected boolean parseMultifile(String subject)
    {
        Matcher m = BRACKETED_MULTIFILE_PATTERN.matcher(subject);

        boolean b = m.matches();

        if (!b)
        {
            // 'TEXT' is logged before the text pattern is tried, whether it matches or not.
            log.debug("TEXT - " + subject);
            m = TEXT_MULTIFILE_PATTERN.matcher(subject);
            b = m.matches();
        }
        else
        {
            log.debug("BRACKETED - " + subject);
        }

        if (b)
        {
            multifile = true;
            preMultifileText = m.group(1);
            fileNumber = Integer.parseInt(m.group(2));
            totalFiles = Integer.parseInt(m.group(3));
            postMultifileText = m.group(4);
        }

        return b;
    }

    protected boolean parseFilename(String subject)
    {
        // A quoted name is accepted without checking its extension; only the bare-name fallback
        // calls validateExtension.
        Matcher m = FILENAME_IN_QUOTES_PATTERN.matcher(subject);

        boolean b = m.matches();

        if (!b)
        {
            // iterate over all regex matches
            m = FILENAME_NO_QUOTES_PATTERN.matcher(subject);
            boolean extensionValid = false;
            b = m.matches();
            while (!extensionValid && b)
            {
            	extensionValid = validateExtension(m.group(5));
                if (!extensionValid)
                {
                    // try the next match, ending before the rejected extension
                    m.region(0, m.end(4));
                    // Ending the region before the rejected dot makes matches() find the previous
                    // one. For 'Some.Show.avi.site.com', 'com' is rejected first. 'site' is kept
                    // only if FileType knows it; otherwise 'avi' is accepted with name
                    // 'Some.Show'. The region shrinks on each pass, so the loop ends.
                    b = m.matches();
                }
            }
            // regionEnd falls short of the subject only after a rejected candidate, so a subject
            // with no dotted extension at all is dropped without a warning.
            if (!extensionValid && m.regionEnd() < subject.length())
            {
                log.warn("No valid extension found: " + originalSubject);
            }

            b = extensionValid;
        }

        if (b)
        {
            preFilenameText = m.group(1);

            fullFileName = m.group(3).trim();
            fileName = m.group(4).trim();
            fileExtension = m.group(5);

            // After narrowing, group 6 ends at the region, so '.site.com' in the example above is
            // not part of postFilenameText.
            postFilenameText = m.group(6);
        }

        return b;
    }


	/**
	 * Accepts three-letter extensions other than com, net and org, or any known extension.
	 * @param sutExtension
	 * @return
	 */
	public boolean validateExtension(String sutExtension)
	{
        // A three-letter extension passes unless it is com, net or org in any case; any other,
        // those three included, passes only if FileType.isKnownExtension accepts it. So 'nfo'
        // passes, while 'COM' and 'jpeg' depend on FileType.
        return (sutExtension.length() == 3 && !(sutExtension.equalsIgnoreCase("com") || sutExtension.equalsIgnoreCase("net") || sutExtension.equalsIgnoreCase("org")) 
        		|| FileType.isKnownExtension(sutExtension));
	}

	/*===================================================  accessors  =====================================================*/

    public boolean isBinary()
    {
        return binary;
    }

    public void setBinary(boolean binary)
    {
        this.binary = binary;
    }

    public boolean isReply()
    {
        return reply;
    }

    public void setReply(boolean reply)
    {
        this.reply = reply;
    }

    public int getPartNumber()
    {
        return partNumber;
    }

    public void setPartNumber(int partNumber)
    {
        this.partNumber = partNumber;
    }

    public int getTotalParts()
    {
        return totalParts;
    }

    public void setTotalParts(int totalParts)
    {
        this.totalParts = totalParts;
    }

    public int getFileNumber()
    {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber)
    {
        this.fileNumber = fileNumber;
    }

    public int getTotalFiles()
    {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles)
    {
        this.totalFiles = totalFiles;
    }

    /**
     * If a filename was located, returns the name without the extension.
     *
     * @return the filename, if available.
     */
    public String getFileName()
    {
        return this.cleanFilename(fileName);
    }

    protected String cleanFilename(String in)
    {
        String tmp = in;
        // Null is returned unchanged. The pattern drops everything up to the last ']' and then any
        // leading non-alphanumerics: '[abc] - movie.avi' becomes 'movie.avi', and 'a[1]b.avi'
        // becomes 'b.avi'.
        if (in != null)
        {
            Matcher fm = FILENAME_CLEANUP_PATTERN.matcher(in);
            if (fm.matches())
            {
                tmp = fm.group(3);
                log.debug("cleanFilename goes to " + tmp);
            }
            else
            {
                log.debug("cleanFilename left at " + in);
            }
        }

        return tmp;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    public String getSubject()
    {
        return originalSubject;
    }

    /**
     * This currently contains the filename and file extension, as well as incidental non-alphanumeric
     * characters.
     *
     */
    public String getFullFileName()
    {
        return fullFileName == null ? null : cleanFilename(fullFileName);
    }

    public void setFullFileName(String fullFileName)
    {
        this.fullFileName = fullFileName;
    }

    public boolean isMultifile()
    {
        return multifile;
    }

    public String getPreMultifileText()
    {
        return preMultifileText;
    }

    public String getPreFileNameText()
    {
        return preFilenameText;
    }

    public String getPreMultipartText()
    {
        return preMultipartText;
    }

    /**
     * Returns an almost file-system safe content description.  Although not
     * intentionally inserted, some "safe" characters are included that could affect
     * file system reads, ie parentheses/brackets.
     *
     * @return content description suitable for inclusion in the NZB or
     * as a filesystem safe String, or null.
     */
    public String getContentDescription()
    {
        // Built once. A multifile subject uses the cleaned text before its file count. Any other
        // uses the cleaned text before the file name, a space if that text is non-empty, and the
        // raw full file name.
        if (null == contentDescription)
        {
            StringBuilder retval = new StringBuilder();

            if (isMultifile())
            {
                String multiFileDescription = cleanup(getPreMultifileText());
                if (multiFileDescription.length() > 0)
                {
                    retval.append(multiFileDescription);
                }
                else
                {
                    // For '[1/5] - "show.part01.rar" (3/7)' the multifile pre-text is '[', which
                    // cleanup turns into an empty string. So the cleaned file name 'show.part01'
                    // is used after FileType.getExtentionlessFileName.
                    retval.append(FileType.getExtentionlessFileName(getFileName()));
                }
            }
            else
            {
                retval.append(cleanup(getPreFileNameText()));
                if (retval.length() != 0)
                {
                    retval.append(" ");
                }
                retval.append(fullFileName);
            }

            contentDescription = retval.toString();

            // would be better if at any point we actually had FM versions of these, instead moving in opposite direction apparently
            FileType ft = FileType.of(contentDescription);
            // When FileType.of puts the finished description among RAR, PAR2, NFO or SPLIT, its
            // extension is stripped too.
            if (EnumUtils.anyMatch(ft, FileType.RAR, FileType.PAR2, FileType.NFO, FileType.SPLIT))
            {
                contentDescription = FileType.getExtentionlessFileName(contentDescription);
            }
        }

        return contentDescription;
    }

    // maybe these should be in the enumfiletype class instead
    // complex par2 file patterns
    public static final Pattern parFilePattern = Pattern.compile("\\.[Vv][Oo][Ll]\\d+\\+\\d+\\.[Pp][Aa][Rr]2|\\.[Pp][Aa][Rr]2");
    /**
     * parFilePattern matches '.vol<N>+<M>.par2' or a plain '.par2' in any case. This pattern
     * matches '.part<N>' in any case, and rarPattern only a lowercase '.rar'.
     */
    public static final Pattern partXXFilePattern = Pattern.compile("\\.[pP][aA][rR][tT]\\d+");
    public static final Pattern rarPattern = Pattern.compile("\\.rar");

    String getContentIdentifierString(BinaryFile bf)
    {
        String subjectWithoutAuthor = getContentDescription();
        String subjectWithoutPar2 = null;
        Matcher mf = parFilePattern.matcher(subjectWithoutAuthor);
        if (mf.find())
        {
            log.error("HEY -- THIS DOES HAPPEN TELL jdoe7!!!");
            subjectWithoutPar2 = subjectWithoutAuthor.replaceAll(parFilePattern.pattern(), "");
        }
        else
        {
            subjectWithoutPar2 = subjectWithoutAuthor;
        }
        // Every '.part<N>' marker is removed before the author is appended, so 'show.part01' and
        // 'show.part02' both reduce to 'show' plus the author.
        String subjectWithoutPart = subjectWithoutPar2.replaceAll(partXXFilePattern.pattern(), "");
        String str = subjectWithoutPart + bf.getAuthor();
        return str;
    }

    public Long getContentIdentifierHash(BinaryFile bf)
    {
        return hash.hash(getContentIdentifierString(bf));
    }

    String getFileIdentifierString(BinaryPart bp)
    {
        String subjectWithoutAuthor = getContentDescription();
        // The part number is left out, so every part of one file gives the same string. Sender,
        // file number, counts and the raw full name tell files apart; the values are appended
        // without separators.
        String str = subjectWithoutAuthor + bp.getFrom() + totalFiles + fileNumber + fullFileName + totalParts;
        return str;
    }

    public Long getFileIdentifierHash(BinaryPart bp)
    {
        return hash.hash(getFileIdentifierString(bp));
    }

    private String cleanup(String in)
    {
        if (in == null)
        {
            return "";
        }

        String tmp = "";

        // Keeps the span from the first to the last word character, so ' - My Set [' gives 'My
        // Set'. Null, or text with fewer than two word characters such as '-a-', gives an empty
        // string.
        Matcher m = CLEANUP_PATTERN.matcher(in);
        if (m.matches())
        {
            tmp = m.group(1);
        }

        return tmp;
    }


    /**
     * Provide a full list of entries for debugging.
     *
     * @return tostring
     */
    @Override
    public String toString()
    {
        // contentDescription shows null here until getContentDescription has run once.
        final StringBuilder sb = new StringBuilder();
        sb.append("SubjectParserImpl");
        sb.append("{binary=").append(binary);
        sb.append(", reply=").append(reply);
        sb.append(", preMultipartText='").append(preMultipartText).append('\'');
        sb.append(", partNumber=").append(partNumber);
        sb.append(", totalParts=").append(totalParts);
        sb.append(", postMultipartText='").append(postMultipartText).append('\'');
        sb.append(", multifile=").append(multifile);
        sb.append(", preMultifileText='").append(preMultifileText).append('\'');
        sb.append(", fileNumber=").append(fileNumber);
        sb.append(", totalFiles=").append(totalFiles);
        sb.append(", postMultifileText='").append(postMultifileText).append('\'');
        sb.append(", preFilenameText='").append(preFilenameText).append('\'');
        sb.append(", fullFileName='").append(fullFileName).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", fileExtension='").append(fileExtension).append('\'');
        sb.append(", fileType=").append(fileType);
        sb.append(", postFilenameText='").append(postFilenameText).append('\'');
        sb.append(", originalSubject='").append(originalSubject).append('\'');
        sb.append(", contentDescription='").append(contentDescription).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
