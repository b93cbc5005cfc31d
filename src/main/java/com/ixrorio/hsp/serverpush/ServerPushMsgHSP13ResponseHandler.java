package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;

/**
 * Receives the messages that the mashup server pushes (ServerPushService).
 */
public interface ServerPushMsgHSP13ResponseHandler {
    /**
     * Called once for each message the server pushes.
     */
    void receivePacket(AnsServerPushMsg response);
}
