package com.valtanix.browser.desktop.uiaction.platform;

import com.valtanix.browser.desktop.uiaction.base.BaseAction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.SystemUtils;

/**
 * Uses local desktop email client to open email addressed to given recipient, from CURRENT USER, with subject.
 *
 */
public class ReplyViaEmailAction extends BaseAction {

    // TODO Decide if we can pre-populate a message body?

    protected String targetAddress;
    protected String targetSubject;

    public ReplyViaEmailAction(String targetAddress, String targetSubject) {
        this.targetAddress = targetAddress;
        this.targetSubject = targetSubject;
    }

    public void execute() {
        String targetSubjectEncoded = encodeMailtoComponent(targetSubject);
        String targetAddressEncoded = encodeMailtoComponent(this.targetAddress);
        if (SystemUtils.IS_OS_WINDOWS) {
            // TODO Test
            // Windows
            try {
                Runtime.getRuntime().exec("cmd /c start mailto:"+ targetAddressEncoded +"?subject="+ targetSubjectEncoded);
            } catch (IOException e) {
                // TODO Gracefully fail to explorer.exe
                e.printStackTrace();
            }
        }
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Mac OS
            try {
                Runtime.getRuntime().exec("open mailto:"+ targetAddressEncoded +"?subject="+ targetSubjectEncoded);
            } catch (IOException e) {
                // TODO Gracefully fail to explorer.exe
                e.printStackTrace();
            }
        }
        if (SystemUtils.IS_OS_LINUX) {
            // Linux
        }
    }

    /**
     * Percent-encodes a mailto component, keeping "@" readable and encoding spaces as "%20".
     */
    private static String encodeMailtoComponent(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%40", "@");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
