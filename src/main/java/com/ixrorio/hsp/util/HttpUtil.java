package com.ixrorio.hsp.util;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpUtil {
    /**
     * Ten seconds to connect, and ten seconds separately for each wait on a read.
     */
    private static final int TIMEOUT_MS = 10000;

    private HttpUtil() {
    }

    /**
     * Sends the request (its method, address and headers) on the calling thread. For STRING the
     * content is the body, or the error body for a status that is not 2xx; otherwise it is null.
     */
    public static HttpResult queryRESTurl(HttpRequestBase request, ResponseType responseType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // This sends the request and blocks until the status arrives or a timeout throws an
            // IOException.
            int status = connection.getResponseCode();
            // getErrorStream can be null when the server sent no body, so in is checked below.
            InputStream in = (status / 100 == 2) ? connection.getInputStream() : connection.getErrorStream();
            String content = null;
            if (in != null && responseType == ResponseType.STRING) {
                try {
                    // The stream is closed even when reading fails. For NONE and BYTES nothing is
                    // read.
                    content = StringUtil.toString(in);
                } finally {
                    in.close();
                }
            }
            return new HttpResult(status, content);
        } finally {
            // Disconnecting in finally frees the connection when the request or the read throws.
            connection.disconnect();
        }
    }

    /**
     * How the body of an answer is read: not at all, as a UTF-8 string, or as bytes.
     */
    public enum ResponseType {
        NONE,
        STRING,
        BYTES
    }

    public static final class HttpResult {
        private final int mStatusCode;
        private final Object mContent;

        public HttpResult(int statusCode, Object content) {
            mStatusCode = statusCode;
            mContent = content;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Object getContent() {
            return mContent;
        }
    }
}
