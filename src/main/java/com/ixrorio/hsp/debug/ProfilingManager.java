package com.ixrorio.hsp.debug;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named sections of the SDK's work, in milliseconds.
 */
public final class ProfilingManager {
    /** The section started last. */
    public static String lastProfilingEventTag;

    /**
     * Concurrent maps, so a section may start and end on different threads.
     */
    private static final Map<String, Long> sStartTimes = new ConcurrentHashMap<String, Long>();
    private static final Map<String, Long> sElapsedTimes = new ConcurrentHashMap<String, Long>();

    private ProfilingManager() {
    }

    public static void startTimeMeasure(String tag) {
        // Set even when the section never ends.
        lastProfilingEventTag = tag;
        // Starting the same tag again restarts its time.
        sStartTimes.put(tag, SystemClock.elapsedRealtime());
    }

    /**
     * Ends a section; a section that was not started is ignored.
     */
    public static void endTimeMeasure(String tag) {
        Long start = sStartTimes.remove(tag);
        if (start != null) {
            // A later end of the same tag replaces its last time. Elapsed realtime keeps counting
            // through deep sleep.
            sElapsedTimes.put(tag, SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * The section's time, or "" for a section not measured.
     */
    public static String getProfileFromKey(String tag) {
        Long elapsed = sElapsedTimes.get(tag);
        return elapsed != null ? String.valueOf(elapsed) : "";
    }

    /**
     * The measured sections and the given parameters as one JSON object.
     */
    public static String getProfileJsonString(Map<String, String> params) {
        // The parameters go in first, so a section with the same name overwrites that parameter.
        JSONObject json = new JSONObject(params);
        try {
            for (Map.Entry<String, Long> entry : sElapsedTimes.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // not thrown for a non-null key
        }
        return json.toString();
    }

    /**
     * The measured sections as "name=ms" pairs joined by '&'.
     */
    public static String getProfileString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> entry : sElapsedTimes.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example "Login=120&Init=30". The order follows the map, not the start times.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
