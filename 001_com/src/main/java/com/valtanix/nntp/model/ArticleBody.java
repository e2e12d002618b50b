/*
 * Contract for a line-oriented article body: lines are appended, read back by iteration, getLines
 * or a byte stream, and released with close or delete.
 */
package com.valtanix.nntp.model;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public interface ArticleBody extends Iterable<String>{

    public void appendLine(String line);
    public void appendLines(List<String> lines);
    public void close();
    public void delete();
    public List<String> getLines();
    public void setLines(List<String> lines);
    public InputStream getInputStream() throws FileNotFoundException;
}
