/*
 * Adapts an Element to the FileDownloadFile interface. The id, author, original file name,
 * expected part count and message ids come from the element. A display name, decoded file path,
 * error text and extra text by ContentType are held on this object. getParts builds
 * NodeFileDownloadPart objects from the message ids on first use and keeps them. decodedFileExists
 * either confirms a recorded path or finds the file by its scrubbed name and records it, which
 * getDecodedFile then returns.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.binary.FileType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class NodeFileDownloadFile implements FileDownloadFile {
    private static final Logger log = Logger.getLogger(NodeFileDownloadFile.class);

    /**
     * Source of id, author, original file name, expected article count and message ids; never
     * replaced after construction.
     */
    private final Element element;
    /**
     * Built on the first getParts call and reused after that, so later changes to the element's
     * message ids are not picked up.
     */
    private List<FileDownloadPart> fileDownloadParts = null;
    /**
     * Null until it is set or until decodedFileExists finds the file; hasDecodedFile and
     * getDecodedFile both key off it.
     */
    private String decodedFilePath = null;

    private String name;
    /**
     * ConcurrentHashMap rejects null values, so setExtraContent removes the key for null text
     * instead of storing it.
     */
    private Map<ContentType, String> extraContentMap = new ConcurrentHashMap<ContentType, String>();
    private String error;

    public NodeFileDownloadFile(final Element element) {
        this.element = element;
        // Starts as the element's name but setName can change it; getFilename still returns the
        // element's name.
        this.name = element.getName();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getAuthor() {
        return element.getNode().getPoster();
    }

    public String getFilename() {
        return element.getName();
    }

    public String getDecodedFilePath() {
        return decodedFilePath;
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
     * A recorded path wins and directoryPath is then ignored; otherwise the scrubbed name is
     * looked up in directoryPath, and a hit is stored as an absolute path so later calls skip the
     * directory.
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

    public String getScrubbedFilename() {
        // HTML entities are decoded first, so 'Tom &amp; Jerry?.avi' becomes 'Tom & Jerry?.avi',
        // and PHASE_1 then gives 'Tom & Jerry.avi'; 'a/b:c' ends as 'a_b_c'. A blank name skips
        // both patterns.
        String scrubbed = StringEscapeUtils.unescapeHtml(name);
        if (StringUtils.isNotBlank(scrubbed)) {
            Matcher m = PHASE_1.matcher(scrubbed);
            scrubbed = m.replaceAll("");
            m = PHASE_2.matcher(scrubbed);
            scrubbed = m.replaceAll("_");
        }
        return scrubbed;
    }

    public long getBytes() {
        return 0;
    }

    public FileType getType() {
        // Recomputed on each call from the scrubbed name, so it follows setName.
        return FileType.of(new File(getScrubbedFilename()));
    }

    public Long getId() {
        return element.getId();
    }

    public int getExpectedParts() {
        // The narrowing cast to int keeps only the low 32 bits of the long.
        return (int) element.getNumberOfExpectedArticles().longValue();
    }

    public List<? extends FileDownloadPart> getParts() {
        if (fileDownloadParts == null) {
            fileDownloadParts = new LinkedList<FileDownloadPart>();
            // Each map entry becomes one part: the key is the part number and the value is the
            // message id, all tagged with this element's id.
            for (Map.Entry<Integer,String> entry : element.getMessageIds().entrySet()) {
                fileDownloadParts.add(new NodeFileDownloadPart(element.getId(), entry.getKey(), entry.getValue()));
            }
        }
        return fileDownloadParts;
    }

    public String getExtraContent(ContentType contentType) {
        return this.extraContentMap.get(contentType);
    }

    public boolean hasExtraContent(ContentType contentType) {
        return this.extraContentMap.containsKey(contentType);
    }

    public void setExtraContent(ContentType contentType, String text) {
        if (text == null) {
            this.extraContentMap.remove(contentType);
        } else {
            extraContentMap.put(contentType, text);
        }
        if (log.isDebugEnabled()) {
            log.debug("Extra Content " + contentType.name() + "(" + (text == null ? -1 : text.length()) + "): '" + text + "'");
        }
    }

    public Map<ContentType, String> getExtraContentMap() {
        // Read-only view that reflects later setExtraContent calls rather than a snapshot.
        return Collections.unmodifiableMap(extraContentMap);
    }

    public File saveExtraContent(ContentType contentType) {
        File tempFile = null;
        String extraContent = extraContentMap.get(contentType);
        if (extraContent != null) {
            File tempDir = new File(CoreServicesProviderImpl.get().getUserConfigurationService().getPrimary()
                    .getCacheDirPath());
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // Named by file id and the type's persistent value: id 42 with value 3 gives
            // '42-3.txt'. A later save for the same pair overwrites it.
            tempFile = new File(tempDir, String.format("%d-%d.txt", getId(), contentType.getPersistentValue()));
            BufferedWriter bw = null;
            try {
                // FileWriter uses the platform default charset. A write failure is only logged and
                // the File is still returned, so a non-null result does not prove the text is on
                // disk; null comes only when no text is held for the type.
                bw = new BufferedWriter(new FileWriter(tempFile));
                bw.write(extraContent);
                bw.close();
            } catch (IOException ioe) {
                log.error("Failed writing extra content text", ioe);
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return tempFile;
    }

    private static final Pattern PAR2_VOLUME_PATTERN = Pattern.compile("[Vv][Oo][Ll]\\d+\\+\\d+\\.");

    public int getPar2SliceCount() {
        int sliceCount = 0;
        // 'set.vol07+08.par2' matches 'vol07+08.', and the digits between '+' and '.' give 8. No
        // match leaves 0, and a number too large for int is caught and also leaves 0.
        Matcher m = PAR2_VOLUME_PATTERN.matcher(name);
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

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NodeFileDownloadFile");
        sb.append("{element=").append(element);
        sb.append(", decodedFilePath='").append(decodedFilePath).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", error='").append(error).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
