/*
 * Tests a wss domain by opening a WebSocket through a shared OkHttp client and waiting on a latch
 * until the handshake succeeds or fails. The result is mapped to a RequestResult: a null error on
 * open, OptimalDomainTimeoutException for timeouts, and the failure's throwable otherwise.
 */
package com.pridalio.android.optimaldomain.http;

import android.content.Context;

import com.pridalio.android.optimaldomain.exception.OptimalDomainTimeoutException;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Blocking WebSocket connect test (opening handshake only) used to test a wss domain.
 */
public class WebSocketManager {
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 3000;

    /**
     * One client serves every test, so its connection pool and threads are shared between them.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Opens a WebSocket to uri, waits for the handshake to finish or fail, then closes it.
     * Never returns null.
     */
    public static RequestResult testConnectSync(Context context, URI uri) {
        final CountDownLatch done = new CountDownLatch(1);
        // The listener runs on OkHttp's thread, so it hands the failure back through this
        // one-element array; the latch's countDown before await makes the write visible here.
        final Throwable[] failure = new Throwable[1];

        WebSocket webSocket;
        try {
            Request request = new Request.Builder().url(uri.toString()).build();
            webSocket = sClient.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // 1000 is the normal-closure code; only the handshake matters, so the socket
                    // is closed as soon as it opens.
                    webSocket.close(1000, null);
                    done.countDown();
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    failure[0] = t;
                    done.countDown();
                }
            });
        } catch (Exception e) {
            return new RequestResult(e);
        }

        try {
            // Waits up to 3000 + 3000 = 6000 ms; if neither callback has run by then, the socket
            // is cancelled and a timeout is reported.
            if (!done.await(CONNECT_TIMEOUT_MS + READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                webSocket.cancel();
                return new RequestResult(new OptimalDomainTimeoutException(new SocketTimeoutException("WebSocket handshake timed out")));
            }
        } catch (InterruptedException e) {
            webSocket.cancel();
            // Restores the interrupt flag so that callers still see it.
            Thread.currentThread().interrupt();
            return new RequestResult(e);
        }

        Throwable t = failure[0];
        if (t instanceof SocketTimeoutException) return new RequestResult(new OptimalDomainTimeoutException(t));
        return new RequestResult(t);
    }
}
