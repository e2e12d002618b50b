/*
 * Models one posted binary item as a list of BinaryFile entries, each split into BinaryPart
 * segments, with header lookup, completeness checking and NZB XML export. Headers and the primary
 * message id are fetched lazily through a DAO taken from the core services at construction, and
 * setHeaders writes back through that DAO. An instance not backed by a stored record is made
 * anonymous, and joinContent merges several contents into one such instance holding copied files
 * and parts. Events pass through one static EventSupport shared by every instance, with each
 * listener tied to the instance that registered it.
 */
package com.valtanix.browser.content.binary;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.LastProcessedContent;
import com.valtanix.browser.content.ProcessedContent;
import com.valtanix.browser.content.UsenetContent;
import com.valtanix.browser.content.binary.dao.BinaryContentDAO;
import com.valtanix.browser.content.binary.dao.spring.IncompleteBinaryContentRecordException;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSource;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class BinaryContent implements UsenetContent, EventSource, Iterable<BinaryFile>, FileDownloadContent {
    private static final Logger log = Logger.getLogger(BinaryContent.class);
    /**
     * Static, so every instance shares one listener registry, and raiseEvent on any instance goes
     * through that shared support.
     */
    private static final EventSupport eventSupport = new SimpleEventSupport();
    private Long id;
    private Long contentIdentifierHash;
    private String name;
    private ContentType type;
    private String newsgroupName;
    private String author;
    private Date postedDate;
    /**
     * Number of files the poster announced; isComplete compares the found bits against this count.
     */
    private int expectedFiles;
    /**
     * Bit n set means file n was found. Numbering starts at 1, and bit 0 is ignored by isComplete.
     */
    private BitSet foundFiles = new BitSet();
    private int junkScore;
    private long bytes;
    private String associatedText;
    private Map<String, String> headers;

    /**
     * Becomes true on the first addFile and is never reset, not even when setFiles clears the
     * list; getFiles only logs a warning while it is still false.
     */
    private volatile boolean filesAdded = false;
    /**
     * Cache for getPrimaryArticleID; null means the id is not fetched yet or the last lookup
     * failed.
     */
    private volatile String primaryMessageId = null;
    private final List<BinaryFile> files;
    private LastProcessedContent lastProcessedContent = null;
    /**
     * Looked up in the constructor, so the core services provider must be available before any
     * instance is built.
     */
    private final BinaryContentDAO dao;
    private boolean hasBeenRead;
    private boolean anonymous = false;

    public BinaryContent() {
        // Starts with the UNKNOWN type, zero expected files and no id; joinContent builds its
        // merged result from this.
        this(null, ContentType.UNKNOWN, null, null, null, 0, null);
    }

    public BinaryContent(String name, ContentType contentType, String newsgroupName, String poster, Date postedDate, int expectedFiles, Long contentIdentifierHash) {
        this.contentIdentifierHash = contentIdentifierHash;
        this.name = name;
        this.type = contentType;
        files = new ArrayList<BinaryFile>();
        this.newsgroupName = newsgroupName;
        this.author = poster;
        this.postedDate = postedDate;
        this.expectedFiles = expectedFiles;
        dao = CoreServicesProviderImpl.get().getBinaryContentDAO();
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Shared counter for anonymous ids, starting at 1; AtomicLong hands out a distinct value to
     * each call, even across threads.
     */
    private static AtomicLong anonymousID = new AtomicLong(1);
    /**
     * Format strings for the NZB XML written by toNzb; every %s receives a value that has been
     * XML-escaped.
     */
    private static final String nzbHead = "<?xml version=\"1.0\" encoding=\"iso-8859-1\" ?>\n"+
            "<!DOCTYPE nzb PUBLIC \"-//newzBin//DTD NZB 1.1//EN\" \"http://www.newzbin.com/DTD/nzb/nzb-1.1.dtd\">\n"+
            "<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n"+
            "  <head>\n"+
            "     <meta type=\"title\">%s</meta>\n"+
            "  </head>\n";
    /**
     * Arguments in order: the poster, the posting time in seconds, and the file name used as the
     * subject.
     */
    private static final String fileStart = "  <file poster=\"%s\" date=\"%d\" subject=\"%s\">\n";
    private static final String groups = "    <groups>\n" +
            "      <group>%s</group>\n" +
            "    </groups>\n";

    /**
     * Arguments in order: the part's byte count, its part number, and its message id without the
     * enclosing brackets.
     */
    private static final String segment = "      <segment bytes=\"%d\" number=\"%d\">%s</segment>\n";


    /**
     * Synchronized so two racing calls cannot both draw an id. The first call replaces any earlier
     * id with a fresh counter value, and later calls do nothing.
     */
    public synchronized void setAnonymous() {
        if(!anonymous) {
            id = anonymousID.getAndIncrement();
            anonymous = true;
        }
    }

    /**
     * Asks the DAO only while the field is null; once a map has been set, later calls return it
     * without a query.
     */
    public Map<String,String> getHeaders() {
        if(null==headers) dao.loadHeaders(this);
        return headers;
    }

    public String getHeader(String headerName) {
        // Reads through getHeaders, so headers are loaded if not yet held. The match ignores
        // case, and the first matching key wins.
        for(String key : getHeaders().keySet()) {
            if(key.equalsIgnoreCase(headerName)) {
                return headers.get(key);
            }
        }

        return null;

    }

    /**
     * Stores the map, then persists it through the DAO when one is present; setHeadersFromDAO
     * below only stores, so loading does not write the headers back.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
        if(dao!=null) {
            dao.saveHeaders(this);
        }
    }

    // used by DAO
    public void setHeadersFromDAO(Map<String,String> headers) {
        this.headers = headers;
    }

    public int getJunkScore() {
        return junkScore;
    }

    public void setJunkScore(int junkScore) {
        this.junkScore = junkScore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContentIdentifierHash() {
        return contentIdentifierHash;
    }

    public void setContentIdentifierHash(Long contentIdentifierHash) {
        this.contentIdentifierHash = contentIdentifierHash;
    }

    /**
     * Returns a read-only view of the live list, so later addFile calls show through it. The log
     * line is only a warning, and the list is returned either way.
     */
    public List<BinaryFile> getFiles() {
        if(!filesAdded) log.error("BINARYCONTENT.GETFILES CALLED WITHOUT FIRST ADDING FILES");
        return Collections.unmodifiableList(files);
    }

    /**
     * Clears the list first, then adds each element through addFile; a null argument leaves the
     * list empty, and an empty collection does not set filesAdded.
     */
    public void setFiles(Collection<BinaryFile> files) {
        this.files.clear();
        if(files!=null) for(BinaryFile binaryFile : files) {
            addFile(binaryFile);
        }
    }

    public void addFile(BinaryFile file) {
        files.add(file);
        filesAdded = true;
    }

    public String getNewsgroupName() {
        return newsgroupName;
    }

    public void setNewsgroupName(String newsgroupName) {
        this.newsgroupName = newsgroupName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String authorMessage) {
        this.author = authorMessage;
    }

    public Date getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(Date messageDate) {
        this.postedDate = messageDate;
    }

    public int getExpectedFiles() {
        return expectedFiles;
    }

    public void setExpectedFiles(int expectedFiles) {
        this.expectedFiles = expectedFiles;
    }

    public BitSet getFoundFiles() {
        return foundFiles;
    }

    public void setFoundFiles(BitSet foundFiles) {
        this.foundFiles = foundFiles;
    }

    /**
     * Returns the announced count, not the size of the files list.
     */
    public int getNumberOfFiles() {
        return expectedFiles;
    }

    /**
     * Bit 0 is always set, so the check needs bits 1..expectedFiles. Example: expectedFiles 3 with
     * found bits {1,2,3} gives {0,1,2,3}, cardinality 4 >= 4, so it is complete; found bits
     * {0,1,2} give 3, so it is not.
     */
    public boolean isComplete() {
        BitSet expected = new BitSet(expectedFiles);
        expected.set(0);
        expected.or(foundFiles);
        return expected.cardinality()>=expectedFiles+1;
    }

    /**
     * Whole minutes since the epoch of the posted time, for example 150000 ms gives 2; a null
     * posted date throws NullPointerException.
     */
    public long getContentAgeMinutes() {
        return postedDate.getTime()/60000; // convert milliseconds to minutes
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns the same field as getBytes; BinaryContentField.BYTES reads the value through this
     * method.
     */
    public long getSizeInBytes() {
        return bytes;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getAssociatedText() {
        return associatedText;
    }

    public void setAssociatedText(String associatedText) {
        this.associatedText = associatedText;
    }

    /**
     * All three event methods go through the static support shared by every instance.
     */
    public void raiseEvent(Event event) {
        eventSupport.raiseEvent(event);
    }

    public void registerListener(EventListener listener) {
        eventSupport.registerListener(listener, this);
    }

    public void unregisterListener(EventListener listener) {
        eventSupport.unregisterListener(listener, this);
    }

    /**
     * Raises a BinaryContentDownloadedEvent with this instance as its source.
     */
    public void downloadCompleted() {
      raiseBinaryContentDownloadCompletedEvent();
    }


    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    @Deprecated
    private void raiseBinaryContentDownloadCompletedEvent() {
      raiseEvent(new BinaryContentDownloadedEvent(this));
    }

    public String getBody() {
        return getAssociatedText();
    }

    /**
     * With an empty cache the DAO is asked. On an incomplete-record exception it logs and returns
     * null, and the next call asks again; a successful result is cached in the volatile field.
     */
    public String getPrimaryArticleID() {
        try {
            if(primaryMessageId==null)
             primaryMessageId = dao.getPrimaryMessageIdForBinaryContent(this);
        } catch(IncompleteBinaryContentRecordException e) {
            log.debug("IncompleteBinaryContentRecordException on " + id);
        }

        return primaryMessageId;
    }


    /**
     * Iterates the backing list directly, without the read-only wrapper or the warning in
     * getFiles.
     */
    public Iterator<BinaryFile> iterator() {
        return files.iterator();
    }

    /**
     * Returns null for a null or empty collection. Name, newsgroup, text, junk score, date, type
     * and author come from the first element only, while bytes and expected files are summed over
     * all elements. Files are copied with the BinaryFile copy constructor.
     */
    public static BinaryContent joinContent(Collection<BinaryContent> binaryContents) {
        BinaryContent joined = null;
        if(binaryContents!=null) {
            Iterator<BinaryContent> i = binaryContents.iterator();
            if(i.hasNext()) {
                joined = new BinaryContent();
                joined.setAnonymous();
                BinaryContent primary = i.next();
                joined.setName(primary.getName());
                joined.setNewsgroupName(primary.getNewsgroupName());
                joined.setAssociatedText(primary.getAssociatedText());
                joined.setJunkScore(primary.getJunkScore());
                joined.setPostedDate(primary.getPostedDate());
                joined.setType(primary.getType());
                joined.setAuthor(primary.getAuthor());
                joined.setBytes(primary.getBytes());
                joined.setExpectedFiles(primary.getNumberOfFiles());
                joined.setFiles(new ArrayList<BinaryFile>());
                BitSet foundFiles = new BitSet();
                // The counter runs across all contents, so each copied file gets its own bit in
                // iteration order: two files in the first content and three in the second set bits
                // 1 to 5.
                int i1 = 1;
                for(BinaryFile file : primary) {
                    foundFiles.set(i1++);
                    joined.addFile(new BinaryFile(file));
                }

                while(i.hasNext()) {
                    BinaryContent next = i.next();
                    joined.setBytes(joined.getBytes() + next.getBytes());
                    joined.setExpectedFiles(joined.getExpectedFiles() + next.getExpectedFiles());
                    for(BinaryFile file : next) {
                        foundFiles.set(i1++);
                        joined.addFile(new BinaryFile(file));
                    }
                }

                // Each file is made anonymous before its parts are linked, because every part
                // takes the file id read at that moment; the content id here is the anonymous one
                // set above.
                for(BinaryFile file : joined) {
                    file.setAnonymous();
                    file.setBinaryContentId(joined.getId());

                    for(BinaryPart binaryPart : file) {
                        binaryPart.setAnonymous();
                        binaryPart.setBinaryFileId(file.getId());
                    }
                }

                joined.setFoundFiles(foundFiles);
            }
        }

        return joined;
    }

    /**
     * Equality rests only on the id and the anonymous flag. Anonymous id 5 and stored id 5 differ,
     * while two instances with null ids and the same flag are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BinaryContent that = (BinaryContent) o;

        if (anonymous != that.anonymous) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (anonymous ? 1 : 0);
        return result;
    }

    /**
     * Walks every file, then each part in list order, and returns a read-only collection of the
     * ids; duplicates are kept.
     */
    public Collection<String> getAllMessageIds() {
        Collection<String> messageIds = new ArrayList<String>();
        Iterator<BinaryFile> j = files.iterator();
        while(j.hasNext()) {
           BinaryFile file = j.next();
           Iterator<BinaryPart> k = file.iterator();
           while(k.hasNext()) {
             BinaryPart part = k.next();
             messageIds.add(part.getMessageId());
           }
        }

        return Collections.unmodifiableCollection(messageIds);
    }

    /**
     * A file with no date uses the current time. The date is written as seconds since the
     * epoch. A missing poster falls back to this content's author, then to "Unspecified".
     */
    public String toNzb() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(nzbHead, StringEscapeUtils.escapeXml(getName())));
        for(BinaryFile file : files) {
            Date date = file.getPostedDate();
            if(date == null) {
                date = new Date();
            }

            long datenum = date.getTime() / 1000;

            String poster = file.getAuthor();

            if(poster==null) {
                poster = getAuthor();
                if(poster==null) poster = "Unspecified";
            }

            sb.append(String.format(fileStart,StringEscapeUtils.escapeXml(poster),datenum,StringEscapeUtils.escapeXml(file.getName())));

            // Every file entry gets the same group, this content's newsgroup.
            sb.append(String.format(groups,StringEscapeUtils.escapeXml(this.getNewsgroupName())));

            sb.append("    <segments>\n");
            for(BinaryPart part : file) {
                // An id stored as "<abc@host>" is written as "abc@host"; an id shorter than two
                // characters throws.
                String msgId = part.getMessageId();
                // message ids are stored with their enclosing angle brackets
                sb.append(String.format(segment, part.getBytes(), part.getPartNum(),
                        StringEscapeUtils.escapeXml(msgId.substring(1,msgId.length()-1))));
            }


            sb.append("    </segments>\n");
            sb.append("  </file>\n");
        }
        sb.append("</nzb>\n");

        String nzb = sb.toString();

        if(log.isDebugEnabled())
            log.debug("NZB Generated:\n"+nzb);
        return nzb;
    }

    /**
     * Returns the first decoded path that exists on disk. If none exists it returns the first
     * non-null path, and null when no file has a path. Example: paths null, /a (missing) and /b
     * (present) give /b.
     */
    public String getShowInFileBrowserPath() {
        if(null!=files) {
            String lastPath = null;
            for(BinaryFile file : files) {
                String path = file.getDecodedFilePath();
                if(path!=null) {
                    if(lastPath==null) lastPath = path; // prefer to show first chosen path
                    if(new File(path).exists()) return path;
                }
            }

            if(lastPath!=null) return lastPath;
        }

        return null;
    }

    /**
     * Both processed-content accessors throw IllegalStateException; only setLastProcessedContent
     * stores a value.
     */
    public Set<ProcessedContent> getLastProcessedContent() {
        throw new IllegalStateException("BinaryContent should not be used any longer!");
    }

    public void setLastProcessedContent(LastProcessedContent lastProcessedContent) {
        this.lastProcessedContent = lastProcessedContent;
    }

    public void setProcessedContent(Collection<ProcessedContent> processedContent) {
        throw new IllegalStateException("BinaryContent should not be used any longer!");
    }
}
