package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the platform's servers.
 */
public final class HttpManager {
    private static final String TAG = "HttpManager";
    /**
     * Applies to connecting and to each read separately, so a whole request can take longer.
     */
    private static final int TIMEOUT_MS = 10000;

    private HttpManager() {
    }

    /**
     * GETs the url on a worker thread. The handler gets success for a 2xx status and an HTTP
     * failure with the status as its code otherwise, with the status and the content read for
     * responseType.
     */
    public static void requestGet(final String url, final HttpUtil.ResponseType responseType, final Object extra,
                                  final HSPHttpResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.HttpResult httpResult = requestSync(url, null, responseType);
                    int status = httpResult.getStatusCode();
                    // 200 to 299 only; a 3xx that is not followed fails with its status.
                    HSPResult result = (status / 100 == 2) ? HSPResult.getSuccessResult("HTTP")
                            : HSPResult.getResult("HTTP", status);
                    HandlerDelegator.delegateEventHolder(handler, extra, result, status, httpResult.getContent());
                } catch (IOException e) {
                    Log.w(TAG, "requestGet " + url + " : " + e);
                    // Any I/O failure, a timeout, an unknown host or a malformed url gives 9998
                    // with no status or content.
                    HandlerDelegator.delegateEventHolder(handler, extra, HSPResult.getResult("HTTP", 9998, e.toString()));
                }
            }
        });
    }

    /**
     * GETs the url, or POSTs the body to it when body is not null, on the calling thread.
     */
    public static HttpUtil.HttpResult requestSync(String url, byte[] body, HttpUtil.ResponseType responseType) throws IOException {
        // The body goes as application/octet-stream.
        return requestSync(body != null ? "POST" : "GET", url, body, "application/octet-stream", responseType);
    }

    /**
     * Sends the request with the method, and the body of the content type when body is not null,
     * on the calling thread.
     */
    public static HttpUtil.HttpResult requestSync(String method, String url, byte[] body, String contentType,
                                                  HttpUtil.ResponseType responseType) throws IOException {
        // A malformed url throws MalformedURLException, an IOException. openConnection does not
        // connect yet.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                // Closed before getResponseCode, which sends the request and reads the answer.
                out.close();
            }
            // Returns 4xx and 5xx codes instead of throwing for them.
            int status = connection.getResponseCode();
            Object content = null;
            // A non-2xx body is never read, and neither is any body for NONE; content then stays
            // null.
            if (status / 100 == 2 && responseType != HttpUtil.ResponseType.NONE) {
                InputStream in = connection.getInputStream();
                try {
                    // Every type but STRING and NONE is read as raw bytes.
                    content = (responseType == HttpUtil.ResponseType.STRING) ? StringUtil.toString(in) : readBytes(in);
                } finally {
                    in.close();
                }
            }
            return new HttpUtil.HttpResult(status, content);
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until the stream ends.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
