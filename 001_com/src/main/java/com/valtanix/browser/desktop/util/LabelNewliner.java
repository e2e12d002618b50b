package com.valtanix.browser.desktop.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class that breaks text into \n (newline) characters when a certain line length is reached.
 *
 */
public class LabelNewliner {

    /**
     * Splits string along spaces (" "), starting a new line once the current line has reached
     * maxTokenCount characters.
     */
    public static String splitString(String text, int maxTokenCount) {

        // Builder of overall output
        StringBuilder formattedText = new StringBuilder();

        // Builder of current line/label.
        StringBuilder currentLine = new StringBuilder();

        // Split the portion into (" ") characters, keeping empty tokens
        final List<String> tokens = Arrays.asList(StringUtils.splitPreserveAllTokens(text, " "));

        // Iterate through words, add them to current line/label
        for(String token : tokens) {
            if(currentLine.length() < maxTokenCount) {
                currentLine.append(token).append(" ");
            } else {
                // Add a newline (end line) character at the location
                formattedText.append(currentLine.toString() + "\n");
                currentLine = new StringBuilder();
                currentLine.append(token).append(" ");
            }
        }

        //NOTE: This should pick up the last in the list
        if(currentLine.length() > 0) {
            formattedText.append(currentLine.toString());
        }

        return formattedText.toString().trim();
    }

}
