/*
 * Checks that server push data sent by the PlatformStandin after login reaches the handlers
 * registered with ServerPushService as decoded objects. One handler takes AnsServerPushMsg and the
 * other AnsServerPushPacket, and each stores what it gets for the asserts.
 */
package com.ixrorio.hsp.serverpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class ServerPushServiceTest {
    @Test
    public void pushedMessageAndPacketReachTheirHandlersDecoded() {
        Activity activity = SdkFixture.startGame();
        PlatformStandin standin = SdkFixture.startStandin(activity);
        // The try/finally stops standin even when an assert fails, since this class has no @After
        // to do it.
        try {
            assertTrue(SdkFixture.login(SdkFixture.createSdk(activity)).isSuccess());
            final AtomicReference<AnsServerPushMsg> message = new AtomicReference<AnsServerPushMsg>();
            final AtomicReference<AnsServerPushPacket> packet = new AtomicReference<AnsServerPushPacket>();
            // Two handlers are registered, one for each pushed type; each only records the object
            // it is given.
            ServerPushService.registerServerPushResponseHandler(new ServerPushMsgHSP13ResponseHandler() {
                @Override
                public void receivePacket(AnsServerPushMsg response) {
                    message.set(response);
                }
            });
            ServerPushService.registerServerPushResponseHandler(new ServerPushPacketHSP13ResponseHandler() {
                @Override
                public void receivePacket(AnsServerPushPacket response) {
                    packet.set(response);
                }
            });

            AnsServerPushMsg pushedMessage = new AnsServerPushMsg();
            pushedMessage.senderMemberNo = 4242;
            pushedMessage.message = "Guild raid starts now";
            // broadcast sends the object to the logged-in client; the wait below does not depend
            // on which of the two arrives first.
            standin.broadcast(pushedMessage);
            AnsServerPushPacket pushedPacket = new AnsServerPushPacket();
            pushedPacket.senderMemberNo = 4343;
            pushedPacket.packetTag = 7;
            // The contents hold a negative byte, -2, so the compare also checks that signed bytes
            // survive decoding.
            pushedPacket.contents = new Vector<Byte>(Arrays.asList((byte) 1, (byte) -2, (byte) 3));
            standin.broadcast(pushedPacket);

            // Both references must be filled; waitFor runs the main looper while it polls, so
            // handler work posted there gets to run.
            SdkFixture.waitFor(() -> message.get() != null && packet.get() != null);
            assertEquals(4242, message.get().senderMemberNo);
            assertEquals("Guild raid starts now", message.get().message);
            assertEquals(4343, packet.get().senderMemberNo);
            assertEquals(7, packet.get().packetTag);
            assertArrayEquals(pushedPacket.contents.toArray(), packet.get().contents.toArray());
        } finally {
            standin.stop();
        }
    }
}
