/*
 * Robolectric tests of HSPBip reports, checked through the requests and logs that the standin
 * records. Each test starts the game activity, the standin and an SDK core, then logs in before
 * reporting, because the report addresses come from the launching answer. The tests cover the BIP
 * report parameters, a game log posted to the indicator log with the payment sequences, and which
 * log-and-crash reports pass the configured level and type.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPBipTest {
    private Activity activity;
    private PlatformStandin standin;
    private HSPCore core;

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        core = SdkFixture.createSdk(activity);
    }

    @After
    public void tearDown() {
        // Stopping the standin after each test lets the next setUp start its own.
        standin.stop();
    }

    private static HSPResult reportConnectedInfo() {
        // SdkFixture.result gives the report a callback and returns the HSPResult it receives.
        return SdkFixture.result(callback -> HSPBip.reportConnectedInfo(callback::accept));
    }

    private static HSPResult reportGameMetaInfo(String type, Map<String, String> data) {
        return SdkFixture.result(callback -> HSPBip.reportGameMetaInfo(type, data, callback::accept));
    }

    private Uri lastBipRequest() {
        List<String> requests = standin.bipRequests();
        // The newest request is last, and an empty list makes this throw.
        return Uri.parse(requests.get(requests.size() - 1));
    }

    @Test
    public void bipReportsReachTheBipServersOfTheLaunchingAnswer() {
        // The first login fetches the launching answer whose BIP addresses the reports use.
        assertTrue(SdkFixture.login(core).isSuccess());

        assertTrue(reportConnectedInfo().isSuccess());
        Uri rta = lastBipRequest();
        assertEquals("/bip/rta", rta.getPath());
        assertEquals("s_stct", rta.getQueryParameter("sub"));
        assertEquals("HSPTEST", rta.getQueryParameter("gid"));
        assertEquals("1.0.0", rta.getQueryParameter("gver"));
        assertEquals(String.valueOf(core.getMemberNo()), rta.getQueryParameter("sno"));
        assertEquals(HSPUtil.getUniqueDeviceID(), rta.getQueryParameter("udid"));
        assertEquals("2", rta.getQueryParameter("osno"));

        Map<String, String> meta = new HashMap<String, String>();
        meta.put("inflw_path", "store");
        assertTrue(reportGameMetaInfo("install", meta).isSuccess());
        Uri metaRequest = lastBipRequest();
        assertEquals("/bip/meta", metaRequest.getPath());
        assertEquals("s_meta", metaRequest.getQueryParameter("sub"));
        assertEquals("install", metaRequest.getQueryParameter("type"));
        assertEquals("store", metaRequest.getQueryParameter("inflw_path"));

        assertTrue(SdkFixture.<HSPResult>result(callback -> HSPBip.reportInflowStep(3, callback::accept)).isSuccess());
        Uri stability = lastBipRequest();
        assertEquals("/bip/stability", stability.getPath());
        assertEquals("base", stability.getQueryParameter("sub"));
        assertEquals("3", stability.getQueryParameter("step"));
        // The stability report carries the device id under mid, unlike the udid field of the RTA
        // report.
        assertEquals(HSPUtil.getUniqueDeviceID(), stability.getQueryParameter("mid"));

        // The BIP server refuses a meta report without a type.
        assertFalse(reportGameMetaInfo("", meta).isSuccess());

        // A launching answer without an RTA address gives the error without a request.
        standin.setServerAddress("RTA_BIP", null);
        // Logging in again is what makes the SDK fetch the changed launching answer.
        assertTrue(SdkFixture.login(core).isSuccess());
        int requests = standin.bipRequests().size();
        assertEquals(61446, reportConnectedInfo().getCode());
        assertEquals(requests, standin.bipRequests().size());
    }

    @Test
    public void gameLogDataIsPostedToTheIndicatorLog() throws Exception {
        assertTrue(SdkFixture.login(core).isSuccess());
        // The sequences are static, so the finally block clears them for later tests even when the
        // wait fails.
        HSPBip.setPaySeq("PAY-77");
        HSPBip.setPaytrPaySeq("TR-5");
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("level", "12");
            HSPBip.reportGameLogData("payment", data);
            // reportGameLogData takes no callback, so the test polls until the indicator log
            // arrives.
            SdkFixture.waitFor(() -> !standin.indicatorLogs().isEmpty());
        } finally {
            HSPBip.setPaySeq("");
            HSPBip.setPaytrPaySeq("");
        }
        JSONObject log = standin.indicatorLogs().get(0);
        assertEquals(String.valueOf(SdkFixture.GAME_NO), log.getString("serviceCode"));
        assertEquals(String.valueOf(core.getMemberNo()), log.getString("userKey"));
        assertEquals("payment", log.getString("logType"));
        // logData arrives as a JSON string inside the log and is parsed a second time.
        JSONObject logData = new JSONObject(log.getString("logData"));
        assertEquals("12", logData.getString("level"));
        assertEquals("PAY-77", logData.getString("paySeq"));
        assertEquals("TR-5", logData.getString("paytrPaySeq"));
        assertTrue(logData.getString("osVer").startsWith("Android_"));
    }

    private List<String> crashLogCodes() {
        // optString gives an empty string for logs without a stability code.
        return standin.crashLogs().stream().map(log -> log.optString("StabilityCode")).collect(Collectors.toList());
    }

    @Test
    public void logAndCrashGetsTheReportsAtTheConfiguredLevelAndType() throws Exception {
        assertTrue(SdkFixture.login(core).isSuccess());
        // Waiting for the reports that the login itself produces shows the log-and-crash path
        // works before the test sends its own reports.
        SdkFixture.waitFor(() -> crashLogCodes().contains("HSP_STAIND_LOGIN_START")
                && crashLogCodes().contains("HSP_STAIND_LOGIN_COMPLETE"));

        // This report is below the configured level, so it must never arrive, and the absence
        // check further down proves it.
        HSPBip.reportLog("DEBUG", "below the level");
        HSPBip.reportStabilityIndex("WARN", "GAME_STAB_SLOW_FRAME", "31", "frame took 120 ms");
        SdkFixture.waitFor(() -> crashLogCodes().contains("GAME_STAB_SLOW_FRAME"));
        JSONObject report = standin.crashLogs().stream()
                .filter(log -> "GAME_STAB_SLOW_FRAME".equals(log.optString("StabilityCode"))).findFirst().get();
        assertEquals("WARN", report.getString("logLevel"));
        assertEquals("31", report.getString("errorCode"));
        assertEquals("frame took 120 ms", report.getString("DetailMessage"));
        assertEquals("hsp-sample-appkey", report.getString("projectName"));
        assertEquals(String.valueOf(core.getMemberNo()), report.getString("UserId"));

        // mItems is private, so reflection changes the live configuration map in place.
        Field items = HSPConfiguration.class.getDeclaredField("mItems");
        items.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> configuration = (Map<String, String>) items.get(core.getConfiguration());
        // With another log type, this error report must not reach the log-and-crash log, and the
        // finally block restores the type even if the call throws.
        configuration.put("HSP_LOG_TYPE", "nelo");
        try {
            HSPBip.reportLog("ERROR", "another log type");
        } finally {
            configuration.put("HSP_LOG_TYPE", "logncrash");
        }
        // The absence checks run only after this later report has arrived.
        HSPBip.reportLog("INFO", "at the level");
        SdkFixture.waitFor(() -> standin.crashLogs().stream().anyMatch(log -> "at the level".equals(log.optString("DetailMessage"))));
        assertFalse(standin.crashLogs().stream().anyMatch(log -> log.optString("DetailMessage").contains("below the level")
                || log.optString("DetailMessage").contains("another log type")));

        // A failed launching is reported through HSPInternalReport.
        standin.setLaunchingState(0x62);
        // A fresh SDK logs in against the changed launching state and fails.
        assertFalse(SdkFixture.login(SdkFixture.createSdk(activity)).isSuccess());
        // The failure shows up under its own stability code.
        SdkFixture.waitFor(() -> crashLogCodes().contains("HSP_LOGDUMP_LNC_FAILED"));
    }
}
