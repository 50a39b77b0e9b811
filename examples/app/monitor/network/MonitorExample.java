/*
 * Runs two requester implementations against a local HTTP server and then feeds a monitor client.
 * The server echoes the request body for /echo, answers /missing with 404 and returns "body of
 * <path>" for any other path, so each printed result can be checked by eye. One GET goes out
 * before the test grants the permission the gate asks for, and the same calls run again
 * afterwards, so both sides of the gate show in the output. AppContextHolder.init runs before any
 * requester call, so the Context is in place when they are first used.
 */
package app.monitor.network;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host: hands its Context in, runs the requesters against a local server, then the monitor client. */
@RunWith(RobolectricTestRunner.class)
public class MonitorExample {
    @Test
    public void run() throws Throwable {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            byte[] out = (path.equals("/echo") ? "echo:" + new String(in, StandardCharsets.UTF_8)
                    : "body of " + path).getBytes(StandardCharsets.UTF_8);
            // The length is out.length, so the client reads exactly the body bytes. A /missing
            // request still carries a body with its 404.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        File file = File.createTempFile("download", ".bin");

        // Both requesters get identical calls in the loop, so their output lines can be compared
        // pair by pair.
        AbstractNetRequester[] requesters = {new HttpUrlNetRequester(), new RetrofitNetRequester()};
        // This call is printed as it is rather than through print, which would cast the result to
        // Object[].
        System.out.println("before the permission is granted, dispatchCall GET -> "
                + requesters[1].dispatchCall(196610, 0, 0L, base + "/page", "ssid-2"));
        // the host grants the permission the gate asks for (its name is hidden: asked by the gate's own call)
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions((String) StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
        for (AbstractNetRequester r : requesters) {
            String name = r.getClass().getSimpleName();
            // The ids are the ones the printed labels pair with POST, GET and download. POST
            // passes an Object[] of body bytes and "ssid-1", each GET passes one String, and
            // download passes the temp file's path.
            print(name + " POST", r.dispatchCall(196609, 0, 0L, base + "/echo",
                    new Object[]{"hello".getBytes(StandardCharsets.UTF_8), "ssid-1"}));
            print(name + " GET", r.dispatchCall(196610, 0, 0L, base + "/page", "ssid-2"));
            print(name + " GET 404", r.dispatchCall(196610, 0, 0L, base + "/missing", "ssid-2"));
            print(name + " download", r.dispatchCall(196611, 0, 0L, base + "/file", file.getPath()));
            // Both requesters reuse the same temp file, so each pass prints what was on disk after
            // that requester's download.
            System.out.println(name + " file holds: " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // 196612 is labelled an unknown id here. Its result is printed directly, not through
            // print, so no Object[] cast is made.
            System.out.println(name + " unknown id -> " + r.dispatchCall(196612, 0, 0L, base + "/page", null));
        }
        // The server stops before the monitor client starts, so the config and report URLs built
        // from base refer to a port that no longer listens.
        server.stop(0);
        file.delete();

        SdkMonitorClient client = new SdkMonitorClient();
        // The JSON gives the app id, the channel and one-element arrays for the config and report
        // URLs.
        System.out.println("initMonitor -> " + client.initMonitor(
                "{\"app\":\"1234\",\"channel\":\"local\",\"config\":[\"" + base + "/config\"],\"report\":[\"" + base + "/report\"]}"));
        client.reportEvent("start", new JSONObject().put("screen", "main"), new JSONObject().put("ms", 120), null);
        client.reportApiError(1L, 2L, "api", "load", "t1", 500, null);
        client.reportSla(3L, 4L, "api", "load", "t2", 0, null);
        // The client's results are read back from SDKMonitorUtils' static fields rather than from
        // the client object.
        System.out.println("monitor config URLs " + SDKMonitorUtils.CONFIG_URLS + ", report URLs " + SDKMonitorUtils.REPORT_URLS);
        System.out.println("monitor records " + SDKMonitorUtils.getInstance(null).records);
    }

    /**
     * Expects a two-element Object[]: the code at index 0, and the body bytes or null at index 1.
     * A result of any other type throws ClassCastException.
     */
    private static void print(String what, Object result) {
        Object[] res = (Object[]) result;
        System.out.println(what + " -> code " + res[0] + ", body "
                + (res[1] == null ? null : new String((byte[]) res[1], StandardCharsets.UTF_8)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        // read returns -1 at the end of the stream. With a 512-byte buffer it never returns 0, so
        // the > 0 test ends the loop only at the end.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
