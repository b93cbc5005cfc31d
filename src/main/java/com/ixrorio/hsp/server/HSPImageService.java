package com.ixrorio.hsp.server;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Members' photos at the image server, the PHOTO address of the launching answer's server map.
 * A photo is at PHOTO/memberNo/photoNo (its thumbnail with ?type=thumbnail); the member uploads it
 * there with a PNG POST and removes it with a DELETE, both carrying the member's session. The
 * handler gets an HTTP result: success for a 2xx status, else the status, or 9998 when the server
 * could not be reached and 9997 when there was no image to upload.
 */
public final class HSPImageService {
    private static final String TAG = "HSPImageService";
    private static final int RESULT_NETWORK_ERROR = 9998;
    private static final int RESULT_NO_IMAGE = 9997;

    private HSPImageService() {
    }

    /**
     * Null when the launching answer names no image server.
     */
    public static String getUserPhotoUrl(long memberNo, int photoNo, boolean thumbnail) {
        // The address comes from the launching answer's server map.
        String server = HSPCore.getInstance().getServiceProperties()
                .getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO);
        if (server == null) {
            return null;
        }
        // memberNo 12 and photoNo 3 give server + "/12/3", or server + "/12/3?type=thumbnail" for
        // the thumbnail.
        String url = server + "/" + memberNo + "/" + photoNo;
        return thumbnail ? url + "?type=thumbnail" : url;
    }

    public static void uploadUserPhoto(long memberNo, int photoNo, Bitmap photo, HSPHttpResHandler handler) {
        request("POST", memberNo, photoNo, photo, handler);
    }

    public static void deleteUserPhoto(long memberNo, int photoNo, HSPHttpResHandler handler) {
        request("DELETE", memberNo, photoNo, null, handler);
    }

    private static void request(final String method, long memberNo, int photoNo, final Bitmap photo,
                                final HSPHttpResHandler handler) {
        // URL and session id are taken on the caller's thread, before the task runs.
        final String url = getUserPhotoUrl(memberNo, photoNo, false);
        final long sessionId = HSPSilosService.getSessionId();
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // This is checked before the URL, so a POST without a photo gets 9997 even with no
                // image server.
                if ("POST".equals(method) && photo == null) {
                    HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("HTTP", RESULT_NO_IMAGE, "no image"));
                    return;
                }
                try {
                    // A missing image server is reported like an unreachable one: 9998.
                    if (url == null) {
                        throw new IOException("no image server");
                    }
                    byte[] png = null;
                    if (photo != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality 100.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                        png = out.toByteArray();
                    }
                    // The URL has no query of its own, hence "?". A DELETE passes a null body, so
                    // nothing is written.
                    int status = HttpManager.requestSync(method, url + "?sessionId=" + sessionId, png, "image/png",
                            HttpUtil.ResponseType.NONE).getStatusCode();
                    // Only 200 to 299 succeed; 404 fails with code 404.
                    HSPResult result = (status / 100 == 2) ? HSPResult.getSuccessResult("HTTP") : HSPResult.getResult("HTTP", status);
                    // Only this path passes the status; the 9997 and 9998 results carry none.
                    HandlerDelegator.delegateEventHolder(handler, null, result, status, null);
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + " : " + e);
                    HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("HTTP", RESULT_NETWORK_ERROR, e.toString()));
                }
            }
        });
    }
}
