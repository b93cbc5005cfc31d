/*
 * Tests a domain with one blocking GET and reports the outcome as a RequestResult. The error is
 * null for a 2xx status, an OptimalDomainHttpException for any other status, an
 * OptimalDomainTimeoutException for a socket timeout, and the raw exception for anything else.
 */
package com.pridalio.android.optimaldomain.http;

import com.pridalio.android.optimaldomain.exception.OptimalDomainHttpException;
import com.pridalio.android.optimaldomain.exception.OptimalDomainTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Blocking HTTP(S) GET used to test a domain.
 */
public class HttpManager {
    /**
     * Connect and read are limited separately, and the read limit applies to each wait for data,
     * not to the whole body.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 3000;

    /**
     * Requests the url and reads the whole response. Never returns null.
     */
    public static RequestResult httpRequestGetSync(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // A cached answer would not measure the domain.
            connection.setUseCaches(false);

            int statusCode = connection.getResponseCode();
            boolean success = statusCode >= 200 && statusCode < 300;
            // The body is read to its end and discarded; an error body comes from getErrorStream,
            // which may be null.
            drain(success ? connection.getInputStream() : connection.getErrorStream());

            return new RequestResult(success ? null : new OptimalDomainHttpException(statusCode));
        } catch (SocketTimeoutException e) {
            return new RequestResult(new OptimalDomainTimeoutException(e));
        } catch (Exception e) {
            return new RequestResult(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Reads in 4096-byte chunks until end of stream and closes the stream even if a read throws; a
     * null stream is skipped.
     */
    private static void drain(InputStream in) throws IOException {
        if (in == null) return;
        try {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // discard
            }
        } finally {
            in.close();
        }
    }
}
