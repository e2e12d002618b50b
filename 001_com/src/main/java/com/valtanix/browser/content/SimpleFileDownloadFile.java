/*
 * Standalone FileDownloadFile that keeps its data in fields. The fields are filled through setters
 * and addPart, or copied from another FileDownloadFile by the protected constructor. Parts are
 * SimpleFileDownloadPart objects whose byte counts add to the file total as they are added.
 * Decoded-path lookup, name scrubbing, extra text and volume slice counting follow the same rules
 * as the element-backed file, but extra text is never written to disk here.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.FileType;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SimpleFileDownloadFile implements FileDownloadFile {
    private static final Logger log = Logger.getLogger(SimpleFileDownloadFile.class);

    private static AtomicLong nextId = new AtomicLong(1L);
    /**
     * Taken from this class's own counter at construction; when copying, it does not reuse the
     * source file's id.
     */
    private final long id = nextId.getAndIncrement();

    // Private Fields
    private FileType type;
    private String author;
    private List<SimpleFileDownloadPart> parts = new LinkedList<SimpleFileDownloadPart>();
    /**
     * Running total kept by addPart; the copy constructor takes the source's total instead.
     */
    private long bytes = 0L;
    private int expectedParts;
    private String filename;
    private String decodedFilePath;

    private Map<ContentType, String> extraContentMap = new ConcurrentHashMap<ContentType, String>();
    private String error;

    public SimpleFileDownloadFile() {
    }

    public String getName() {
        return filename;
    }

    public long getBytes() {
        return bytes;
    }

    public FileType getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public int getExpectedParts() {
        return expectedParts;
    }

    public List<? extends FileDownloadPart> getParts() {
        return parts;
    }

    public boolean hasDecodedFile() {
        return this.decodedFilePath != null;
    }

    public void setDecodedFilePath(final String decodedFilePath) {
        this.decodedFilePath = decodedFilePath;
    }

    public File getDecodedFile() {
        return decodedFilePath == null ? null : new File(decodedFilePath);
    }

    /**
     * A recorded path takes priority and directoryPath is ignored; on success the absolute path is
     * stored, so hasDecodedFile turns true.
     */
    @Override
    public boolean decodedFileExists(final String directoryPath) {
        log.debug("decodedFileExists? path=" + directoryPath);
        final File file;
        if (getDecodedFilePath() != null) {
            file = new File(getDecodedFilePath());
        } else {
            file = new File(directoryPath, getScrubbedFilename());
        }
        boolean exists = file.exists();
        if (exists) {
            setDecodedFilePath(file.getAbsolutePath());
        }
        log.debug("decodedFileExists = " + exists);
        return exists;
    }

    // Characters dropped from file names, then path separators replaced with '_'
    private static final Pattern PHASE_1 = Pattern.compile("[\"\\?\\*<>\\\\\\|]");
    private static final Pattern PHASE_2 = Pattern.compile("[:/]");

    @Override
    public String getScrubbedFilename() {
        // A null filename stays null. Otherwise 'x:y/z?.bin' loses '?' and gets '_' for ':' and
        // '/', giving 'x_y_z.bin'.
        String scrubbed = StringEscapeUtils.unescapeHtml(filename);
        if (StringUtils.isNotBlank(scrubbed)) {
            Matcher m = PHASE_1.matcher(scrubbed);
            scrubbed = m.replaceAll("");
            m = PHASE_2.matcher(scrubbed);
            scrubbed = m.replaceAll("_");
        }
        return scrubbed;
    }

    public void setName(String filename) {
        this.filename = filename;
    }

    public String getExtraContent(ContentType contentType) {
        return this.extraContentMap.get(contentType);
    }

    public boolean hasExtraContent(ContentType contentType) {
        return this.extraContentMap.containsKey(contentType);
    }

    public void setExtraContent(ContentType contentType, String text) {
        // Null text removes the entry because ConcurrentHashMap cannot hold null values.
        if (text == null) {
            this.extraContentMap.remove(contentType);
        } else {
            extraContentMap.put(contentType, text);
        }
        if (log.isDebugEnabled()) {
            log.debug("Extra Content " + contentType.name() + "(" + (text == null ? -1 : text.length()) + "): '" + text + "'");
        }
    }

    public File saveExtraContent(ContentType contentType) {
        // Always returns null; held text is only noted in the log.
        if (hasExtraContent(contentType)) {
            log.info("We are not saving the attachedText on SimpleFileDownloadFile objects");
        }
        return null;
    }

    private static final Pattern PAR2_VOLUME_PATTERN = Pattern.compile("[Vv][Oo][Ll]\\d+\\+\\d+\\.");

    public int getPar2SliceCount() {
        int sliceCount = 0;
        // 'data.VOL03+04.par2' gives 4. No marker gives 0, and an out-of-range number is
        // swallowed, which leaves 0.
        Matcher m = PAR2_VOLUME_PATTERN.matcher(filename);
        if (m.find()) {
            String s = m.group();
            if (s != null && s.length() > 0) {
                try {
                    sliceCount = Integer.parseInt(s.substring(s.indexOf('+') + 1, s.indexOf('.')));
                } catch (NumberFormatException nfe) {
                }
            } else {
                sliceCount = -1;
            }
        }
        return sliceCount;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void addPart(SimpleFileDownloadPart dlpart) {
        // The part's bytes are added before it is listed. The list keeps insertion order with no
        // sorting or duplicate check.
        this.bytes += dlpart.getBytes();
        parts.add(dlpart);
    }


    public void setExpectedParts(int expectedParts) {
        this.expectedParts = expectedParts;
    }

    public String getFilename() {
        return filename;
    }

    public String getDecodedFilePath() {
        return decodedFilePath;
    }

    public Map<ContentType, String> getExtraContentMap() {
        return Collections.unmodifiableMap(extraContentMap);
    }

    /**
     * The id field initializer has run before this body, so each copied part is tied to the new
     * file's id rather than the source's.
     */
    protected SimpleFileDownloadFile(FileDownloadFile dlf) {
        type = dlf.getType();
        author = dlf.getAuthor();
        bytes = dlf.getBytes();
        expectedParts = dlf.getExpectedParts();
        // Copies the entries at construction; later changes to the source are not seen.
        extraContentMap.putAll(dlf.getExtraContentMap());
        filename = dlf.getFilename();
        decodedFilePath = dlf.getDecodedFilePath();
        for (FileDownloadPart dlp : dlf.getParts()) {
            parts.add(new SimpleFileDownloadPart(id, dlp));
        }
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SimpleFileDownloadFile");
        sb.append("{type=").append(type);
        sb.append(", author='").append(author).append('\'');
        sb.append(", bytes=").append(bytes);
        sb.append(", expectedParts=").append(expectedParts);
        sb.append(", filename='").append(filename).append('\'');
        sb.append(", error='").append(error).append('\'');
        sb.append(", decodedFilePath='").append(decodedFilePath).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
