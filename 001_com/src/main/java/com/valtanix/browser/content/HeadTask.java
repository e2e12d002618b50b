/*
 * Task that carries a message ID and a map of header names to values.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.task.Task;

import java.util.Map;

public interface HeadTask extends Task {
    public String getMessageId();
    public Map<String, String> getHeaders();
 }
