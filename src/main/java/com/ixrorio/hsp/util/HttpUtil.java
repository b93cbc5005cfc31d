package com.ixrorio.hsp.util;

public final class HttpUtil {
    private HttpUtil() {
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
