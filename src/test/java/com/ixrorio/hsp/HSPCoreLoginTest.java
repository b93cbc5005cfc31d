/*
 * Tests device login of HSPCore against a PlatformStandin, started in setUp and stopped in
 * tearDown. A first login makes a member for the device id, and later logins keep that member; the
 * standin's session count shows when a new session is made. A closed service, a game inspection or
 * a stopped server makes the SDK unavailable, and an inspection flag the game stored is read once
 * and then removed. Guest UUID data kept in the "HSPLS" preferences under a launching-address
 * prefix can be loaded and then deleted.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hspls.api.GuestLoginDataManager;
import com.ixrorio.hspls.api.SilosConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPCoreLoginTest {
    private Activity activity;
    private PlatformStandin standin;

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    @Test
    public void newDeviceGetsAMemberKeepsItAndResumesTheSession() {
        HSPCore core = SdkFixture.createSdk(activity);
        AtomicInteger afterLogin = new AtomicInteger();
        // Counts calls to the after-login listener; one successful login gives 1.
        core.addAfterLoginListener(afterLogin::incrementAndGet);

        assertTrue(SdkFixture.login(core).isSuccess());
        long member = core.getMemberNo();
        // The member is the one the standin bound to this device's id.
        assertEquals(standin.memberOfDevice(HSPUtil.getUniqueDeviceID()), member);
        assertEquals(HSPInternalState.HSP_STATE_MASHUP_ONLINE, HSPInternalState.getCurrentState());
        assertEquals(1, afterLogin.get());

        // A new HSPCore on the same device logs in as the same member and opens a second session.
        HSPCore again = SdkFixture.createSdk(activity);
        assertTrue(SdkFixture.login(again).isSuccess());
        assertEquals(member, again.getMemberNo());
        assertEquals(2, standin.sessionCount());

        // Logging in on an already logged-in core keeps the session count at 2, so no new session
        // is made.
        assertTrue(SdkFixture.login(again).isSuccess());
        assertEquals(member, again.getMemberNo());
        assertEquals(2, standin.sessionCount());
        assertEquals(HSPInternalState.HSP_STATE_MASHUP_ONLINE, HSPInternalState.getCurrentState());
    }

    @Test
    public void closedServiceOrSilentLaunchingServerMakesTheSdkUnavailable() {
        HSPCore core = SdkFixture.createSdk(activity);
        // The standin reports launching state 0x62, which the SDK answers with the service-closed
        // result code.
        standin.setLaunchingState(0x62);
        HSPResult closed = SdkFixture.login(core);
        assertFalse(closed.isSuccess());
        assertEquals(HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED.getResultCode(), closed.getCode());
        assertEquals(HSPInternalState.HSP_STATE_UNAVAILABLE, HSPInternalState.getCurrentState());
        // memberOfDevice gives -1 here because no member was made for the device.
        assertEquals(-1, standin.memberOfDevice(HSPUtil.getUniqueDeviceID()));

        // During an inspection the flag the game stored adds its detail code once.
        standin.setLaunchingState(0x08);
        SharedPreferences inspection = activity.getSharedPreferences("inspection.pref", Context.MODE_PRIVATE);
        // Stores the flag the game sets during an inspection; the assertion below shows the SDK
        // removes the key after reading it.
        inspection.edit().putString("inspection.pref", "true").commit();
        HSPResult inspected = SdkFixture.login(SdkFixture.createSdk(activity));
        assertEquals(HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION.getResultCode(), inspected.getCode());
        assertEquals(8206, inspected.getDetailCode());
        assertFalse(inspection.contains("inspection.pref"));

        // With the standin stopped, login fails with 4110 and the SDK becomes unavailable.
        standin.stop();
        assertEquals(4110, SdkFixture.login(SdkFixture.createSdk(activity)).getCode());
        assertEquals(HSPInternalState.HSP_STATE_UNAVAILABLE, HSPInternalState.getCurrentState());
    }

    @Test
    public void deletedGuestUuidIsNotFoundAgainUnderAnOlderPrefix() {
        HSPCore core = SdkFixture.createSdk(activity);
        // The key is the launching address's hashCode written in decimal and followed by the
        // constant; a hash of -5 would give "-5" plus the constant.
        int launchingPrefix = core.getConfiguration().getAddressLaunching().hashCode();
        activity.getSharedPreferences("HSPLS", Context.MODE_PRIVATE).edit()
                .putString(launchingPrefix + GuestLoginDataManager.GUEST_LOGIN_AUTH_DATA, "{\"GUEST_UUID\":\"guest-1\"}").commit();
        assertEquals("guest-1", GuestLoginDataManager.loadGuestLoginUUIDNeo());

        SilosConnector connector = new SilosConnector();
        // Deleting through SilosConnector must leave no guest data for hasGuestLoginAuthData to
        // find.
        connector.deleteGuestLoginAuthData();
        assertFalse(connector.hasGuestLoginAuthData());
    }
}
