/*
 * Connects server push messages from HSPMashupService to caller handlers. Each
 * registerServerPushResponseHandler overload installs a ResponseHooker for one message ID,
 * AnsServerPushMsg.nMsgID or AnsServerPushPacket.nMsgID. When a response with that ID arrives, the
 * hooker decodes the raw bytes from offset 0 into a new object and passes it to the handler.
 */
package com.ixrorio.hsp.serverpush;

import XDR.XDRException;

import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.io.IOException;

public class ServerPushService {
    @SuppressWarnings("unused")
    private static final String TAG = "ServerPushService";
    
    private ServerPushService() {
    }
    
    public static void registerServerPushResponseHandler(
			final ServerPushMsgHSP13ResponseHandler handler) {
    	HSPMashupService.putResponseHooker(AnsServerPushMsg.nMsgID,
    									   new HSPMashupService.ResponseHooker() {
    										@Override
    										public void onReceiveResponse(
												int cmd, byte[] data) {
    											AnsServerPushMsg response = new AnsServerPushMsg();
    											try {
    												// Decode errors are only logged; the handler still
    												// receives the object, which may be only partly
    												// filled.
    												response.Load(data, 0);
    											}
    											catch (IOException e) {
    												Log.e(TAG, e.toString(), e);
    											}
    											catch (XDRException e) {
    												Log.e(TAG, e.toString(), e);
    											}
    											
    											// handler is captured when the hooker is created, so
    											// registering a null handler installs a hooker that
    											// decodes each push and then discards it.
    											if (handler != null) {
    												handler.receivePacket(response);
    											}
    										}
			});
	}

    public static void registerServerPushResponseHandler(
			final ServerPushPacketHSP13ResponseHandler handler) {
		// Same flow as the overload above, keyed by AnsServerPushPacket.nMsgID and decoding into
		// AnsServerPushPacket.
		HSPMashupService.putResponseHooker(AnsServerPushPacket.nMsgID,
										   new HSPMashupService.ResponseHooker() {
    										@Override
    										public void onReceiveResponse(
												int cmd, byte[] data) {
    											AnsServerPushPacket response = new AnsServerPushPacket();
    											try {
    												response.Load(data, 0);
    											}
    											catch (IOException e) {
    												Log.e(TAG, e.toString(), e);
    											}
    											catch (XDRException e) {
    												Log.e(TAG, e.toString(), e);
    											}
    	
    											if (handler != null) {
    												handler.receivePacket(response);
    											}
    										}
										});
	}

}
