/*
 * Checks that LogSocket delivers text lines to a Java-WebSocket server on loopback and connects
 * again after the server drops it. The server's callbacks record each opened connection and each
 * received message in thread-safe lists, and a latch releases once the server is listening. The
 * test sends two lines and then closes the first connection from the server side. It then advances
 * the Robolectric main looper until a second connection is open, and sends once more.
 */
package com.lorriria.nt.ability.plugin.log;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LogSocket against Java-WebSocket's own server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LogSocketTest {

    /**
     * Server callbacks add to this list on the server's own threads while the test thread reads
     * it, so a copy-on-write list is used; arrival order is kept, which the equality check on the
     * first two lines relies on.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Index 0 is the first link, which the test closes to simulate a drop; a size of 2 means
     * LogSocket connected again.
     */
    private final List<WebSocket> opened = new CopyOnWriteArrayList<>();
    /**
     * Released by onStart, so the port is read only after the server is listening.
     */
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * Port 0 lets the system pick a free port, so parallel runs don't collide.
     */
    private final WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opened.add(conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    };

    /**
     * Tests the condition first and returns as soon as it holds; otherwise it fails with "timed
     * out" once 10 000 ms have passed, sleeping 10 ms between checks.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void sendsLinesAndReconnectsAfterTheServerDrops() throws Exception {
        server.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        LogSocket socket = LogSocket.getInstance(new URI("ws://127.0.0.1:" + server.getPort()));
        socket.connect();
        waitFor(socket::isOpen);
        socket.send("first line");
        socket.send("second line");
        // Sends may complete asynchronously, so the test waits for the server to record both lines
        // before comparing.
        waitFor(() -> received.size() == 2);
        assertEquals(List.of("first line", "second line"), received);

        // Closing from the server side is what triggers LogSocket's reconnect path.
        opened.get(0).close();
        // LogSocket's handler, on the main looper, connects again 500 ms after the close.
        waitFor(() -> {
            // Robolectric runs main-looper tasks only when the test advances that looper, so each
            // poll moves its clock 100 ms; the fifth poll passes the 500 ms delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both sides must agree: the server saw a second open and the client reports itself
            // open.
            return opened.size() == 2 && socket.isOpen();
        });
        socket.send("after the drop");
        waitFor(() -> received.size() == 3);
        server.stop();
    }
}
