/*
 * Collects error reports into a shared field map and posts each one as JSON to a remote log
 * collection endpoint. getInstance keeps one service bound to the application context. Each
 * reportTLog call first runs initialize, which fills the fixed app and device fields once. It then
 * writes the per-report fields into the same static map under the shared lock and hands a copy to
 * a thread pool. On that pool thread, sendHTTPPost turns the copy into JSON through makeJsonString
 * and POSTs it. If no app key is configured, initialization never completes and reports are only
 * logged as a warning.
 */
package com.ixrorio.hsp.tlog;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Error 정보를 TLog에 전송한다.
 */
public class TLogService {

	/**
	 * Request field names; the mixed case is kept exactly as written, since each name is sent as a
	 * JSON key.
	 */
	private static final String PARAM_PROJECTNAME = "projectName";

	private static final String PARAM_PROJECTVERSION = "projectVersion";

	private static final String PARAM_LOGTYPE = "logType";

	private static final String PARAM_LOGSOURCE = "logSource";

	private static final String PARAM_LOGVERSION = "logVersion";

	private static final String PARAM_PLATFORM = "Platform";

	private static final String PARAM_DEVICEMODEL = "DeviceModel";

	private static final String PARAM_COUNTRYCODE = "CountryCode";

	private static final String PARAM_GAMEDIVISION = "GameDivision";

	private static final String PARAM_LOGLEVEL = "logLevel";

	private static final String PARAM_ERRORCODE = "errorCode";

	private static final String PARAM_USERID = "UserId";

	private static final String PARAM_BODY = "body";

	private static final String PARAM_HOST = "host";

	private static final String PARAM_CARRIER = "Carrier";

	private static final String PARAM_NETWORKTYPE = "NetworkType";

	private static final String PARAM_STABILITY_CODE = "StabilityCode";

	private static final String PARAM_HSPVERSION = "HSPVersion";
	
	private static final String PARAM_UUID = "UUID";

	private static final String PARAM_DETAIL_MESSAGE = "DetailMessage";

	private static final String PARAM_TRANSACTIONID = "TransactionId";
	
	private static final String PARAM_LOCATION = "Location";

	private static final String TAG = "TLogService";

	/**
	 * Appended to the server base in reportTLog, so every report goes to the base URL followed by
	 * /v2/log.
	 */
	private static final String LOGCRASH_URI = "/v2/log";
	/** Server setting */
	private static final String LOGCRASH_COLLECT_SERVER = "https://api-logncrash.cloud.pridalio.com";

	/**
	 * Set true only after initialize has filled the fixed fields. It stays false while the app key
	 * is null, so each report retries initialization.
	 */
	private static boolean initialized = false;
	/** 서비스 객체 */
	private static TLogService sInstance;

	/**
	 * Static so that initialize can reach the configuration; it holds the context passed in by
	 * getInstance.
	 */
	private static Context mContext;

	/**
	 * One static map reused by all reports; each report writes its fields over the last one's.
	 */
	private static Map<String, String> sendDataMap = new HashMap<String, String>();

	/**
	 * Monitor for sendDataMap and initialized; initialize and reportTLog both synchronize on it.
	 */
	private static final Object lock = new Object[0];

	private TLogService(Context context) throws Exception {
		mContext = context;
	}

	/**
	 * Synchronized, so only the first caller creates the instance; later calls ignore their
	 * context argument and return the existing one.
	 */
	public static synchronized TLogService getInstance(Context context) {
		if (sInstance == null) {
			try {
				// The application context lives as long as the process, so the static field does
				// not pin a shorter-lived context.
				sInstance = new TLogService(context.getApplicationContext());
			} catch (Exception ex) {
				Log.w(TAG, ex.toString(), ex);
			}
		}
		Log.d(TAG, sInstance.toString());
		return sInstance;
	}

	/**
	 * 초기화한다.
	 * 
	 */
	private void initialize() {
		synchronized (lock) {
			// Checked inside the lock so that two concurrent first reports cannot both fill the
			// fixed fields.
			if (initialized == false) {

				final HSPConfiguration config = HSPConfiguration
						.getInstance(mContext);

				final String appKey = config.getTLogAppKey();
				// Returns without setting initialized, so a later report tries again once a key
				// exists.
				if (appKey == null)
					return;
				final String appVersion = HSPCore.getInstance().getGameVersion();

				// For example, game ID G, game number 12 and a real launching zone give G_12_Real.
				StringBuilder sb = new StringBuilder(20);
				sb.append(HSPCore.getInstance().getGameID());
				sb.append("_");
				sb.append(HSPCore.getInstance().getGameNo());
				sb.append("_");
				if (config.isRealLaunchingZone()) {
					sb.append("Real");
				} else {
					sb.append("Alpha");
				}

				final String gameDivision = sb.toString();
				Log.d(TAG, "appKey: " + appKey + ", appVersion: " + appVersion
						+ ",  gameDivision: " + gameDivision);
				// The country and the other fixed fields are read once, so later changes are not
				// reflected in reports.
				String countryCode = LocaleUtil.getCountry();

				sendDataMap.put(PARAM_PROJECTNAME, appKey);
				sendDataMap.put(PARAM_PROJECTVERSION, appVersion);
				sendDataMap.put(PARAM_LOGTYPE, "TLog");
				sendDataMap.put(PARAM_LOGSOURCE, "TLog-android-http");
				sendDataMap.put(PARAM_LOGVERSION, "v2");
				sendDataMap.put(PARAM_PLATFORM,
						"Android " + android.os.Build.VERSION.RELEASE);
				sendDataMap.put(PARAM_DEVICEMODEL, android.os.Build.MODEL);
				sendDataMap.put(PARAM_COUNTRYCODE, countryCode);
				sendDataMap.put(PARAM_GAMEDIVISION, gameDivision);
				initialized = true;
			}
		}
	}

	/**
	 * @param logLevel
	 * @param stabilityCode
	 *            : stabilityCode
	 * @param message
	 *            : detail message
	 * @param errorCode
	 *            : errorCode
	 * @param location
	 *            : location of code
	 */
	public void reportTLog(String logLevel, String stabilityCode,
			String message, String errorCode, String location) {
		Log.d(TAG, "reportTLog , stabilityCode:" + stabilityCode + ", message:"
				+ message + ", errorCode:" + errorCode + ", location:"
				+ location);
		// Does nothing after the first success, apart from taking the lock.
		initialize();
		// initialized only ever changes from false to true, so reading it here after initialize is
		// enough to decide.
		if (initialized) {
			synchronized (lock) {
				Log.v(TAG, "reportTLog: " + logLevel + " : " + stabilityCode
						+ " : " + message + " : " + errorCode + " : " + location);
				// Refreshed on every report, because the member number can differ between reports.
				String memberNo = Long.toString(HSPCore.getInstance()
						.getMemberNo());
				sendDataMap.put(PARAM_USERID, memberNo);

				TelephonyManager mgr = (TelephonyManager) ResourceUtil
						.getContext().getSystemService(Context.TELEPHONY_SERVICE);

				// An empty operator name writes nothing, leaving whatever carrier an earlier
				// report stored in the map.
				if (!TextUtils.isEmpty(mgr.getNetworkOperatorName())) {
					sendDataMap.put(PARAM_CARRIER, mgr.getNetworkOperatorName());
				}
				sendDataMap.put(PARAM_NETWORKTYPE,
						NetworkUtil.getCurrentNetwork());

				/**
				 * stabilityCode를 body param에도 넣는다.
				 */
				sendDataMap.put(PARAM_BODY, stabilityCode);
				sendDataMap.put(PARAM_STABILITY_CODE, stabilityCode);
				sendDataMap.put(PARAM_HSPVERSION, HSPUtil.getHSPVersion());
				// getUdid returns an empty string on failure, so the UUID key is always present.
				sendDataMap.put(PARAM_UUID, getUdid());
				sendDataMap.put(PARAM_DETAIL_MESSAGE, message);
				// Taken at report time, not send time, so the pool thread cannot pick up a newer
				// transaction.
				sendDataMap.put(PARAM_TRANSACTIONID, String.valueOf(HSPMashupService.getCurTransactionId()));
				// An empty or null location sends none, not an earlier report's.
				if (!TextUtils.isEmpty(location)) {
					sendDataMap.put(PARAM_LOCATION, location);
				} else {
					sendDataMap.remove(PARAM_LOCATION);
				}

				// An unrecognised logLevel sends no level, not an earlier report's.
				if (logLevel.equalsIgnoreCase("DEBUG")) {
					// Matching ignores case and sends the upper-case name, so "warn" goes out as
					// WARN; every branch, including the fallback, writes errorCode.
					sendDataMap.put(PARAM_LOGLEVEL, "DEBUG");
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				} else if (logLevel.equalsIgnoreCase("INFO")) {
					sendDataMap.put(PARAM_LOGLEVEL, "INFO");
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				} else if (logLevel.equalsIgnoreCase("WARN")) {
					sendDataMap.put(PARAM_LOGLEVEL, "WARN");
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				} else if (logLevel.equalsIgnoreCase("ERROR")) {
					sendDataMap.put(PARAM_LOGLEVEL, "ERROR");
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				} else if (logLevel.equalsIgnoreCase("FATAL")) {
					sendDataMap.put(PARAM_LOGLEVEL, "FATAL");
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				} else {
					sendDataMap.remove(PARAM_LOGLEVEL);
					sendDataMap.put(PARAM_ERRORCODE, errorCode);
				}
				// The task sends a copy taken here, so a later reportTLog call cannot change this
				// report's fields before it is sent.
				final Map<String, String> reportDataMap = new HashMap<String, String>(sendDataMap);
				// The send runs on a pool thread, so reportTLog returns before delivery and the
				// caller never sees the outcome.
				HSPThreadPoolManager.execute(new Runnable() {
					@Override
					public void run() {
						sendHTTPPost(LOGCRASH_COLLECT_SERVER + LOGCRASH_URI,
								reportDataMap);
					}
				});
			}
		} else {
			Log.w(TAG, "reportTLog: Logncrash is not intialized");
		}
	}

	/**
	 * Get UUID
	 */
	private String getUdid() {
		// Any exception from the device lookup is swallowed and yields an empty string.
		try {
			return DeviceInfoUtil.getUdid(ResourceUtil.getContext(), true);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Logncrash 서버에 Error 정보를 http POST 방식으로 send 한다
	 */
	private static void sendHTTPPost(String url, Map<String, String> dataMap) {
		// Each resource starts null, so the finally block closes only what was actually opened.
		OutputStream out = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		Log.i(TAG, "sendHTTPPost: url=" + url);
		try {
			// makeJsonString returns null on any failure; isEmpty treats null and empty alike, so
			// no request is made in either case.
			String data = makeJsonString(dataMap);
			if (TextUtils.isEmpty(data)) {
				Log.w(TAG, "json data is null");
				return;
			}
			Log.i(TAG, "sendHTTPPost: data=" + data);
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=\"utf-8\"");
			// Required before getOutputStream, otherwise the connection cannot carry a request
			// body.
			conn.setDoOutput(true);

			out = conn.getOutputStream();
			out.write(data.getBytes());
			out.flush();

			// Reading the response code completes the request. Only 200 reads the body; any other
			// code is logged and the report is not retried.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				String responseData = StringUtil.toString(in);
				Log.i(TAG, "sendHTTPPost result => " + responseData);
				in.close();
				conn.disconnect();
			} else {
				Log.w(TAG, "sendHTTPPost error => " + responseCode);
			}
		} catch (IOException e) {
			// Failures are only logged, never rethrown, so a failed report is dropped and the pool
			// thread carries on.
			Log.w(TAG, e.toString(), e);
		} catch (Exception e) {
			Log.w(TAG, e.toString(), e);
		} finally {
			// Also runs after the early return for empty data, when all three resources are still
			// null.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Any exception yields null.
	 */
	private static String makeJsonString(Map<String, String> dataMap) {
		try {
			JSONObject json = new JSONObject();
			Iterator<Entry<String, String>> it = dataMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				// org.json removes a key whose value is null, so a null message or error code is
				// left out of the JSON rather than sent as null.
				json.put(entry.getKey(), entry.getValue());
			}
			return json.toString();
		} catch (Exception e) {
		}
		return null;
	}

}
