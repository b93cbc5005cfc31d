package com.pridalio.android.pushsdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * One request to a push server: a JSON POST when it has a body, a GET otherwise. It runs in the
 * background, and its callbacks run on the main thread.
 */
final class HttpRequest {

    /** Gets the server's answer: its result and its JSON body, null when the body is empty. */
    interface ResponseCallback {
        void onResult(Result result, JSONObject json);
    }

    /** Gets what kept the request from an answer: an IOException, JSONException or ServerException. */
    interface ErrorCallback {
        void onError(Throwable throwable);
    }

    private final String url;
    private final int timeoutMillis;
    private JSONObject body;

    HttpRequest(String url, TimeUnit unit, double timeout) {
        this.url = url;
        // The product is truncated to an int: SECONDS with 30.0 gives 1000 * 30.0 = 30000 ms, and
        // with 1.5 gives 1500 ms.
        this.timeoutMillis = (int) (unit.toMillis(1) * timeout);
    }

    /**
     * The body stays on the request, so the background execute sends it as a POST. Exactly one of
     * the callbacks runs, on the main thread, after the task ends.
     */
    void post(JSONObject body, ResponseCallback onResult, ErrorCallback onError) {
        this.body = body;
        new RequestTask(this, new ResponseWrapper(this, onResult, onError)).execute();
    }

    /**
     * Sends the request on the calling thread and reads the answer.
     */
    Result execute() throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);

            if ( null != body ) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                final OutputStream out = connection.getOutputStream();
                try {
                    // Written as UTF-8 to match the charset in the Content-Type.
                    out.write(body.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }

            final int code = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error stream is read
            // instead. It can be null, which gives an empty body.
            final InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();

            return new Result(code, (null != in) ? read(in) : "");
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ( (n = in.read(buffer)) != -1 ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The server's answer. It succeeded when its status is 2xx.
     */
    static class Result {
        final int code;
        final boolean success;
        final String body;

        Result(int code, String body) {
            this.code = code;
            // A 3xx or 4xx answer is not a success but still reaches onResult. Only a 5xx answer
            // becomes an error.
            this.success = code >= 200 && code < 300;
            this.body = body;
        }

        @Override
        public String toString() {
            return "code=" + code + ",body=" + body;
        }
    }

    /**
     * The server failed on its side: it answered with a 5xx status.
     */
    static class ServerException extends Exception {
        ServerException(String message) {
            super(message);
        }
    }

    /**
     * Turns the outcome of a request into one of its callbacks: a 5xx answer or a body that is not
     * JSON becomes an error.
     */
    static class ResponseWrapper {
        private final HttpRequest request;
        private final ResponseCallback onResult;
        private final ErrorCallback onError;
        /**
         * Written on the background thread and read in deliver. AsyncTask runs onPostExecute after
         * doInBackground returns, so deliver sees these values.
         */
        private Result result;
        private JSONObject json;
        private Throwable error;

        ResponseWrapper(HttpRequest request, ResponseCallback onResult, ErrorCallback onError) {
            this.request = request;
            this.onResult = onResult;
            this.onError = onError;
        }

        void onResponse(Result response) {
            result = response;

            // This check comes before parsing, so a 5xx answer becomes a ServerException whatever
            // its body holds.
            if ( response.code >= 500 ) {
                error = new ServerException(request.url + "," + response);
                return;
            }

            try {
                // An empty body gives null json, not an error. A non-empty body that is not a JSON
                // object goes to onError, even with a 2xx status.
                json = response.body.isEmpty() ? null : new JSONObject(response.body);
            } catch (JSONException e) {
                error = e;
            }
        }

        void onFailure(Throwable throwable) {
            error = throwable;
        }

        void deliver() {
            if ( null != error ) {
                onError.onError(error);
            } else {
                onResult.onResult(result, json);
            }
        }
    }

    /**
     * Sends the request in the background; the wrapper gives its callback on the main thread.
     */
    static class RequestTask extends AsyncTask<Void, Void, Void> {
        private final HttpRequest request;
        private final ResponseWrapper wrapper;

        RequestTask(HttpRequest request, ResponseWrapper wrapper) {
            this.request = request;
            this.wrapper = wrapper;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                wrapper.onResponse(request.execute());
            } catch (IOException | RuntimeException e) {
                wrapper.onFailure(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            wrapper.deliver();
        }
    }
}
