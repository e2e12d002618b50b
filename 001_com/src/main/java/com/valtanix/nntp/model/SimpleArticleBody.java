/*
 * Keeps an article body as an in-memory list of lines; nothing touches disk, so close does nothing
 * and delete only drops the list.
 */
package com.valtanix.nntp.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SimpleArticleBody implements ArticleBody{

    private List<String> body = new LinkedList<String>();

    public void appendLine(String line) {
        body.add(line);
    }

    public void appendLines(List<String> lines) {
        body.addAll(lines);
    }

    public Iterator<String> iterator() {
        return body.iterator();
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        for(String line:body){
            // Each line ends with CRLF, so lines a and b become a CRLF b CRLF.
            builder.append(line).append("\r\n");
        }
        return builder.toString();
    }

    public void delete() {
        // After delete the body has no list and must not be used until setLines gives it one.
        this.body = null;
    }

    public List<String> getLines() {
        // Returns the live list, so changes by the caller show in the body.
        return body;
    }

    public void setLines(List<String> body) {
        // The given list is used as it is, not copied.
        this.body = body;
    }

    public void close() {
        //noop;
    }

    public InputStream getInputStream(){
        // Bytes use the platform default charset.
        return new ByteArrayInputStream(toString().getBytes());
    }

}
