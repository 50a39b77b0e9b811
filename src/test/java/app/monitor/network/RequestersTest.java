package app.monitor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestersTest {
    private HttpServer server;
    private String base;
    private final AbstractNetRequester retrofit = new RetrofitNetRequester();

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, and the real port is read back into base once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream body = ex.getRequestBody();
            // Reads the request body one byte at a time until read returns -1, so the echo holds
            // exactly the bytes that were sent.
            for (int c; (c = body.read()) >= 0; ) in.write(c);
            String path = ex.getRequestURI().getPath();
            // Only /echo reflects the body, and every other path answers with its own path, so
            // each test can see which URL was actually called.
            byte[] out = (path.equals("/echo") ? "echo:" + in : "body of " + path).getBytes(StandardCharsets.UTF_8);
            // The length is never 0 here, so each response goes out with a fixed Content-Length
            // rather than chunked.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Expects slot 1 to hold bytes, and a null there makes new String throw NullPointerException.
     */
    private static String text(Object[] res) {
        return new String((byte[]) res[1], StandardCharsets.UTF_8);
    }

    /** Grants whatever permission the gate asks for, by the same call the gate makes. */
    private void grantGate() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions((String) StringWrapper.getString(16777217, 0, 0L, "", new byte[]{}));
    }

    @Test
    public void postSendsBytesAndReturnsTheAnswer() throws Throwable {
        grantGate();
        // With this id and the arguments {body, string}, the Retrofit requester sends the byte
        // array as the request body, and the echoed "echo:hi" proves it.
        Object[] res = (Object[]) retrofit.dispatchCall(196609, 0, 0L, base + "/echo",
                new Object[]{"hi".getBytes(StandardCharsets.UTF_8), "s1"});
        assertEquals("200", res[0]);
        assertEquals("echo:hi", text(res));
        // the POST method name is hidden, so the JDK connection refuses to send
        assertArrayEquals(new Object[]{"-1", null}, new HttpUrlNetRequester().postBytes(base + "/echo", new byte[]{1}, "s1"));
    }

    @Test
    public void getReturnsTheBody() throws Throwable {
        grantGate();
        // With a different id and a single string after the URL, the requester fetches the page
        // and returns its body.
        Object[] res = (Object[]) retrofit.dispatchCall(196610, 0, 0L, base + "/page", "s2");
        assertEquals("200", res[0]);
        assertEquals("body of /page", text(res));
    }

    @Test
    public void downloadWritesTheBodyToTheFile() throws Throwable {
        grantGate();
        File file = File.createTempFile("download", ".bin");
        // For this id the last argument is a file path, and the body goes into that file instead
        // of slot 1.
        Object[] res = (Object[]) retrofit.dispatchCall(196611, 0, 0L, base + "/file", file.getPath());
        assertArrayEquals(new Object[]{"200", null}, res);
        assertEquals("body of /file", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        file.delete();
    }

    @Test
    public void nonOkAnswers() {
        // getWithHeader works without grantGate, and a 404 from this requester still carries the
        // body in slot 1.
        Object[] res = retrofit.getWithHeader(base + "/missing", "s");
        assertEquals("404", res[0]);
        assertEquals("body of /missing", text(res));
        // the JDK server refuses the blank header names with 400; the plain requester drops the body
        assertArrayEquals(new Object[]{"400", null}, new HttpUrlNetRequester().getWithHeader(base + "/missing", "s"));
    }

    @Test
    public void connectionFailureGivesMinusOne() {
        // The server is stopped before the calls, so nothing listens on the port and both
        // requesters fail to connect.
        server.stop(0);
        assertArrayEquals(new Object[]{"-1", null}, retrofit.getWithHeader(base + "/page", "s"));
        assertArrayEquals(new Object[]{"-1", null}, new HttpUrlNetRequester().getWithHeader(base + "/page", "s"));
    }

    @Test(timeout = 60000)
    public void aDownloadThatBreaksOffGivesMinusOne() throws Exception {
        File file = File.createTempFile("download", ".bin");
        // The two requesters run in turn against the same temp file, and each one gets its own
        // bare socket.
        for (AbstractNetRequester requester : new AbstractNetRequester[]{retrofit, new HttpUrlNetRequester()}) {
            // a bare socket, as the JDK server refuses the plain requester's blank header names
            try (ServerSocket bare = new ServerSocket(0)) {
                // The download runs on another thread because accept below blocks until the
                // requester connects.
                CompletableFuture<Object[]> res = CompletableFuture.supplyAsync(
                        () -> requester.download("http://127.0.0.1:" + bare.getLocalPort(), file.getPath()));
                try (Socket socket = bare.accept()) {
                    // Reads up to the blank line that ends the request headers, so the answer is
                    // only sent after the request has been received.
                    new Scanner(socket.getInputStream()).useDelimiter("\r\n\r\n").next();
                    // Sends one 4-byte chunk and then closes the socket without the zero-length
                    // last chunk, so the body breaks off mid-stream.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npart\r\n".getBytes());
                }
                // get waits for the download to finish, and the test's 60-second timeout limits
                // the wait if a requester never returns.
                assertArrayEquals(new Object[]{"-1", null}, res.get());
            }
        }
        file.delete();
    }

    @Test
    public void unknownIdGoesToTheBase() throws Throwable {
        grantGate();
        // This id is not handled by the Retrofit requester, so the call falls through to
        // AbstractNetRequester's own dispatch, which yields null here.
        assertNull(retrofit.dispatchCall(196612, 1, 0L, base + "/page", "s"));
    }

    @Test
    public void refusedPermissionGivesNull() throws Throwable {
        // grantGate is not called, so both requesters fail the permission check and return null.
        assertNull(retrofit.dispatchCall(196610, 0, 0L, base + "/page", "s"));
        assertNull(new HttpUrlNetRequester().dispatchCall(196610, 0, 0L, base + "/page", "s"));
    }
}
