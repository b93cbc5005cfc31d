package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

/**
 * Receives the packets that the mashup server pushes (ServerPushService).
 */
public interface ServerPushPacketHSP13ResponseHandler {
    /**
     * Called once for each packet the server pushes.
     */
    void receivePacket(AnsServerPushPacket response);
}
