/*
 * Callback that receives one Content item at a time.
 */
package com.valtanix.browser.content;

public interface ContentHandler {

    public void handleContent(Content model);
}
