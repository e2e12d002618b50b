/*
 * Gson adapter that reads a JSON value as a long and returns -1 when parsing throws
 * NumberFormatException; -1 is the value SearchResponseHandler treats as an unknown age.
 */
package com.valtanix.browser.content.search.provider;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LongJsonDeserializer implements JsonDeserializer<Long> {
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Long age = -1L;
        try {
            age = json.getAsLong();
        }
        catch (NumberFormatException e) {
            // Not a number, keep -1
        }
        return age;
    }
}
