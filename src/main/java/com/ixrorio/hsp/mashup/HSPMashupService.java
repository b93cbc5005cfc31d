/*
 * initialize closes any old connection, connects, and starts a reader thread; request must follow
 * it, or writeFrame throws and the handler gets a network error. request registers each handler by
 * a new transaction id, and the reader removes it when the answer or the end of the connection
 * comes, so each handler is called at most once. The socket, stream and heartbeat task are guarded
 * by the class lock, while the two handler maps are concurrent. close cancels the heartbeat, so
 * startHeartBeatTask must be called again after each initialize.
 */
package com.ixrorio.hsp.mashup;

import XDR.IMessage;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client end of the connection to the mashup server (GAMESVR in the launching server map):
 * one TCP connection carrying frames of [int32 length][int64 transaction id][XDR message]. An
 * answer carries its request's transaction id and goes to that request's handler; a frame the
 * server sends unasked carries transaction id 0 and goes to the hooker of its message id. A frame
 * with no message is a heartbeat.
 */
public final class HSPMashupService {
    private static final String TAG = "HSPMashupService";
    /**
     * Applies to the connect only; reads have no timeout, so the reader blocks until data comes or
     * the socket closes.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * The first heartbeat goes out 30 seconds after scheduling, then every 30 seconds.
     */
    private static final long HEARTBEAT_INTERVAL_SEC = 30;
    /** the connection failed or was lost (the silos network error code) */
    private static final int RESULT_NETWORK_ERROR = 9998;
    /** the message could not be encoded (the silos protocol error code) */
    private static final int RESULT_PROTOCOL_ERROR = 9997;

    public interface ResponseHooker {
        void onReceiveResponse(int cmd, byte[] data);
    }

    /**
     * Keyed by message id; a later put for the same id replaces the earlier hooker.
     */
    private static final Map<Integer, ResponseHooker> sResponseHookers = new ConcurrentHashMap<Integer, ResponseHooker>();
    /**
     * Removed atomically by the reader or by fail, whichever comes first, which is what keeps a
     * handler from being called twice.
     */
    private static final Map<Long, HSPResHandler> sPendingHandlers = new ConcurrentHashMap<Long, HSPResHandler>();
    /**
     * Starts at 0 and incrementAndGet gives the first request 1, so id 0 stays free for heartbeats
     * and unasked frames.
     */
    private static final AtomicLong sTransactionId = new AtomicLong();
    /**
     * One thread, so heartbeats never overlap each other.
     */
    private static final ScheduledExecutorService sHeartBeatExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Set only after a connect succeeds; reset to null by close.
     */
    private static Socket sSocket;
    private static DataOutputStream sOutput;
    private static ScheduledFuture<?> sHeartBeatTask;

    private HSPMashupService() {
    }

    /**
     * Connects to the mashup server, closing any earlier connection first.
     */
    public static synchronized HSPResult initialize(Context context) {
        // Also cancels the heartbeat task.
        close();
        try {
            String address = String.valueOf(LncInfoManager.getServerInfoMap().get("GAMESVR"));
            int colon = address.lastIndexOf(':');
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    CONNECT_TIMEOUT_MS);
            sSocket = socket;
            sOutput = new DataOutputStream(socket.getOutputStream());
            final DataInputStream input = new DataInputStream(socket.getInputStream());
            // The reader keeps its own socket, so when it ends it can tell whether that socket is
            // still the current connection.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readFrames(socket, input);
                }
            }, "HSPMashupReader");
            reader.setDaemon(true);
            reader.start();
            return HSPResult.getSuccessResult("MASHUP");
        } catch (Exception e) {
            Log.e(TAG, "cannot connect to the mashup server: " + e, e);
            return HSPResult.getResult("MASHUP", RESULT_NETWORK_ERROR, e.toString());
        }
    }

    /**
     * Sends a heartbeat at a fixed interval while the connection is open.
     */
    public static synchronized void startHeartBeatTask() {
        // Cancelling the earlier schedule keeps repeated calls to one heartbeat; false lets a beat
        // already running finish.
        if (sHeartBeatTask != null) {
            sHeartBeatTask.cancel(false);
        }
        sHeartBeatTask = sHeartBeatExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Id 0 with no data makes a 12-byte frame whose length field is 8.
                    writeFrame(0, null);
                } catch (IOException e) {
                    // Only logged; a lost connection is detected and reported by the reader.
                    Log.w(TAG, "heartbeat: " + e);
                }
            }
        }, HEARTBEAT_INTERVAL_SEC, HEARTBEAT_INTERVAL_SEC, TimeUnit.SECONDS);
    }

    /**
     * The transaction id of the last request sent.
     */
    public static long getCurTransactionId() {
        // The counter also moves for messages that fail to encode.
        return sTransactionId.get();
    }

    public static void putResponseHooker(int msgId, ResponseHooker hooker) {
        sResponseHookers.put(msgId, hooker);
    }

    /**
     * Sends the message; the handler gets the answer's bytes, or a failure when the message
     * cannot be sent or the connection ends before the answer.
     */
    public static void request(IMessage message, HSPResHandler handler) {
        // The id is taken before encoding, so a message that fails to encode still uses one up.
        long transactionId = sTransactionId.incrementAndGet();
        byte[] data;
        try {
            data = message.Save();
        } catch (Exception e) {
            Log.e(TAG, message.GetName() + " : " + e, e);
            // An encoding failure is reported at once and never enters the pending map.
            HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("MASHUP", RESULT_PROTOCOL_ERROR, e.toString()));
            return;
        }
        // Registered before the write, so an answer that arrives before writeFrame returns still
        // finds its handler.
        sPendingHandlers.put(transactionId, handler);
        try {
            writeFrame(transactionId, data);
        } catch (IOException e) {
            Log.e(TAG, message.GetName() + " : " + e);
            // If the reader already delivered an answer for this id, fail finds nothing and does
            // nothing.
            fail(transactionId, e.toString());
        }
    }

    private static void writeFrame(long transactionId, byte[] data) throws IOException {
        DataOutputStream output;
        // Only the reference is read under the class lock; the write locks the stream itself, so
        // close is not held up by a slow write.
        synchronized (HSPMashupService.class) {
            output = sOutput;
        }
        if (output == null) {
            throw new IOException("not connected to the mashup server");
        }
        // The length counts the id and the message but not the length field itself: a 20-byte
        // message gives length 28 and a 32-byte frame.
        int length = 8 + (data != null ? data.length : 0);
        // The whole frame is built in memory first so that it goes out in one locked write.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(4 + length);
        DataOutputStream out = new DataOutputStream(frame);
        out.writeInt(length);
        out.writeLong(transactionId);
        if (data != null) {
            out.write(data);
        }
        // Locking the stream keeps frames from request threads and the heartbeat thread from
        // interleaving.
        synchronized (output) {
            output.write(frame.toByteArray());
            output.flush();
        }
    }

    private static void readFrames(Socket socket, DataInputStream input) {
        try {
            while (true) {
                // readInt blocks for four bytes; end of stream or a closed socket throws
                // IOException and leaves the loop.
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                // Frames of 8 bytes or less hold no message, such as heartbeats, and are dropped.
                if (payload.length <= 8) {
                    continue;
                }
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                long transactionId = buffer.getLong();
                byte[] data = new byte[payload.length - 8];
                buffer.get(data);
                if (transactionId == 0) {
                    // The message's first four bytes, read big-endian, are taken as its id; the
                    // hooker gets the whole message, id included.
                    int msgId = ByteBuffer.wrap(data).getInt();
                    ResponseHooker hooker = sResponseHookers.get(msgId);
                    if (hooker != null) {
                        // Hookers run on this reader thread, so a slow hooker delays every later
                        // frame.
                        hooker.onReceiveResponse(msgId, data);
                    } else {
                        Log.w(TAG, "no hooker for message " + msgId);
                    }
                } else {
                    // An unknown or already failed id gives null, which the delegator drops.
                    HSPResHandler handler = sPendingHandlers.remove(transactionId);
                    // Success here only means the bytes arrived; MashupMessageUtil.loadAnswer
                    // checks the answer's own status.
                    HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getSuccessResult("MASHUP"), data);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "mashup connection ended: " + e);
        }
        synchronized (HSPMashupService.class) {
            // An older reader that ends after a reconnect leaves the newer connection open.
            if (sSocket == socket) {
                close();
            }
        }
        // A snapshot of the ids waiting now; each gets a network error through fail.
        List<Long> pending = new ArrayList<Long>(sPendingHandlers.keySet());
        for (Long transactionId : pending) {
            fail(transactionId, "mashup connection ended");
        }
    }

    private static void fail(long transactionId, String detail) {
        // Remove-then-call ensures the handler is called at most once.
        HSPResHandler handler = sPendingHandlers.remove(transactionId);
        if (handler != null) {
            HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("MASHUP", RESULT_NETWORK_ERROR, detail));
        }
    }

    private static synchronized void close() {
        if (sHeartBeatTask != null) {
            sHeartBeatTask.cancel(false);
            sHeartBeatTask = null;
        }
        if (sSocket != null) {
            try {
                // Closing the socket makes the reader's blocked read throw, which ends its loop.
                sSocket.close();
            } catch (IOException e) {
                Log.w(TAG, e.toString());
            }
        }
        sSocket = null;
        // With no stream, later writes throw "not connected", so new requests fail with the
        // network error.
        sOutput = null;
    }
}
