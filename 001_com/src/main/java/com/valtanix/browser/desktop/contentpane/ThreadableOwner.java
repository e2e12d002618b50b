/*
 * Contract for an owner that reports its newsgroup and whether it is threadable and threaded, and
 * lets threading be switched.
 */
package com.valtanix.browser.desktop.contentpane;

public interface ThreadableOwner {

    String getNewsgroup();

    boolean isThreaded();

    void setThreaded(boolean threaded);

    boolean isThreadable();


}
