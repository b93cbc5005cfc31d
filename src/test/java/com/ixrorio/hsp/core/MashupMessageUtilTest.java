/*
 * Checks how MashupMessageUtil reports a request whose connection is lost. Each test starts the
 * game, the PlatformStandin on the launching port and a logged-in SDK, then sends ReqSetNickname
 * through MashupMessageUtil.request and drives the main looper until the handler answers.
 */
package com.ixrorio.hsp.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetNickname;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class MashupMessageUtilTest {
    private PlatformStandin standin;
    private HSPCore core;

    @Before
    public void setUp() {
        Activity activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        core = SdkFixture.createSdk(activity);
        // A failed login stops the test here, before any request is sent.
        assertTrue(SdkFixture.login(core).isSuccess());
    }

    @After
    public void tearDown() {
        // Each setUp starts a new PlatformStandin on the same port, so the old one is stopped
        // after every test.
        standin.stop();
    }

    /** Sends ReqSetNickname for the member and returns what reached the handler, checking it came on the UI thread. */
    private Object[] setNickname(long memberNo, String nickname) {
        final AtomicReference<Object[]> received = new AtomicReference<Object[]>();
        ReqSetNickname request = new ReqSetNickname();
        // makeHeader fills the request's header before the member number and nickname are set and
        // the request is sent.
        MashupMessageUtil.makeHeader(request.header);
        request.memberNo = memberNo;
        request.nickname = nickname;
        MashupMessageUtil.request(request, new HSPUiResHandler() {
            @Override
            public void onReceive(Object sender, HSPResult result, byte[] data) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                // Result and data are kept as one array, so a single non-null check tells waitFor
                // that both have arrived.
                received.set(new Object[] {result, data});
            }
        });
        // waitFor fails after ten seconds, so a request that never answers fails the test instead
        // of hanging it.
        SdkFixture.waitFor(() -> received.get() != null);
        return received.get();
    }

    @Test
    public void droppedConnectionComesBackAsFailure() {
        // Even with its connection dropped, the request must reach the handler, with a result
        // whose isSuccess is false.
        standin.dropConnections();
        assertFalse(((HSPResult) setNickname(core.getMemberNo(), "Lost")[0]).isSuccess());
    }
}
