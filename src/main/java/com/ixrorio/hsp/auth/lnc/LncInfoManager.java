package com.ixrorio.hsp.auth.lnc;

import java.util.Map;

import com.ixrorio.hsp.util.SimpleJsonParser;

/**
 * The launching server's last answer: the launching info map (web page URLs and the service's
 * settings), its server map (serverInfo), and the launching state.
 */
public final class LncInfoManager {
    /**
     * Replaced only by an answer that parses as a JSON object, so a bad answer keeps the last map.
     * It stays null until the first good answer.
     */
    private static Map<String, Object> sLaunchingInfoMap;

    private LncInfoManager() {
    }

    /** False, keeping the last one, when the answer is not a JSON object. */
    static boolean setLaunchingInfo(String launchingInfo) {
        Map<String, Object> map = SimpleJsonParser.json2Map(launchingInfo);
        if (map != null) {
            sLaunchingInfoMap = map;
        }
        return map != null;
    }

    /**
     * Null before the launching info was loaded.
     */
    public static Map<String, Object> getLaunchingInfoMap() {
        return sLaunchingInfoMap;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getServerInfoMap() {
        // Null when the info is not loaded or has no serverInfo entry.
        return sLaunchingInfoMap != null ? (Map<String, Object>) sLaunchingInfoMap.get("serverInfo") : null;
    }

    /**
     * The broker code, or -1 before the launching info was loaded.
     */
    public static int getState() {
        return getInt("state", -1);
    }

    public static int getMaxRankingSize() {
        // 0 when the answer has no number under maxRankingSize.
        return getInt("maxRankingSize", 0);
    }

    public static String getIdpClientId() {
        return getString(sLaunchingInfoMap, "idpClientId");
    }

    /**
     * The launching answer's settings for an IdP ("google": the server client id that a Google
     * server auth code is asked for; "toast": the channel id), or null when it has none.
     */
    @SuppressWarnings("unchecked")
    public static IdpInfo getIdpInfo(String idp) {
        Object idpInfos = sLaunchingInfoMap != null ? sLaunchingInfoMap.get("idpInfo") : null;
        Object info = idpInfos instanceof Map ? ((Map<String, Object>) idpInfos).get(idp) : null;
        // Null when any level is not a map. An IdpInfo whose map has no "id" holds a null id.
        return info instanceof Map ? new IdpInfo(getString((Map<String, Object>) info, "id")) : null;
    }

    public static String getIndicatorLogServerAddress() {
        return getString(sLaunchingInfoMap, "indicatorLogServerAddress");
    }

    /** The web page that sends a player to a game's store page. */
    public static String getGameRedirectionUrl() {
        return getString(sLaunchingInfoMap, "gameRedirectionUrl");
    }

    /** The app key of this game at the push servers. */
    public static String getToastCloudPushAppKey() {
        return getString(sLaunchingInfoMap, "toastCloudPushAppKey");
    }

    public static String getRtaBipServerUrl() {
        // Like the other server URLs, null when the server map or its entry is missing.
        return getString(getServerInfoMap(), "RTA_BIP");
    }

    public static String getGameIndicatorBipServerUrl() {
        return getString(getServerInfoMap(), "GAME_INDICATOR_BIP");
    }

    public static String getStabilityBipServerUrl() {
        return getString(getServerInfoMap(), "STABILITY_BIP");
    }

    public static final class IdpInfo {
        private final String mId;

        IdpInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    private static int getInt(String key, int defaultValue) {
        Object value = sLaunchingInfoMap != null ? sLaunchingInfoMap.get(key) : null;
        // A fractional number is truncated by intValue, so 2.9 gives 2. A numeric string gives the
        // default.
        return (value instanceof Number) ? ((Number) value).intValue() : defaultValue;
    }

    private static String getString(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        // Any non-null value is turned into text, so an Integer 5 gives "5".
        return value != null ? value.toString() : null;
    }
}
