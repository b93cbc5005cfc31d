package com.pridalio.android.pushsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The values of the running register or query. A key whose value is null counts as absent.
 */
final class PushOptions {

    final Map<String, Object> values = new HashMap<>();

    void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Takes the value of src when src has the key, even a null one; otherwise defaultValue.
     */
    void putDefault(Map<String, Object> src, String key, Object defaultValue) {
        values.put(key, src.containsKey(key) ? src.get(key) : defaultValue);
    }

    /**
     * The value of a key that holds a String: every option read this way does.
     */
    String get(String key) {
        // A value that is not a String throws ClassCastException.
        return (String) values.get(key);
    }

    boolean contains(String key) {
        return null != values.get(key);
    }

    double getDouble(String key) {
        // The key must hold a Number. An absent or null value throws NullPointerException, and any
        // other type throws ClassCastException.
        return ((Number) values.get(key)).doubleValue();
    }

    long getLong(String key) {
        return ((Number) values.get(key)).longValue();
    }

    boolean getBoolean(String key) {
        // False when the value is absent, null or anything but Boolean.TRUE, so the string "true"
        // also gives false.
        return Boolean.TRUE.equals(values.get(key));
    }

    /**
     * A JSON object of the given keys that have a value.
     */
    JSONObject toJson(String... keys) {
        final JSONObject json = new JSONObject();

        for ( String key : keys ) {
            if ( contains(key) ) {
                try {
                    json.put(key, values.get(key));
                } catch (JSONException e) {
                    // only thrown for a non-finite number, which no option holds
                }
            }
        }

        return json;
    }

    /**
     * The fields of json, an empty set for null. JSON booleans stay Boolean, and JSON null becomes
     * absent.
     */
    static PushOptions fromJson(JSONObject json) {
        final PushOptions pushOptions = new PushOptions();

        if ( null == json ) {
            return pushOptions;
        }

        final Iterator<String> keys = json.keys();
        while ( keys.hasNext() ) {
            final String key = keys.next();
            final Object value = json.opt(key);
            // JSONObject.NULL becomes null, so contains reports the key as absent and toJson
            // leaves it out.
            pushOptions.put(key, JSONObject.NULL.equals(value) ? null : value);
        }

        return pushOptions;
    }
}
