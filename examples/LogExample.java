/*
 * The LogSocket example (see README). Under Robolectric it starts a log server on loopback
 * (Java-WebSocket's own) that prints each line it receives, connects LogSocket to it and sends
 * the lines given in -Dlines, one a line.
 */
import com.lorriria.nt.ability.plugin.log.LogSocket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogExample {

    @Test
    public void send() throws Exception {
        // With no -Dlines the default "" still splits into one empty string, so one empty line is
        // sent and the latch below counts one.
        String[] lines = System.getProperty("lines", "").split("\n");
        CountDownLatch started = new CountDownLatch(1);
        // Counts one per line, so the test can wait until the server has printed every line it
        // sent.
        CountDownLatch received = new CountDownLatch(lines.length);
        // Port 0 lets the system pick a free loopback port, which getPort reads back for the URI.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                System.out.println("log server received: " + message);
                received.countDown();
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        // Connecting before onStart could reach an unbound port; after ten seconds the wait ends
        // without failing.
        started.await(10, TimeUnit.SECONDS);
        LogSocket socket = LogSocket.getInstance(new URI("ws://127.0.0.1:" + server.getPort()));
        // Waits for the handshake so the first send goes on an open connection; a timeout is not
        // checked.
        socket.connectBlocking(10, TimeUnit.SECONDS);
        for (String line : lines) {
            socket.send(line);
        }
        // Stopping first could drop lines still in flight; this waits for them, for at most ten
        // seconds.
        received.await(10, TimeUnit.SECONDS);
        server.stop();
    }
}
