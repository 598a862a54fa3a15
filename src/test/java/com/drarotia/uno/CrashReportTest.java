/*
 * Tests crash reporting through Utils against a local HTTP server. The server queues each posted
 * body, and post waits for one and pulls out the named JSON fields. Before each test, Init and
 * SetUrl point reporting at that server, which stops afterwards. kit reads private fields of the
 * shared NTCrashHunterKit by reflection.
 */
package com.drarotia.uno;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.obrezo.uno.appdump.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

public class CrashReportTest extends UnityTestCase {
    private HttpServer server;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void serve() throws Exception {
        // Port 0 picks a free port, which the report URL then uses.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            posts.add(new String(x.getRequestBody().readAllBytes(), UTF_8));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        Utils.Init("proj", "key", "2021.3", "res1", "main");
        Utils.SetUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/r");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Waits up to 10 s for the next body and returns the values of the given keys joined by
     * spaces. Missing keys give empty strings through optString.
     */
    private String post(String keys) throws Exception {
        String body = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing posted", body);
        JSONObject p = new JSONObject(body);
        StringJoiner j = new StringJoiner(" ");
        for (String k : keys.split(" ")) j.add(p.optString(k));
        return j.toString();
    }

    private static Object kit(String name) throws Exception {
        Field f = NTCrashHunterKit.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(NTCrashHunterKit.sharedKit());
    }

    @Test
    public void logExceptionPostsStackWithParamsAndInfoRule() throws Exception {
        // The 256-character info is accepted. The empty string and the 257-character one that
        // follow are ignored, which is why the report still carries the first one.
        String info = "i".repeat(255) + "!";
        Utils.SetRuntimeData("ann", "s1", "42");
        Utils.SetInfo(info);
        Utils.SetInfo("");
        Utils.SetInfo(info + "x");
        Utils.LogException("NullPointerException", "at Foo.bar(Foo.java:1)");
        idle();
        assertEquals("proj key 2021.3 res1 main ann s1 42 " + info + " NullPointerException at Foo.bar(Foo.java:1)",
                post("project appkey engine_version res_version branch username server_name uid info error_type content"));
    }

    @Test
    public void uncaughtExceptionCallsBackPostsAndHandsOn() throws Exception {
        // The default handler is replaced so that the handover can be observed, and it is restored
        // in finally because it is JVM-wide.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            Utils.PostUserInfo("7", "u@x", "bob", "s2");
            Utils.SetJavaCrashCallBack();
            Utils.SetNativeCrashCallback();
            Utils.StartHuntingCrash();
            idle();
            // The callback that SetJavaCrashCallBack installed is wrapped, so that its call is
            // recorded and then passed on.
            JavaCrashCallBack game = (JavaCrashCallBack) kit("javaCrashCallBack");
            assertNotNull(game);
            NTCrashHunterKit.sharedKit().setJavaCrashCallBack(e -> { seen.add(e); game.crashCallBack(e); });
            RuntimeException boom = new IllegalStateException("boom");
            Thread t = new Thread(() -> { throw boom; });
            t.start();
            t.join(10000);
            // The same throwable is seen twice: once through the kit's callback and once in the
            // earlier default handler it hands on to.
            assertEquals(List.of(boom, boom), seen);
            String p = post("uid urs username server_name error_type content");
            assertTrue(p, p.startsWith("7 u@x bob s2 JAVA_CRASH java.lang.IllegalStateException: boom"));
            // After SetNativeCrashCallback, the kit's soParams names this library as the callback
            // path.
            assertEquals("libhello-jni.so", ((Map<?, ?>) kit("soParams")).get("callback_so_path"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void testCrashesRunThroughLibuno() {
        // The native test crash logs "!!! result = 3" under Utils.TAG.
        Utils.MakeNativeCrash();
        assertTrue(ShadowLog.getLogsForTag(Utils.TAG).stream().anyMatch(l -> l.msg.equals("!!! result = 3")));
        assertEquals(3.75f, Utils.TestAddFloat(1.5f, 2.25f), 0f);
        assertThrows(NullPointerException.class, Utils::MakeJavaException);
    }
}
