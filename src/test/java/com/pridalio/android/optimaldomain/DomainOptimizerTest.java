package com.pridalio.android.optimaldomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.optimaldomain.model.DomainGroup;
import com.pridalio.android.optimaldomain.model.RawData;
import com.pridalio.android.optimaldomain.sql.SQLManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the library as a game would, against real servers on 127.0.0.1. DomainOptimizer is a
 * process-wide singleton whose group settings freeze on the first startScheduler, so the whole
 * flow through it is one test; the other tests keep their data through SQLManager instances of
 * their own.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainOptimizerTest {
    /**
     * Kept short because the test sleeps past it before the last "beta" run.
     */
    private static final long COOL_TIME_MS = 1000;

    /**
     * Holds "/flaky" handlers after the first hit; tearDown releases it so they return before the
     * server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts every "/flaky" request, which shows whether a run measured "beta" at all.
     */
    private final AtomicInteger flakyHits = new AtomicInteger();
    private ExecutorService httpExecutor;
    private HttpServer http;
    private ServerSocket silent;
    private MockWebServer wss;
    private int closedPort;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        // With its own pool, a sleeping or parked handler does not hold up the others; on the
        // default executor requests would run one after another and skew the timings.
        httpExecutor = Executors.newCachedThreadPool();
        // Port 0 takes any free port; backlog 0 uses the system default.
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setExecutor(httpExecutor);
        // Delays give a fixed ranking: /fast 0 ms, /err 300 ms, /steady 400 ms, /slow 800 ms.
        http.createContext("/fast", ex -> answer(ex, 200, 0));
        http.createContext("/err", ex -> answer(ex, 500, 300));
        http.createContext("/slow", ex -> answer(ex, 200, 800));
        http.createContext("/steady", ex -> answer(ex, 200, 400));
        // Answers at once the first time, then never again.
        http.createContext("/flaky", ex -> {
            if (flakyHits.getAndIncrement() == 0) {
                answer(ex, 200, 0);
            } else {
                awaitRelease();
                // Parks for up to 60 s, so the measurement times out before anything comes back.
                ex.close();
            }
        });
        http.start();

        // Connections complete in the backlog but are never accepted, so no answer comes.
        silent = new ServerSocket(0, 50, loopback);

        // Bound and closed again, this gives a port nothing listens on, so connections to it are
        // refused.
        ServerSocket free = new ServerSocket(0, 50, loopback);
        closedPort = free.getLocalPort();
        free.close();

        // The default context serves with the key pair that surefire's argLine makes the JVM trust.
        SSLContext sslContext = SSLContext.getDefault();
        wss = new MockWebServer();
        // false: no proxy tunnel, plain HTTPS on the server port.
        wss.useHttps(sslContext.getSocketFactory(), false);
        // One queued upgrade: the connection to wssOpen is accepted as a WebSocket.
        wss.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close frame so the closing handshake completes.
                webSocket.close(code, null);
            }
        }));
        wss.start(loopback, 0);
    }

    @After
    public void tearDown() throws IOException {
        // Released first so parked "/flaky" handlers return before the server and pool stop.
        release.countDown();
        http.stop(0);
        httpExecutor.shutdownNow();
        silent.close();
        wss.shutdown();
    }

    @Test
    public void ranksRegisteredDomainsByMeasuredResults() throws Exception {
        // A 10 ms loop interval keeps the measuring loop fast.
        DomainOptimizerConfiguration configuration = new DomainOptimizerConfiguration.Builder()
                .setDBName("optimaldomain-test.db")
                .setSchedulingCoolTimeMs(COOL_TIME_MS)
                .setNetworkTestLoopIntervalMs(10)
                .build();
        DomainOptimizer optimizer = DomainOptimizer.getInstance();
        // Its own DB name, so the SQLManager tests' files do not mix with this data.
        optimizer.init(RuntimeEnvironment.getApplication(), configuration);

        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        String closed = "http://127.0.0.1:" + closedPort + "/";
        String noAnswer = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        // Registered in the opposite order of the expected ranking, so a pass shows the results
        // were reordered.
        List<String> api = Arrays.asList(closed, noAnswer, base + "/slow", base + "/err", base + "/fast");
        String wssClosed = "wss://127.0.0.1:" + closedPort + "/";
        String wssOpen = "wss://127.0.0.1:" + wss.getPort() + "/";
        optimizer.addGroupData("api", "real", api);
        optimizer.addGroupData("socket", "real", Arrays.asList(wssClosed, wssOpen));
        // Written without a scheme: its test fails like a refused connection.
        String noScheme = "127.0.0.1:" + http.getAddress().getPort() + "/fast";
        optimizer.addGroupData("bare", "real", Collections.singletonList(noScheme));
        // "/steady" is dropped, then given again.
        optimizer.addGroupData("api", "beta", Arrays.asList(base + "/flaky", base + "/steady"));
        optimizer.addGroupData("api", "beta", Collections.singletonList(base + "/flaky"));
        optimizer.addGroupData("api", "beta", Arrays.asList(base + "/flaky", base + "/steady"));

        // Nothing measured yet: the registered domains in registration order.
        assertEquals(api, optimizer.getOptimizedDomain("api", "real"));

        // "beta" first: its 400 ms gap absorbs the HTTP stack's first-use cost, so the "real" run is
        // timed warm.
        runScheduler("beta");
        // /flaky answered at once, /steady after 400 ms.
        assertEquals(Arrays.asList(base + "/flaky", base + "/steady"), optimizer.getOptimizedDomain("api", "beta"));

        // Within the cooldown nothing is measured and the callback runs before startScheduler returns.
        CountDownLatch skipped = new CountDownLatch(1);
        optimizer.startScheduler("beta", skipped::countDown);
        // Count 0 right after the call shows the callback ran synchronously; one hit shows nothing
        // was requested.
        assertEquals(0, skipped.getCount());
        assertEquals(1, flakyHits.get());

        // A refused connection and a timeout give no score, so they drop out; an error status
        // still counts as an answer. The rest are ranked by response time.
        runScheduler("real");
        // 0 ms, 300 ms and 800 ms answers; the refused and silent domains are gone.
        assertEquals(Arrays.asList(base + "/fast", base + "/err", base + "/slow"), optimizer.getOptimizedDomain("api", "real"));
        assertEquals(Collections.singletonList(wssOpen), optimizer.getOptimizedDomain("socket", "real"));
        // Every domain of this group failed, and the group gives back its registered list, as
        // before any measurement.
        assertEquals(Collections.singletonList(noScheme), optimizer.getOptimizedDomain("bare", "real"));
        // Every run re-scores all groups, so "beta"'s cooldown now counts from here.
        long analyzedAt = System.currentTimeMillis();

        // After the cooldown, a domain whose newest test timed out ranks last.
        Thread.sleep(Math.max(0, analyzedAt + COOL_TIME_MS + 100 - System.currentTimeMillis()));
        runScheduler("beta");
        // The second hit is the one that parks and times out.
        assertEquals(2, flakyHits.get());
        // /steady now leads although /flaky's earlier sample was faster.
        assertEquals(Arrays.asList(base + "/steady", base + "/flaky"), optimizer.getOptimizedDomain("api", "beta"));
    }

    @Test
    public void aGroupRemovedAtTheStartIsStoredAgainWhenRegisteredAgain() {
        DomainOptimizerConfiguration configuration = new DomainOptimizerConfiguration.Builder()
                .setDBName("optimaldomain-groups.db")
                .build();
        // Its own SQLManager and file: the DomainOptimizer singleton is left alone.
        SQLManager earlier = new SQLManager();
        earlier.init(RuntimeEnvironment.getApplication(), configuration);
        earlier.addGroupData("old", "real", Collections.singletonList("https://old.example/"));

        // This session does not register "old", so the start removes it.
        SQLManager later = new SQLManager();
        later.init(RuntimeEnvironment.getApplication(), configuration);
        later.addGroupData("api", "real", Collections.singletonList("https://api.example/"));
        // Removes stored groups not registered in this session, here "old".
        later.checkNotInitializedData();
        later.addGroupData("old", "real", Collections.singletonList("https://old.example/"));
        // Registering again after the removal stores the list anew.
        assertEquals(Collections.singletonList("https://old.example/"), later.getDefaultDomainValues("old", "real"));
    }

    @Test
    public void scoresGoWithSamplesPastTheirKeepingTime() {
        DomainOptimizerConfiguration.Builder builder = new DomainOptimizerConfiguration.Builder()
                .setDBName("optimaldomain-expiry.db");
        SQLManager earlier = new SQLManager();
        earlier.init(RuntimeEnvironment.getApplication(), builder.build());
        earlier.addGroupData("api", "real", Arrays.asList("https://a.example/", "https://b.example/"));
        // Two days old: past the one-day keeping time set below, within the default.
        long twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        for (DomainGroup group : earlier.getDomainGroupList("api", "real")) {
            RawData sample = new RawData();
            sample.domain_group_id = group.domain_group_id;
            // Offset by the group id so the two samples differ in start time.
            sample.start_date = twoDaysAgo + group.domain_group_id;
            // A 100 ms answer with no error, so each domain gets a score.
            sample.finish_date = sample.start_date + 100;
            sample.error_id = com.pridalio.android.optimaldomain.model.Error.NONE.getId();
            earlier.insertRawData(sample);
        }
        earlier.analyzeData();
        assertEquals(2, earlier.getAnalyzedData("api", "real").size());

        // A later session keeps samples for one day: both samples go, and their scores with them.
        builder.setRawDataDurationDay(1);
        SQLManager later = new SQLManager();
        later.init(RuntimeEnvironment.getApplication(), builder.build());
        later.analyzeData();
        // null, not an empty list, once no score is left.
        assertNull(later.getAnalyzedData("api", "real"));
    }

    private static void runScheduler(String dbType) throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        DomainOptimizer.getInstance().startScheduler(dbType, finished::countDown);
        // The 60 s bound turns a scheduler that never calls back into a failure instead of a hang.
        assertTrue("scheduler did not finish", finished.await(60, TimeUnit.SECONDS));
    }

    private void awaitRelease() {
        try {
            release.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt comes from shutdownNow; the flag is restored and the handler goes on
            // to close the exchange.
            Thread.currentThread().interrupt();
        }
    }

    private static void answer(HttpExchange exchange, int status, long delayMs) throws IOException {
        try {
            // The delay comes before the headers, so it counts as response time.
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A positive length sends a fixed-length body; 0 would mean chunked.
        byte[] body = "ok".getBytes();
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
