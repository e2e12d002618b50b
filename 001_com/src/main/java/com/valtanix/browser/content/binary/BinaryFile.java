/*
 * Models one file assembled from posted parts. It keeps the list of BinaryPart objects with a
 * running byte total, a BitSet of the part numbers received, and where the decoded result lives on
 * disk. Callers add parts through addPart or setParts, mark arrivals in foundParts, and ask
 * isComplete whether every expected part number is present. Filenames from posts are scrubbed of
 * characters that file systems reject before they become paths, and decodedFileExists stores the
 * resolved path once the file is found. Identity for equals and hashCode rests only on id and the
 * anonymous flag, so setAnonymous or setId changes a file's hash.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class BinaryFile
    implements Iterable<BinaryPart>, Cloneable, FileDownloadFile {
  private static final Logger log = Logger.getLogger(BinaryFile.class);
  /**
   * Matches a par2 volume marker such as "vol03+04." in any letter case; the number after '+' is
   * what getPar2SliceCount returns.
   */
  private static final Pattern PAR2_VOLUME_PATTERN = Pattern.compile("[Vv][Oo][Ll]\\d+\\+\\d+\\.");
  /**
   * Characters removed outright when scrubbing a filename: double quote, ?, *, <, >, backslash and
   * |.
   */
  private static final Pattern PHASE_1 = Pattern.compile("[\"\\?\\*<>\\\\\\|]");
  /**
   * Colon and slash are not dropped but replaced with an underscore, so the pieces of the name
   * stay apart.
   */
  private static final Pattern PHASE_2 = Pattern.compile("[:/]");

  private Long id;
  private Long binaryContentId;
  private Long fileIdentifierHash;
  private String name;
  private String decodedFilePath;
  private FileType type;
  /**
   * Number of parts the file should have; isComplete checks foundParts against it.
   */
  private int expectedParts;
  /**
   * Bit n is set once part number n has arrived; hasPart reads it and the copy constructor clones
   * it.
   */
  private BitSet foundParts = new BitSet();
  /**
   * Sum of getBytes over the parts added through addPart or setParts, unless overwritten with
   * setBytes.
   */
  private long bytes;
  private String attachedText;
  private String author;
  private Date postedDate;
  private final List<BinaryPart> parts;
  private boolean anonymous = false;

    /**
     * Leaves name, author and date null, type UNKNOWN, zero expected parts and identifier hash -1.
     */
    public BinaryFile() {
        this(null, FileType.UNKNOWN, null, null, 0, -1);
    }

    public BinaryFile(final String name, final FileType type, final String author, final Date postedDate,
                final int expectedParts, final long identifierHash) {
        this.fileIdentifierHash = identifierHash;
        this.name = name;
        this.type = type;
        this.author = author;
        this.postedDate = postedDate;
        this.expectedParts = expectedParts;

        // attachedText starts empty rather than null, and the part list starts empty with bytes at
        // 0.
        this.attachedText = "";
        this.parts = new ArrayList<BinaryPart>();

    }

    /**
     * Deep copy: boxed values, strings, dates and the BitSet are duplicated, and each part is
     * copied through BinaryPart's own copy constructor, so changing the copy's parts leaves the
     * source intact. The anonymous flag starts false on the copy.
     */
    public BinaryFile(final BinaryFile toBeCopied) {
        this.id = (null == toBeCopied.id) ? null : new Long(toBeCopied.id.longValue());
        this.binaryContentId = (null == toBeCopied.binaryContentId) ? null : new Long(toBeCopied.binaryContentId.longValue());
        this.fileIdentifierHash = (null == toBeCopied.fileIdentifierHash) ? null : new Long(toBeCopied.fileIdentifierHash.longValue());
        this.name = (null == toBeCopied.name) ? null : new String(toBeCopied.name);
        this.decodedFilePath = (null == toBeCopied.decodedFilePath) ? null : new String(toBeCopied.decodedFilePath);
        this.foundParts = (null == toBeCopied.foundParts) ? null : (BitSet ) toBeCopied.foundParts.clone();
        this.attachedText = (null == toBeCopied.attachedText) ? null : new String(toBeCopied.attachedText);
        this.author = (null == toBeCopied.author) ? null : new String(toBeCopied.author);
        this.postedDate = (null == toBeCopied.postedDate) ? null : new Date(toBeCopied.postedDate.getTime());
        this.parts = new ArrayList<BinaryPart>();
        for (BinaryPart binaryPart : toBeCopied.parts) {
            this.parts.add(new BinaryPart(binaryPart));
        }
        this.type = toBeCopied.type;
        this.expectedParts = toBeCopied.expectedParts;
        this.bytes = toBeCopied.bytes;
    }

  public boolean isAnonymous()
  {
    return anonymous;
  }

  /**
   * Shared by every BinaryFile in the process; it hands out anonymous ids 1, 2, 3 and so on.
   */
  private static AtomicLong anonymousID = new AtomicLong(1);

  /**
   * Synchronized, so the check and the set happen as one step per instance. Only the first call
   * draws an id, replacing any id set earlier; later calls change nothing.
   */
  public synchronized void setAnonymous()
  {
          if (!anonymous) {
              id = anonymousID.getAndIncrement();
              anonymous = true;
          }
  }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBinaryContentId() {
        return binaryContentId;
    }

    public void setBinaryContentId(Long binaryContentId) {
        this.binaryContentId = binaryContentId;
    }

    public Long getFileIdentifierHash() {
        return fileIdentifierHash;
    }

    public void setFileIdentifierHash(Long fileIdentifierHash) {
        this.fileIdentifierHash = fileIdentifierHash;
    }

    public Date getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

  public void setName(String name)
  {
     this.name = name;
  }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getExpectedParts() {
        return expectedParts;
    }

    public void setExpectedParts(int expectedParts) {
        this.expectedParts = expectedParts;
    }

    /**
     * Read-only view of the live list, so additions must go through addPart or setParts to keep
     * bytes equal to the sum of the part sizes.
     */
    public List<BinaryPart> getParts() {
        return Collections.unmodifiableList(parts);
    }

    /**
     * Refills the existing final list instead of replacing it, and recomputes bytes from zero;
     * null leaves the file with no parts and 0 bytes.
     */
    public void setParts(List<BinaryPart> parts) {
        this.parts.clear();
        this.bytes = 0;
        if (null != parts) {
            for (BinaryPart part : parts) {
                addPart(part);
            }
        }
    }

    /**
     * The part's size is added before it is appended; a null part throws NullPointerException here
     * before anything changes.
     */
    public void addPart(BinaryPart part) {
        bytes += part.getBytes();
        parts.add(part);
    }

    public BitSet getFoundParts() {
        return foundParts;
    }

    public void setFoundParts(BitSet foundParts) {
        this.foundParts = foundParts;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    /**
     * Part numbers count from 1, so bit 0 is set as filler and expectedParts + 1 bits are needed.
     * Example: expectedParts 3 with bits 1, 2 and 3 found gives bits 0-3, and 4 >= 4 means
     * complete; with only 1 and 3 found the count is 3 < 4, so not complete.
     */
    public boolean isComplete(){
        BitSet complete = new BitSet(this.expectedParts);
        complete.set(0);
        complete.or(foundParts);
        return complete.cardinality() >= this.expectedParts + 1;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public String getDecodedFilePath() {
        return decodedFilePath;
    }

    public void setDecodedFilePath(String decodedFilePath) {
        this.decodedFilePath = decodedFilePath;
    }

    /**
     * Null until a path is set, or until decodedFileExists finds the file.
     */
    public File getDecodedFile() {
        return null == decodedFilePath? null : new File(decodedFilePath);
     }

    /**
     * Joins rootPath with the scrubbed name and makes the result absolute without storing it; a
     * null name makes the File constructor throw NullPointerException.
     */
    public String calculateDecodedFilePath(String rootPath) {
        return new File(rootPath, getScrubbedFilename()).getAbsolutePath();
    }

    /**
     * HTML entities are unescaped first, so "&amp;" is scrubbed as "&". Example: a:b/"c".bin
     * becomes a_b_c.bin. Blank names are returned unscrubbed, and a null name stays null.
     */
    public String getScrubbedFilename() {
        String filename = StringEscapeUtils.unescapeHtml(name);
        if (StringUtils.isNotBlank(filename)) {
            filename = PHASE_1.matcher(filename).replaceAll("");
            filename = PHASE_2.matcher(filename).replaceAll("_");
        }

        return filename;
    }

    /**
     * Same scrubbing as the instance method, but for any string, with the result logged at debug
     * level; for example "x?y<1>.nzb" becomes "xy1.nzb".
     */
    public static String getScrubbedFilename(String bogusFileSystemName) {
        String filename = StringEscapeUtils.unescapeHtml(bogusFileSystemName);
        if (StringUtils.isNotBlank(filename)) {
            filename = PHASE_1.matcher(filename).replaceAll("");
            filename = PHASE_2.matcher(filename).replaceAll("_");
        }
        log.debug("binaryFile getScrubbedFilename is returning " + filename + " for " + bogusFileSystemName);
        return filename;
    }

    /**
     * A path set earlier takes precedence over pathToSaved; otherwise the scrubbed name is looked
     * up under pathToSaved. When the file exists its absolute path is stored, so later calls check
     * that path and ignore the argument.
     */
    public boolean decodedFileExists(String pathToSaved) {
        log.debug("decodedFileExists? path=" + pathToSaved);
        File file = null;
        int fileLength = 0;
        if (null != getDecodedFilePath()) {
            file = new File(getDecodedFilePath());
        } else {
            file = new File(pathToSaved, getScrubbedFilename());
        }
        boolean exists = file.exists();
        if (exists) {
           setDecodedFilePath(file.getAbsolutePath());
        }

        log.debug("decodedFileExists = " + exists);
        return exists;
    }

    public String getAttachedText() {
        return attachedText;
    }

    public void setAttachedText(String attachedText) {
        this.attachedText = attachedText;
    }

    /**
     * Reads the bit for the part's number in foundParts, so it reports arrivals recorded there,
     * not membership in the part list; the long number is narrowed to int for the BitSet index.
     */
    public boolean hasPart(BinaryPart part) {
        return this.getFoundParts().get((int) part.getPartNum());
    }

    /** Iterate the parts of this file */
    public Iterator<BinaryPart> iterator() {
        return parts.iterator();
    }

    /**
     * Files are equal only when the anonymous flags match and the ids are equal or both null.
     * Name, parts and sizes are ignored, so two unsaved files with null ids and the same flag
     * compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        BinaryFile that = (BinaryFile) o;

        if (anonymous != that.anonymous) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    /**
     * Built from the same two fields as equals; setId and setAnonymous change them, so a file held
     * in a hash-based collection should not be changed that way.
     */
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (anonymous ? 1 : 0);
        return result;
    }

    /**
     * Returns a deep copy through the copy constructor rather than Object.clone.
     */
    protected Object clone() throws CloneNotSupportedException {
        return new BinaryFile(this);
    }

    /**
     * determine if a file is a par2 index file (but not a volume/recovery file)
     *
     * @return true if this file is a par2 index file
     */
    public boolean isMainPar2File() {
        // A null name or type counts as not a par2 index file.
        if (null == name || null == type) {
            return false;
        }

        // Get the extension
        int period = name.lastIndexOf(".") + 1;
        if (period < 0) return false;

        String ext = name.substring(period);
        if (ext.length() < 1) return false;
        boolean isMain = false;

        // Only a PAR2-typed file qualifies, and then only if its name has no volume marker:
        // "set.par2" is an index file, "set.vol03+04.par2" is not.
        if (type == FileType.PAR2) {
            if (PAR2_VOLUME_PATTERN.matcher(name).find()) {
                isMain = false;
            } else {
                isMain = true;
            }
        }

        return isMain;
    }

    /**
     * Reads the count after '+' in the first volume marker of the name. Example:
     * "set.vol07+08.par2" matches "vol07+08.", and the text between '+' and '.' is "08", giving 8.
     * With no marker, or digits that do not parse as an int, the result is 0; name must be
     * non-null.
     */
    public int getPar2SliceCount() {
        int ret = 0;
        Matcher m = PAR2_VOLUME_PATTERN.matcher(name);
        if (m.find()) {
            String match = m.group();

            if (match != null && match.length() > 0) {
                try {
                    ret = Integer.parseInt(match.substring(match.indexOf("+") + 1, match.indexOf(".")));
                } catch (NumberFormatException numberFormatException) {
                }
            } else {
                return -1;
            }
        }
        return ret;
    }

    /**
     * Shows only id, binaryContentId and name.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BinaryFile");
        sb.append("{id=").append(id);
        sb.append(", binaryContentId=").append(binaryContentId);
            sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }



    public boolean hasAttachedText()
    {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public File saveAttachedText() {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public boolean hasDecodedFile()
    {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public String getFilename() {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public File saveExtraContent(ContentType contentType) {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public void setExtraContent(ContentType contentType, String content) {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public boolean hasExtraContent(ContentType contentType)
    {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public String getExtraContent(ContentType contentType) {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    public Map<ContentType, String> getExtraContentMap() {
        throw new IllegalStateException("BinaryFile: die die die!");
    }

    
    public void setError(String error){
    	throw new IllegalStateException("BinaryFile: die die die!");
    }

    
    public String getError(){
    	throw new IllegalStateException("BinaryFile: die die die!");
    }
    
}
