/*
 * Runs the app's realtime client against a MockWebServer that upgrades to a WebSocket. Frames the
 * client sends are queued in FROM_CLIENT, and the tests answer through the server-side socket. All
 * tests share one connection: connect() opens it once and keeps the first frame as hello, and
 * serverCloseEndsTheConnection clears hello so a later test reconnects. The queue is shared as
 * well, so each test must take every frame it causes, or the next test reads a leftover one.
 * Replies are built with the same FrameCodec and MessageCodec the client uses.
 */
package net;

import static java.util.concurrent.TimeUnit.SECONDS;
import static net.solrodor.MirrorRace.await;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.NativeBridge;
import callbacks.Handshake;
import net.solrodor.MirrorRace;
import net.valroza.SocketClient;
import protocol.FrameCodec;
import protocol.MessageCodec;
import testsupport.Start;

/** The app's realtime connection against a MockWebServer standing for the game's server. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeClientTest {

    /**
     * Epoch milliseconds matching the Date header of the upgrade response, so the client's server
     * clock should land near this value.
     */
    private static final long SERVER_TIME = 1_000_000_000_000L;
    /**
     * Filled by the server listener on OkHttp threads and drained on the test thread, which is why
     * it is a thread-safe queue.
     */
    private static final BlockingQueue<byte[]> FROM_CLIENT = new LinkedBlockingQueue<>();
    /**
     * volatile because onOpen sets it on an OkHttp thread and the tests read it on theirs.
     */
    private static volatile WebSocket server;
    private static byte[] hello;
    /**
     * Taken once when the class loads; tests install their listeners on this shared client
     * directly.
     */
    private static final SocketClient client = RealtimeClient.getInstance().getClient();

    /** Starts the app, and once per class points the realtime client at the mock server. */
    private static void connect() throws Exception {
        // Start.app() runs before every test, but the socket is opened only while hello is null.
        Start.app();
        if (hello != null) return;
        MockResponse upgrade = new MockResponse().setHeader("Date", "Sun, 09 Sep 2001 01:46:40 GMT")
                .withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        server = webSocket;
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        FROM_CLIENT.add(bytes.toByteArray());
                    }
                });
        RealtimeClient.getInstance().connect(MirrorRace.url(MirrorRace.server(upgrade), "/"));
        // The test asserts that the first frame is the handshake, so waiting for any frame also
        // waits for the socket to open.
        await(() -> !FROM_CLIENT.isEmpty());
        hello = FROM_CLIENT.poll();
    }

    /**
     * Waits through await, which fails after about ten seconds without a frame.
     */
    private static FrameCodec.Frame fromClient() throws InterruptedException {
        await(() -> !FROM_CLIENT.isEmpty());
        return FrameCodec.parseFrame(FROM_CLIENT.poll());
    }

    /**
     * Client requests must arrive as data frames whose body is a MessageCodec message.
     */
    private static MessageCodec.Message request() throws InterruptedException {
        FrameCodec.Frame frame = fromClient();
        assertEquals(FrameCodec.TYPE_DATA, frame.getType());
        return MessageCodec.decode(frame.getBody());
    }

    private static void toClient(int type, byte[] body) {
        server.send(ByteString.of(FrameCodec.buildFrame(type, body)));
    }

    /**
     * The json is sent UTF-8 encoded with flags 0. The tests use type 2 for replies matched by id
     * and type 3 for pushes matched by route.
     */
    private static void reply(int type, int id, String route, String json) throws Exception {
        toClient(FrameCodec.TYPE_DATA, MessageCodec.encode(id, type, 0, route, FrameCodec.encodeUtf8(json)));
    }

    @Test
    public void connectSendsHelloAndRoutesFrames() throws Exception {
        connect();
        FrameCodec.Frame frame = FrameCodec.parseFrame(hello);
        assertEquals(FrameCodec.TYPE_HELLO, frame.getType());
        assertEquals(Handshake.create().toString(), FrameCodec.decodeUtf8(frame.getBody()));

        AtomicInteger notices = new AtomicInteger();
        client.setMessageListener(notices::incrementAndGet);
        // An error frame with no body reaches the message listener, and the counter shows it was
        // routed.
        toClient(FrameCodec.TYPE_ERROR, null);
        await(() -> notices.get() == 1);

        // sendRaw writes the bytes without framing, so the server receives exactly them.
        assertTrue(RealtimeClient.getInstance().sendRaw(new byte[]{9, 8}));
        assertArrayEquals(new byte[]{9, 8}, FROM_CLIENT.poll(10, SECONDS));
    }

    @Test
    public void clientMatchesRepliesAndDispatchesPushes() throws Exception {
        connect();
        Map<String, String> got = new HashMap<>();
        // Both requests go out before any reply, so the replies can come back in a different
        // order.
        client.send("shop.a", "{\"n\":1}", m -> got.put("a", m.getText() + m.getJson()));
        client.send("shop.b", "{\"n\":2}", m -> got.put("b", m.getText() + m.getJson()));
        client.addRoute("chat", m -> got.merge("push", m.getText() + m.getJson(), String::concat));
        MessageCodec.Message a = request();
        MessageCodec.Message b = request();
        assertEquals("shop.a", a.getText());
        assertEquals("{\"n\":2}", FrameCodec.decodeUtf8(b.getBody()));

        // This frame's header claims nine body bytes but none follow. It must be logged as a bad
        // frame without stopping the frames after it.
        server.send(ByteString.of(new byte[]{4, 0, 0, 9}));
        // b is answered first, because matching is by id and not by order.
        reply(2, b.getId(), null, "{\"r\":2}");
        reply(2, a.getId(), null, "{\"r\":1}");
        // A push to a route with no handler is dropped, so got ends with three entries: a, b and
        // the chat push.
        reply(3, 0, "other", "{\"p\":0}");
        reply(3, 0, "chat", "{\"p\":1}");
        await(() -> got.size() == 3);
        assertEquals("shop.a{\"r\":1}", got.get("a"));
        assertEquals("shop.b{\"r\":2}", got.get("b"));
        assertEquals("chat{\"p\":1}", got.get("push"));
        assertTrue(ShadowLog.getLogsForTag("RealtimeClient").stream().anyMatch(l -> l.msg.startsWith("bad frame: ")));
    }

    @Test
    public void handshakeAnswerStopsAtHiddenKeys() throws Exception {
        connect();
        boolean[] heard = new boolean[2];
        AtomicInteger notices = new AtomicInteger();
        // heard[0] marks the connect listener and heard[1] the data listener. Neither may fire for
        // this handshake.
        client.setConnectListener((c, data) -> heard[0] = true);
        client.setDataListener(text -> heard[1] = true);
        client.setMessageListener(notices::incrementAndGet);
        // the status and the config share the hidden key "", so an int status is no config object
        toClient(FrameCodec.TYPE_HELLO, FrameCodec.encodeUtf8(new JSONObject().put(SocketClient.statusCodeKey, 200).toString()));
        // The heartbeat and error frames follow the handshake, and waiting for the error's notice
        // ensures the earlier frames were handled too.
        toClient(FrameCodec.TYPE_HEARTBEAT, null);
        toClient(FrameCodec.TYPE_ERROR, null);
        await(() -> notices.get() == 1);

        assertFalse(client.isConnected());
        assertFalse(heard[0] || heard[1]);
        // no ack, no heartbeat went out: the next frame is the request
        client.send("x", "{}", null);
        assertEquals(FrameCodec.TYPE_DATA, fromClient().getType());
    }

    @Test
    public void heartbeatFollowsTheHandshakeUntilClose() throws Exception {
        connect();
        // Gives the status a real key so the handshake JSON can carry it. The key is static on
        // SocketClient, so finally restores it for the other tests.
        SocketClient.statusCodeKey = "code";
        try {
            // no config object: a heartbeat every 15 seconds
            toClient(FrameCodec.TYPE_HELLO, FrameCodec.encodeUtf8("{\"code\":200}"));
            // After a handshake with status 200 the client sends a heartbeat first, then the ack.
            assertEquals(FrameCodec.TYPE_HEARTBEAT, fromClient().getType());
            assertEquals(FrameCodec.TYPE_ACK, fromClient().getType());
            // At 14 s no heartbeat is due, so the next frame is the request. One more second
            // reaches the 15 s interval.
            ShadowLooper.idleMainLooper(14, SECONDS);
            client.send("x", "{}", null);
            assertEquals(FrameCodec.TYPE_DATA, fromClient().getType());
            ShadowLooper.idleMainLooper(1, SECONDS);
            assertEquals(FrameCodec.TYPE_HEARTBEAT, fromClient().getType());
            // none after close
            client.close();
            // A full minute after close produces nothing, so the next frame is again the request.
            ShadowLooper.idleMainLooper(60, SECONDS);
            client.send("y", "{}", null);
            assertEquals(FrameCodec.TYPE_DATA, fromClient().getType());
            // a config object without an interval: no heartbeat, only the ack
            toClient(FrameCodec.TYPE_HELLO, FrameCodec.encodeUtf8("{\"code\":200,\"\":{}}"));
            assertEquals(FrameCodec.TYPE_ACK, fromClient().getType());
            // Closes the shared client again so no heartbeat state outlives this test.
            client.close();
        } finally {
            SocketClient.statusCodeKey = "";
        }
    }

    @Test
    public void serverRequestsFromTheGame() throws Exception {
        connect();
        NativeBridge.pMaxGetConfig("{\"\":[4,5]}");
        NativeBridge.orderHistory("nope");
        NativeBridge.pMaxCreate(2, "act", "mus");
        NativeBridge.stuffCreate(3, "beh");
        NativeBridge.pMaxInit();
        NativeBridge.orderHistory("[7]");
        NativeBridge.updateOrderState("{\"s\":1}");
        // Expected request bodies in call order. pMaxCreate's body carries only its third
        // argument, stuffCreate's only its second, and pMaxInit sends an empty object.
        String[] sent = {"{\"\":[4,5]}", "nope", "{\"\":{\"\":\"mus\"}}", "{\"\":\"beh\"}", "{}", "[7]", "{\"s\":1}"};
        MessageCodec.Message m = null;
        for (String json : sent) {
            m = request();
            assertEquals("", m.getText());
            assertEquals(json, FrameCodec.decodeUtf8(m.getBody()));
        }

        // Only the last request is answered, and the reply must surface as the stub's CallBackToJS
        // log line.
        reply(2, m.getId(), null, "{\"ok\":1}");
        await(() -> ShadowLog.getLogsForTag("LayaStub").stream()
                .anyMatch(l -> l.msg.equals("CallBackToJS class analytics.ServerHandler  {\"ok\":1}")));
    }

    @Test
    public void serverCloseEndsTheConnection() throws Exception {
        connect();
        // 1000 is the WebSocket normal-closure code.
        server.close(1000, "bye");
        await(() -> ShadowLog.getLogsForTag("RealtimeClient").stream().anyMatch(l -> l.msg.equals("connection closed: 1000 bye")));
        assertFalse(RealtimeClient.getInstance().sendRaw(new byte[]{1}));
        hello = null; // the next test connects again
    }

    @Test
    public void serverTimeFromHandshakeResponse() throws Exception {
        connect();
        // A minute of tolerance covers the Date header's whole-second precision and the time the
        // tests take.
        assertEquals(SERVER_TIME, NativeBridge.serverTimeMillisLong(), 60_000);
        assertEquals((double) NativeBridge.serverTimeMillisLong(), NativeBridge.serverTimeMillis(), 10);
        NativeBridge.reportServerTimeMillis("js");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LayaStub");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg.startsWith("CallBackToJS js  "));
        // 17 is the length of the prefix "CallBackToJS js  " (12 + 1 + 2 + 2 characters), which
        // leaves only the millisecond value.
        assertEquals(SERVER_TIME, Long.parseLong(msg.substring(17)), 60_000);
    }
}
