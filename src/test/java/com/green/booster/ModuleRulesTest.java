/*
 * Tests of the request layer that sign-in uses: ILogin and ILine scheduled through
 * ScheduleFactory, and AsyncHttp posting on its own. model writes a one-entry model list into
 * key.allurl with a retry count. slow starts a local endpoint, kept for the rest of the test and
 * stopped after it, that delays replies and counts hits and replies sent. post runs one AsyncHttp
 * request and returns the first outcome it reports. The tests check that a refusal is reported
 * once with no retry, that an unreachable url is tried maxretry times before one failure, that the
 * first good reply wins over an earlier failure, and each AsyncHttp outcome.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.AsyncHttp;
import com.green.booster.netlib.http.login.ILogin;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.util.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The request rules sign-in rests on: AbsModule's replies and retries, ScheduleFactory's pace, AsyncHttp's outcomes. */
public class ModuleRulesTest extends Robo {
    /**
     * LINES is the plain reply; slow serves it sealed.
     */
    private static final String ME = "me@mail.example.com", LINES = "{\"status\":200,\"list\":[]}";
    private HttpServer slow;
    /**
     * hits counts requests that go through the delay; served counts replies sent, including those
     * from /empty.
     */
    private final AtomicInteger hits = new AtomicInteger(), served = new AtomicInteger();
    /**
     * Callbacks add to got from worker threads while the test reads it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @After
    public void stopSlow() {
        // Runs after each test and closes the endpoint at once, if one was started.
        if (slow != null) slow.stop(0);
    }

    @Test
    public void refusalIsReportedOnceWithTheMessageInTheSavedLanguage() throws Exception {
        // Two attempts are allowed, so a second request would show that a refusal was retried.
        model("ulogin", server.url("ulogin"), 2);
        SPUtil.putString("key.lang", "HK");
        ScheduleFactory.createSchedule(new ILogin("nobody@mail.example.com", "pw", (code, msg) -> got.add(code + " " + msg[0])));
        waitFor("refusal", 10, () -> !got.isEmpty());
        pause(1500); // past the time of a second attempt
        // The server's refusal comes back with code 2 and the text for the stored HK language.
        assertEquals(List.of("2 帳號或密碼錯誤"), got);
        assertEquals(1, server.requests("ulogin").size());

        got.clear(); // the guest login's model is not in the list
        // Read without waiting, so with no model for it the failure is reported inside
        // createSchedule itself.
        ScheduleFactory.createSchedule(new ILogin((code, msg) -> got.add(code + " " + msg[0])));
        assertEquals(List.of("2 Request address does not exist"), got);
    }

    @Test
    public void unreachableServiceIsTriedMaxretryTimesThenFailsOnce() throws Exception {
        int port;
        // The socket is closed before use, so the port it held has no listener and connections are
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        model("ulogin", "http://127.0.0.1:" + port + "/ulogin", 3);
        ILogin login = new ILogin(ME, "pw", (code, msg) -> got.add(code + " " + msg[0]));
        long start = java.lang.System.currentTimeMillis();
        ScheduleFactory.createSchedule(login);
        waitFor("failure", 10, () -> !got.isEmpty());
        // Three attempts with two one-second gaps take about 2000 ms; 1900 leaves room for clock
        // slack.
        assertTrue(java.lang.System.currentTimeMillis() - start >= 1900); // three attempts, a second apart
        pause(1500);
        assertEquals(List.of("2 Network error, please try again"), got);
        // getThreadIndex counts the attempts started.
        assertEquals(3, login.getThreadIndex());
    }

    @Test
    public void firstReplyWinsAndAnEarlierFailureStaysSilent() throws Exception {
        // Three attempts a second apart overlap on the slow endpoint: the first gets an empty
        // reply after two seconds, the later two get LINES.
        model("line1", slow("/line1"), 3);
        ILine line = new ILine(1, new ILine.LineCallBack() {
            public void pullResult(boolean saved) {
                got.add("pulled " + saved);
            }

            public void requestErr(int type) {
                got.add("failed " + type);
            }
        });
        ScheduleFactory.createSchedule(line);
        // Waits until all three replies have been sent: one empty, then two good ones.
        waitFor("three replies", 15, () -> served.get() == 3);
        pause(500);
        // The empty first reply reports nothing, and only one of the two good replies is reported.
        assertEquals(List.of("pulled true"), got);
        assertEquals(3, line.getThreadIndex());
        assertEquals(LINES, SPUtil.getString("key.xianlutxt"));
    }

    @Test
    public void asyncHttpMapsEachOutcome() throws Exception {
        // The socket's backlog accepts the connection but nothing ever answers, so the one-second
        // read timeout fires.
        try (ServerSocket hang = new ServerSocket(0)) { // never answers: the read times out
            assertEquals("error Request timed out", post("http://127.0.0.1:" + hang.getLocalPort() + "/addorder"));
        }
        // An empty 200 reply is reported as an error with an empty message.
        assertEquals("error ", post(slow("/empty")));
        // A bare path with no scheme or host is reported through requestError.
        assertEquals("error 接口路径错误", post("addorder"));
        String ok = post(server.url("getcountry"));
        // On success the reply reaches requestSuccess already opened, as plain JSON.
        assertEquals("CN", new JSONObject(ok.substring("ok ".length())).getString("country"));
        // With no active network, netError fires.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("net", post(server.url("getcountry")));
    }

    /** Stores one entry of the model list the app reads: attempts a second apart. */
    private static void model(String name, String url, int maxretry) throws Exception {
        SPUtil.putString("key.allurl", new JSONObject().put(name, new JSONObject().put("url", url).put("timeout", 5)
                .put("refreshtime", 0).put("maxretry", maxretry).put("intervaltime", 1)).toString());
    }

    /** A local endpoint: /empty answers 200 with no body; others answer after 2 s, empty the first time, then a sealed line list. */
    private String slow(String path) throws IOException {
        if (slow == null) {
            slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // A cached pool lets the delayed requests overlap; without an executor the server
            // would handle one exchange at a time.
            slow.setExecutor(Executors.newCachedThreadPool());
            slow.createContext("/", ex -> {
                byte[] body = new byte[0];
                if (!ex.getRequestURI().getPath().equals("/empty")) {
                    // Only delayed requests are counted, so calls to /empty do not change which
                    // reply comes back empty.
                    int n = hits.incrementAndGet();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupted wait returns without sending a reply.
                        return;
                    }
                    if (n > 1) body = AccelKey.encryptParams(LINES).getBytes();
                }
                // A length of -1 sends the 200 with no body.
                ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                if (body.length > 0) ex.getResponseBody().write(body);
                ex.close();
                // served is counted after close, so it counts only replies that were fully sent.
                served.incrementAndGet();
            });
            slow.start();
        }
        return "http://127.0.0.1:" + slow.getAddress().getPort() + path;
    }

    /** One AsyncHttp post with a 1 s timeout; returns what it reported. */
    private static String post(String url) {
        URLModel model = new URLModel();
        model.setUrl(url);
        model.setTimeout(1);
        List<String> result = new CopyOnWriteArrayList<>();
        AsyncHttp http = new AsyncHttp(model, new AsyncHttp.AsyncHttpInterface() {
            public void requestSuccess(String msg) {
                result.add("ok " + msg);
            }

            public void requestError(String msg) {
                result.add("error " + msg);
            }

            public void netError() {
                result.add("net");
            }
        });
        http.setParams("{}");
        http.exec();
        waitFor(url, 10, () -> !result.isEmpty());
        // Only the first outcome is returned; any later report is not checked.
        return result.get(0);
    }

    private static void pause(long millis) {
        long end = java.lang.System.currentTimeMillis() + millis;
        waitFor("pause", 10, () -> java.lang.System.currentTimeMillis() >= end);
    }
}
