/*
 * Tests HSPSns ticket reporting and loading, with a device member logged in during setUp. Plain
 * tickets and game tickets are kept apart. The loaded data is the id and the ticket joined by a
 * space, and a provider with no ticket gives an error and empty data. Reporting a Google ticket
 * updates the IdP id cached in the loaded detailed profile, but not when the server refuses the
 * report.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.core.HSPResHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPSnsTest {
    private PlatformStandin standin;
    private HSPCore core;

    @Before
    public void setUp() {
        Activity activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        core = SdkFixture.createSdk(activity);
        assertTrue(SdkFixture.login(core).isSuccess());
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    /** Makes the call with a handler and waits for its result and data. */
    private static Object[] call(Consumer<HSPResHandler> call) {
        AtomicReference<Object[]> got = new AtomicReference<Object[]>();
        call.accept(new HSPResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] data) {
                got.set(new Object[] { result, data });
            }
        });
        SdkFixture.waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void reportedTicketsLoadBackAsIdAndTicketAndNoneIsAnSnsError() {
        assertTrue(((HSPResult) call(h -> HSPSns.reportIdpAuthTicket("facebook", "fb-7", "ticket-7", h))[0]).isSuccess());
        // The true flag reports a game ticket; the standin's facebook ticket checked below still
        // holds the first report, so the two are kept apart.
        assertTrue(((HSPResult) call(h -> HSPSns.reportIdpAuthTicket("facebook", "fg-8", "game-ticket-8", true, h))[0]).isSuccess());
        assertArrayEquals(new String[] { "fb-7", "ticket-7" }, standin.social.ticket(core.getMemberNo(), "facebook"));

        Object[] loaded = call(h -> HSPSns.loadIdpAuthTicket("facebook", h));
        assertTrue(((HSPResult) loaded[0]).isSuccess());
        // The plain load gives "id ticket", joined by one space.
        assertEquals("fb-7 ticket-7", new String((byte[]) loaded[1]));
        Object[] game = call(h -> HSPSns.loadIdpAuthTicket("facebook", true, h));
        assertEquals("fg-8 game-ticket-8", new String((byte[]) game[1]));

        // With no google ticket the load fails with this code, and the data is an empty array, not
        // null.
        Object[] none = call(h -> HSPSns.loadIdpAuthTicket("google", h));
        HSPResult failed = (HSPResult) none[0];
        assertFalse(failed.isSuccess());
        assertEquals(-2130665472, failed.getCode());
        assertEquals(0, ((byte[]) none[1]).length);
    }

    @Test
    public void aReportedTicketChangesTheLoadedIdpIdOnlyWhenTheServerTakesIt() {
        HSPMyProfile my = SdkFixture.result(done -> HSPMyProfile.loadMyProfile((p, r) -> done.accept(p)));
        // Loads the detailed profile so that mDetailedProfile and its IdP map exist for the checks
        // below.
        SdkFixture.result(done -> my.loadDetailedProfile((d, r) -> done.accept(d)));
        // Hides the Google id before the report; the flag must survive it.
        HSPResult hidden = SdkFixture.result(done -> my.confirmToExposeIdpID(HSPIDPCode.HSP_IDPCODE_GOOGLE, false, done::accept));
        assertTrue(hidden.isSuccess());
        assertTrue(((HSPResult) call(h -> HSPSns.reportIdpAuthTicket("google", "g-7", "ticket-7", h))[0]).isSuccess());
        // After the report the cached entry carries the new id, while its expose flag stays false.
        HSPDetailedProfile.HSPIDPInfo google = my.mDetailedProfile.mIDPInfoMap.get(HSPIDPCode.HSP_IDPCODE_GOOGLE);
        assertEquals("g-7", google.mIDPID);
        assertFalse(google.mExposeID);

        // The server refuses an empty id; the loaded id stays.
        HSPResult refused = (HSPResult) call(h -> HSPSns.reportIdpAuthTicket("google", "", "ticket-8", h))[0];
        assertEquals(PlatformStandin.MISSING_FIELD, refused.getCode());
        assertEquals("g-7", my.mDetailedProfile.mIDPInfoMap.get(HSPIDPCode.HSP_IDPCODE_GOOGLE).mIDPID);
    }
}
