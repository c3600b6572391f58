/*
 * JUnit tests on the AppHarness host for three outside services. The first checks the
 * rewarded-video outcome that reaches the engine as onMessage1 with id 8000. The second checks the
 * start-up ping, whose URL carries the advertising-ID query fields. The third checks that
 * RequestToServer sends a plain GET and leaves a log line when the connection fails.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adservice.RewardedVideo;

public class ServicesTest extends AppHarness {

    @Test
    public void videoAdsTellTheGameWhetherTheAdWasWatched() throws Exception {
        startEngine();
        JProxy.showVideoAds();
        idle();
        assertEquals(Arrays.asList("onMessage1(8000, 0)"), messagesOnNextFrame());
        RewardedVideo.addAd();
        JProxy.showVideoAds();
        idle();
        assertEquals(Arrays.asList("onMessage1(8000, 1)"), messagesOnNextFrame());
    }

    @Test
    public void theStartPingsWithTheAdvertisingId() throws Exception {
        start();
        // The wait matches on the query string alone; the assertion then checks the whole logged
        // URL, endpoint path included.
        idleUntil(() -> logged("idfa_counter=false&idfa_platform=google"));
        assertTrue(logged("http://games-studio.example/dev/index.php?idfa_counter=false&idfa_platform=google"));
    }

    @Test
    public void requestToServerSendsAGetAndOnlyLogsFailures() throws Exception {
        final List<String> got = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back from getAddress().getPort()
        // to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dev/index.php?idfa_counter=x";
            new RequestToServer().execute(url);
            // The test waits for the handler to record the request, rather than assuming execute
            // has sent it by the time it returns.
            idleUntil(() -> !got.isEmpty());
            assertEquals(Arrays.asList("GET /dev/index.php?idfa_counter=x"), got);
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
        // Nothing normally listens on loopback port 1, so the connection is refused and
        // RequestToServer is expected to log the URL followed by the ConnectException.
        new RequestToServer().execute("http://127.0.0.1:1/");
        idleUntil(() -> logged("http://127.0.0.1:1/: java.net.ConnectException"));
        assertTrue(logged("http://127.0.0.1:1/: java.net.ConnectException"));
    }
}
