package com.ixrorio.hsp.util;

import android.net.Uri;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        // A string of only spaces is not empty.
        return value == null || value.length() == 0;
    }

    /**
     * The length of the text in UTF-8 bytes; 0 for null.
     */
    public static int getTextByteLength(String value) {
        // Example: "é" is one char but two UTF-8 bytes.
        return value != null ? value.getBytes(StandardCharsets.UTF_8).length : 0;
    }

    /**
     * Appends the parameters, URL-encoded, as the query of base.
     */
    public static String makeRequestURLString(String base, Map<String, String> params) {
        // Any query already in base is kept, and the parameters are added after it, each encoded.
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Reads the stream to its end as UTF-8.
     */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads until -1. The stream is not closed here, so the caller owns it.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * The login server's address that trades an IdP's token data for the provider's access token.
     */
    public static String getToastLoginUrl(String provider, Map<String, String> tokenData) {
        // provider goes into the path as given. Only tokenData is encoded, into the query.
        return makeRequestURLString(LncInfoManager.getServerInfoMap().get("LOGIN") + "/token/" + provider, tokenData);
    }
}
