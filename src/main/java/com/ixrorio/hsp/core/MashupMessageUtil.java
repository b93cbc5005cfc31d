package com.ixrorio.hsp.core;

import XDR.IMessage;
import XDR.XDRException;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;

import java.io.IOException;

/**
 * Sends XDR requests to the mashup server. The handler gets the whole answer message's bytes;
 * a failed result means the answer could not be had.
 */
public final class MashupMessageUtil {
    private static final String TAG = "MashupMessageUtil";

    private MashupMessageUtil() {
    }

    /**
     * Fills the header with the logged-in member and session, which the server checks.
     */
    public static void makeHeader(ReqHeader header) {
        header.memberNo = HSPCore.getInstance().getMemberNo();
        header.sessionId = HSPSilosService.getSessionId();
        header.gameNo = HSPCore.getInstance().getGameNo();
    }

    public static void request(IMessage message, HSPResHandler handler) {
        HSPMashupService.request(message, handler);
    }

    /**
     * Reads an answer's bytes, as a request's handler got them, into the message. Bytes that do
     * not hold it are logged and leave the message as it was filled so far.
     */
    public static void load(IMessage message, byte[] data) {
        try {
            message.Load(data, 0);
        } catch (IOException | XDRException | RuntimeException e) {
            Log.e(TAG, "load " + message.GetName() + " : " + e);
        }
    }
}
