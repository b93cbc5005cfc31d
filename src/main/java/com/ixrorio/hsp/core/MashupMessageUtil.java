package com.ixrorio.hsp.core;

import XDR.IMessage;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;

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
        // Read at each call. With no connector started, the session id is 0.
        header.memberNo = HSPCore.getInstance().getMemberNo();
        header.sessionId = HSPSilosService.getSessionId();
        header.gameNo = HSPCore.getInstance().getGameNo();
    }

    public static void request(IMessage message, HSPResHandler handler) {
        HSPMashupService.request(message, handler);
    }

    /**
     * Reads the answer's bytes into answer, whose header is given, and returns what the request
     * ends with: a failed result as it is, a MASHUP failure when the bytes cannot be read (the
     * protocol error code), the header's non-zero status as a MASHUP failure, or the success.
     */
    public static HSPResult loadAnswer(HSPResult result, byte[] data, IMessage answer, AnsHeader header) {
        if (!result.isSuccess()) {
            return result;
        }
        try {
            // The header is read only after this load, so it must be the header that answer fills.
            answer.Load(data, 0);
        } catch (Exception e) {
            Log.e(TAG, answer.GetName() + " : " + e, e);
            return HSPResult.getResult("MASHUP", 9997, e.toString());
        }
        // An answer that loads but has a non-zero status becomes a MASHUP failure with that status
        // as its code.
        return header.status == 0 ? result : HSPResult.getResult("MASHUP", header.status);
    }

    /**
     * Reads the answer's bytes into the message. A bad answer is only logged, so the message keeps
     * what was read before the fault.
     */
    public static void load(IMessage message, byte[] data) {
        try {
            message.Load(data, 0);
        } catch (Exception e) {
            Log.e(TAG, message.GetName() + " : " + e, e);
        }
    }
}
