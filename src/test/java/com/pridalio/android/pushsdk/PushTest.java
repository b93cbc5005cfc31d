package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.push.TCPushFCMRegister;
import com.ixrorio.hsp.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * record() asks InstanceID for the token under this sender id, so the push API's record is
     * found only if registration used the same id.
     */
    private static final String SENDER_ID = "100200300400";

    private Activity activity;
    private PlatformStandin standin;
    private HSPCore core;

    @Before
    public void setUp() {
        // Robolectric drops the main looper's queue after each test, so a register that an
        // earlier test's login started may never have finished.
        PushService.resetState();
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        core = SdkFixture.createSdk(activity);
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    private void loginAndSubscribe() {
        assertTrue(SdkFixture.login(core).isSuccess());
        SdkFixture.waitFor(() -> standin.crashLogs().stream()
                .anyMatch(log -> "HSP_INDEX_PUSH_REGISTER_SUCCESS".equals(log.optString("StabilityCode"))));
    }

    /** What the push API holds for this device's token. */
    private JSONObject record() {
        try {
            // The record is looked up by app key, the type "GCM" and the token that InstanceID
            // gives for the same sender and scope.
            String token = InstanceID.getInstance(activity).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            return standin.push.token(standin.push.appKey(), "GCM", token);
        } catch (IOException e) {
            // Wrapped unchecked so record() can also be called inside the waitFor lambda below.
            throw new UncheckedIOException(e);
        }
    }

    /** The agreement call's callback values: ad, night and the result. */
    private static Object[] agreement(Consumer<HSPMessage.HSPAlertAdPushAgreementCB> call) {
        // SdkFixture.result turns the callback into a value; here the array holds ad at index 0,
        // night at 1 and the HSPResult at 2.
        return SdkFixture.result(done -> call.accept((ad, night, result) -> done.accept(new Object[] {ad, night, result})));
    }

    @Test
    public void loginRegistersTheDeviceTokenOfTheMember() throws Exception {
        loginAndSubscribe();
        JSONObject record = record();
        // The uid is the member number written as a decimal string.
        assertEquals(String.valueOf(core.getMemberNo()), record.getString("uid"));
        assertEquals(SENDER_ID, record.getString("senderId"));
        assertEquals("default-channel", record.getString("channel"));
        assertTrue(record.getBoolean("isNotificationAgreement"));
        assertFalse(record.getBoolean("isAdAgreement"));
    }

    @Test
    public void adPushAgreementIsRegisteredAndReadBack() throws Exception {
        loginAndSubscribe();
        // The callback gives back ad and night as true, and the stored record's night flag becomes
        // true.
        Object[] set = agreement(cb -> TCPushFCMRegister.setAdPushAgreement(true, true, false, cb));
        assertEquals(true, set[0]);
        assertEquals(true, set[1]);
        assertTrue(((HSPResult) set[2]).isSuccess());
        assertTrue(record().getBoolean("isNightAdAgreement"));

        // Without the saved agreement, the push API gives it back.
        PreferenceUtil.getPreferences().edit().clear().commit();
        Object[] got = agreement(TCPushFCMRegister::getAdPushAgreement);
        assertEquals(true, got[0]);
        assertEquals(true, got[1]);
        assertTrue(((HSPResult) got[2]).isSuccess());

        // Night ad push needs ad push.
        Object[] refused = agreement(cb -> TCPushFCMRegister.setAdPushAgreement(false, true, true, cb));
        assertEquals(false, refused[0]);
        assertEquals(false, refused[1]);
        assertEquals(4099, ((HSPResult) refused[2]).getCode());
        assertFalse(record().getBoolean("isNightAdAgreement"));
        // The toast is posted to the main looper, so the queue is run before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("declined"));

        // requestUnsubscription returns before the push API is updated, so the record is polled;
        // optBoolean defaults to true so an absent field keeps the wait going.
        assertTrue(TCPushFCMRegister.requestUnsubscription());
        SdkFixture.waitFor(() -> !record().optBoolean("isNotificationAgreement", true));
    }

    private List<JSONObject> events() {
        return standin.push.events();
    }

    @Test
    public void messagesAreShownAndTheirEventsReachTheCollector() throws Exception {
        loginAndSubscribe();
        Bundle data = new Bundle();
        data.putString("title", "Gift");
        data.putString("body", "A gift is waiting");
        data.putString("messageDeliveryReceipt", "receipt-1");
        data.putString("messageDeliveryReceiptData", "campaign=7");
        // The listener service is built by Robolectric and fed a data bundle directly, as if GCM
        // had delivered it.
        Robolectric.setupService(PushSdk.GcmListener.class).onMessageReceived(SENDER_ID, data);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Gift", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift is waiting", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The RECEIVED event reaches the collector asynchronously, so the test waits for the count
        // to become 1 before reading its fields.
        SdkFixture.waitFor(() -> events().size() == 1);
        JSONObject received = events().get(0);
        assertEquals("RECEIVED", received.getString("event"));
        assertEquals(standin.push.appKey(), received.getString("appKey"));
        assertEquals(String.valueOf(core.getMemberNo()), received.getString("uid"));
        assertEquals("receipt-1", received.getString("messageDeliveryReceipt"));
        assertEquals("campaign=7", received.getString("messageDeliveryReceiptData"));

        // The pending intent saved in the shown notification is what a tap would deliver, so
        // passing it to onOpened simulates opening the message.
        PushAnalytics.onOpened(activity, shadowOf(shown.get(0).contentIntent).getSavedIntent());
        SdkFixture.waitFor(() -> events().size() == 2);
        assertEquals("OPENED", events().get(1).getString("event"));
        assertEquals("receipt-1", events().get(1).getString("messageDeliveryReceipt"));

        // Firebase carries the receipt in the data map, beside the notification part.
        Map<String, String> fcmData = new HashMap<String, String>();
        fcmData.put("messageDeliveryReceipt", "receipt-2");
        fcmData.put("messageDeliveryReceiptData", "campaign=8");
        // The title and text come from the notification part, while the receipt comes from the
        // data map.
        Robolectric.setupService(PushSdk.FcmListener.class).onMessageReceived(new RemoteMessage(
                fcmData, new RemoteMessage.Notification("News", "Season 2 starts")));
        // The FCM message adds a second notification rather than replacing the GCM one.
        assertEquals(2, shadowOf(manager).size());
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "Season 2 starts".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        SdkFixture.waitFor(() -> events().size() == 3);
        assertEquals("RECEIVED", events().get(2).getString("event"));
        assertEquals("receipt-2", events().get(2).getString("messageDeliveryReceipt"));
        assertEquals("campaign=8", events().get(2).getString("messageDeliveryReceiptData"));
    }

    @Test
    public void queryOfAnUnknownTokenFailsAndAnEmptyAppKeyIsRefused() {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put(PushSdk.KEY_ACTIVITY, activity);
        options.put(PushSdk.KEY_SENDER_ID, SENDER_ID);
        AtomicReference<Integer> queried = new AtomicReference<Integer>();
        // Member 1000001 never registered. query accepts the call with ERROR_NONE, and the
        // callback later reports ERROR_SERVER_FAIL.
        assertEquals(PushSdk.ERROR_NONE, PushSdk.query(standin.push.appKey(), "1000001", (code, values) -> queried.set(code), options));
        SdkFixture.waitFor(() -> queried.get() != null);
        assertEquals(PushSdk.ERROR_SERVER_FAIL, (int) queried.get());

        AtomicReference<Integer> registered = new AtomicReference<Integer>();
        // The empty app key is refused at once. Idling the main looper shows the callback is never
        // called, and no token is stored.
        assertEquals(PushSdk.ERROR_INVALID_PARAMETERS, PushSdk.register("", "1000001", registered::set, options));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(registered.get());
        assertEquals(0, standin.push.tokenCount());

        // The refused register left the SDK free for the next one.
        assertEquals(PushSdk.ERROR_NONE, PushSdk.register(standin.push.appKey(), "1000001", registered::set, options));
        SdkFixture.waitFor(() -> registered.get() != null);
        assertEquals(PushSdk.ERROR_NONE, (int) registered.get());
        assertEquals(1, standin.push.tokenCount());
    }
}
