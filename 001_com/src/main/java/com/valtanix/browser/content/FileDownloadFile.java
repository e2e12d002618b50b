/*
 * One file of a download: its name, size, type, expected part count and parts. It also holds the
 * decoded file on disk, extra content stored per ContentType, the par2 slice count, the author and
 * an error message.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.FileType;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface FileDownloadFile {

    String getName();

    long getBytes();

    FileType getType();

    Long getId();

    int getExpectedParts();

    List<? extends FileDownloadPart> getParts();

    File getDecodedFile();

    boolean decodedFileExists(String decodedFilePath);

    String getScrubbedFilename();

    boolean hasDecodedFile();

    void setDecodedFilePath(String decodedFilepath);

    void setName(String name);

    /**
     * Returns a File for the stored extra content of the given type.
     */
    File saveExtraContent(ContentType type);
    
    void setExtraContent(ContentType type, String extraContent);
    
    boolean hasExtraContent(ContentType type);
    
    String getExtraContent(ContentType type);
    
    Map<ContentType, String> getExtraContentMap();

    int getPar2SliceCount();

    String getAuthor();

	String getFilename();
	
	String getDecodedFilePath();

	void setError(String error);
	
	String getError();
}
