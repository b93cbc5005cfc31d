package com.ixrorio.hsp.tlog;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's own reports on its work (launching, login, push registration), sent as stability
 * indexes through HSPBip, so the T-Log settings of HSPConfiguration.xml apply to them.
 */
public final class HSPInternalReport {
    /**
     * Each name is reported as HSP_INDEX_ or HSP_LOGDUMP_ plus the constant, so a rename changes
     * the reported index.
     */
    public enum INDEX {
        LNC_FAILED,
        LOGIN_START,
        LOGIN_COMPLETE,
        LOGIN_CANCELED,
        LOGIN_FAILED,
        AUTOLOGIN_FAILED,
        PUSH_REGISTER_FAILED,
        PUSH_REGISTER_SUCCESS
    }

    private HSPInternalReport() {
    }

    /**
     * Reports the index with its parameters as a JSON message and the result's code as the error
     * code: at INFO for a start or a success, at ERROR otherwise.
     */
    public static void reportIndex(INDEX index, Map<String, String> params, HSPResult result) {
        // Only these three go at INFO, so a new index reports at ERROR unless it is added here.
        String level = (index == INDEX.LOGIN_START || index == INDEX.LOGIN_COMPLETE || index == INDEX.PUSH_REGISTER_SUCCESS)
                ? "INFO" : "ERROR";
        // Null params give an empty object.
        JSONObject message = (params != null) ? new JSONObject(params) : new JSONObject();
        if (result != null) {
            try {
                // Put after the params, so a "detail" parameter is replaced by the result's
                // detail.
                message.put("detail", result.getDetail());
            } catch (Exception e) {
                // not thrown for a non-null key
            }
        }
        // LOGIN_FAILED is reported as "HSP_INDEX_LOGIN_FAILED". A null result reports code "0" and
        // no detail.
        HSPBip.reportStabilityIndex(level, "HSP_INDEX_" + index.name(),
                String.valueOf(result != null ? result.getCode() : 0), message.toString());
    }

    /**
     * Reports a failure's description at ERROR.
     */
    public static void reportLogDump(INDEX index, String message) {
        // The error code is always "0".
        HSPBip.reportStabilityIndex("ERROR", "HSP_LOGDUMP_" + index.name(), "0", message);
    }
}
