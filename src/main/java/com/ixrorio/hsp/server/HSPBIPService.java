/*
 * Sends reporting requests to BIP servers whose addresses come from LncInfoManager. The requests
 * for RTA info, game meta info and stability info each start from getCommonParamMap, add a "sub"
 * value and their own fields, and encode them into a query URL with StringUtil. That URL goes with
 * the caller's handler to HttpManager.requestGet; when the server URL is empty, the handler
 * instead gets a BIPSERVICE error result through HandlerDelegator and nothing is sent. Game
 * indicator logs take a separate path: requestGameLogData checks its inputs on the calling thread,
 * then postIndicatorLog builds JSON with makeJsonIndicatorLog and POSTs it on a pool thread, only
 * logging the outcome.
 */
package com.ixrorio.hsp.server;

import android.os.Build;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HSPBIPService {

    private static final String TAG = "HSPBIPService";

    public static final String IndicatorKey_Type_Login = "login";
    public static final String IndicatorKey_Type_Payment = "payment";

    /**
     * Top-level JSON keys written by makeJsonIndicatorLog.
     */
    public static final String IndicatorKey_ServiceCode = "serviceCode";
    public static final String IndicatorKey_UserKey = "userKey";
    public static final String IndicatorKey_LogType = "logType";
    public static final String IndicatorKey_Level = "level";
    public static final String IndicatorKey_PaySeq = "paySeq";


    private HSPBIPService() {
    }

    public static void requestRTAInfo(HSPHttpResHandler handler) {
        String rtaBipServerUrl = LncInfoManager.getRtaBipServerUrl();

        if (TextUtils.isEmpty(rtaBipServerUrl)) {
            HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("BIPSERVICE", 61446));
        }
        else {
            Map<String, String> inputMap = getCommonParamMap();
            // The sub value tells this request apart from the others built on the same common map
            // (s_meta for game meta, base for stability).
            inputMap.put("sub", "s_stct");

            String url = StringUtil.makeRequestURLString(rtaBipServerUrl, inputMap);
            Log.d(TAG, "requestRTAInfo : " + url);
            // The handler is passed straight through; this class never inspects the response.
            HttpManager.requestGet(url, HttpUtil.ResponseType.NONE, null, handler);
        }
    }

    /**
     * Values are captured and checked on the calling thread before anything is queued. A missing
     * URL or a member number of 0 or below only logs a warning and drops the log, and there is no
     * callback either way.
     */
    public static void requestGameLogData(final String logType, final Map<String, String> parameterMap) {
        final String url = LncInfoManager.getIndicatorLogServerAddress();
        final String serviceNo = String.valueOf(HSPCore.getInstance().getGameNo());
        final long memberNo = HSPCore.getInstance().getMemberNo();
        final String userKey = String.valueOf(memberNo);

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "indicatorBip URL is null.");
            return;
        }

        if (TextUtils.isEmpty(serviceNo)) {
            Log.w(TAG, "serviceNo is null.");
            return;
        }

        // memberNo is tested rather than userKey because userKey is its decimal string and is
        // never empty; memberNo 0 gives "0", which this check rejects.
        if (memberNo <= 0) {
            Log.w(TAG, "userKey is null.");
            return;
        }

        Log.d(TAG, "indicatorBip url : " + url);
        // The POST runs on a pool thread, keeping network I/O off the caller's thread.
        // parameterMap is only read later on that thread, so changes the caller makes to it
        // afterwards can end up in the sent log.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                postIndicatorLog(url, serviceNo, userKey, logType, parameterMap);
            }
        });
    }

    /**
     * Every exception is caught and logged here, so a failed send never reaches the caller and is
     * not retried.
     */
    private static void postIndicatorLog(String url, String serviceNo, String userKey, String logType, Map<String, String> parameterMap) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection con = null;

        try {
            Log.i(TAG, "postIndicatorLog: url=" + url);

            String data = makeJsonIndicatorLog(serviceNo, userKey, logType, parameterMap);
            if (TextUtils.isEmpty(data)) {
                Log.w(TAG, "json data is null");
                return;
            }

            Log.i(TAG, "postIndicatorLog: data=" + data);
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);

            os = con.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            os.write(data.getBytes());
            os.flush();


            // getResponseCode blocks until the server's status line arrives; only 200 counts as
            // success, so 201 or 204 is logged as an error.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                Log.i(TAG, "postIndicatorLog result => " + StringUtil.toString(is));
                is.close();
                con.disconnect();
            } else {
                Log.e(TAG, "postIndicatorLog error => " + responseCode);
            }
        } catch (IOException ioe) {
            Log.e(TAG, ioe.toString(), ioe);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString(), ex);
        } finally {
            // Streams and the connection are released here whatever happened above; each close has
            // its own try so one failing close does not skip the rest.
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (con != null) {
                con.disconnect();
            }
        } // end of finally block
    }

    /**
     * Stores the parameters as a nested JSON string, not an object: {level=10} makes logData the
     * string {"level":"10"}. If parameterMap is null the loop throws, the catch discards the
     * error, and the returned JSON holds only the three top-level fields.
     */
    private static String makeJsonIndicatorLog(String serviceCode, String userKey, String logType, Map<String, String> parameterMap){
        JSONObject root = new JSONObject();
        JSONObject logData = null;
        try{
            root.put(IndicatorKey_ServiceCode, serviceCode);
            root.put(IndicatorKey_UserKey, userKey);
            root.put(IndicatorKey_LogType, logType);

            logData = new JSONObject();
            for(Map.Entry<String, String> entry : parameterMap.entrySet()){
                logData.put(entry.getKey(), entry.getValue());
            }

            root.put("logData", logData.toString());
        }catch(Exception e){
        }
        return root.toString();
    }

    public static void requestGameMetaInfo(String type, Map<String, String> inputMap, HSPHttpResHandler handler) {
        String gameIndicatorBipServerUrl = LncInfoManager.getGameIndicatorBipServerUrl();

        if (TextUtils.isEmpty(gameIndicatorBipServerUrl)) {
            HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("BIPSERVICE", 61446));
        }
        else {
            Map<String, String> paramMap = getCommonParamMap();
            paramMap.put("sub", "s_meta");
            paramMap.put("type", type);
            // Caller entries are added last, so a key in inputMap such as "type" or "gid" replaces
            // the value set before it.
            paramMap.putAll(inputMap);

            String url = StringUtil.makeRequestURLString(gameIndicatorBipServerUrl, paramMap);
            Log.d(TAG, "requestGameMetaInfo : " + url);
            HttpManager.requestGet(url, HttpUtil.ResponseType.NONE, null, handler);
        }

    }

    /**
     * 안정성 보고 로그 요청
     *
     * @param step : 진행 단계 정보
     * @param handler
     */
    public static void requestStabilityInfo(int step, HSPHttpResHandler handler) {
        String stabilityBipServerUrl = LncInfoManager.getStabilityBipServerUrl();
        if (TextUtils.isEmpty(stabilityBipServerUrl)) {
            HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("BIPSERVICE", 61446));
        }
        else {
            Map<String, String> paramMap = getCommonParamMap();
            paramMap.put("sub", "base");
            paramMap.put("step", Integer.toString(step));
            // mid is filled from the same HSPUtil.getUniqueDeviceID call used for udid in the
            // common map.
            paramMap.put("mid", HSPUtil.getUniqueDeviceID());

            String url = StringUtil.makeRequestURLString(stabilityBipServerUrl, paramMap);
            Log.d(TAG, "requestStabilityInfo : " + url);
            HttpManager.requestGet(url, HttpUtil.ResponseType.NONE, null, handler);
        }
    }

    /**
     * Builds a fresh HashMap on each call so callers can add keys without affecting other
     * requests. sno holds the member number as digits when it is 0 or above and an empty string
     * when it is negative: -1 gives "", 0 gives "0".
     */
    private static Map<String, String> getCommonParamMap() {
        Map<String, String> paramMap = new HashMap<String, String>();

        // gid, gver
        paramMap.put("gid", HSPCore.getInstance().getGameID());
        paramMap.put("gver", HSPCore.getInstance().getGameVersion());

        // hspver
        paramMap.put("hspver", HSPUtil.getHSPVersion());

        // sno, udid
        paramMap.put("sno", (HSPCore.getInstance().getMemberNo() >= 0)
                ? Long.toString(HSPCore.getInstance().getMemberNo())
                : "");
        paramMap.put("udid", HSPUtil.getUniqueDeviceID());

        // osno, osver, dname, crr
        paramMap.put("osno", Integer.toString(2));
        // OS version, model and brand come from android.os.Build; ntype is set below to wifi or
        // non-wifi from NetworkUtil.
        paramMap.put("osver", Build.VERSION.RELEASE);
        paramMap.put("dname", Build.MODEL);
        paramMap.put("crr", Build.BRAND);

        // ntype
        paramMap.put("ntype", NetworkUtil.isWifiConnected() ? "wifi" : "non-wifi");

        return paramMap;
    }

} // end of class HSPBIPService
