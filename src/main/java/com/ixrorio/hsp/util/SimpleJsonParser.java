package com.ixrorio.hsp.util;

import org.json.simple.JSONValue;

import java.util.Map;

/**
 * Reads JSON into plain maps and lists. Whole numbers come back as Long, others as Double.
 */
public final class SimpleJsonParser {
    private SimpleJsonParser() {
    }

    /**
     * The object's names and values, or null when the text is not a JSON object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> json2Map(String json) {
        // JSONValue.parse gives null for malformed text. That case, arrays and bare values all end
        // up as null here.
        Object value = JSONValue.parse(json);
        if (!(value instanceof Map)) {
            // The whole text goes into the log.
            Log.w("SimpleJsonParser", "not a JSON object : " + json);
            return null;
        }
        return (Map<String, Object>) value;
    }
}
