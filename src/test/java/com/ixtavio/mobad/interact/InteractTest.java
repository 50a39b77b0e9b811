/*
 * Drives the click, image cache, statistics and visibility code of the interact package under
 * Robolectric, against a local HTTP server that records every request. Each test builds ad items
 * and runs them through the shared ClickHandler, ImageCache or a StatisticReporter. It then
 * compares the ordered callback log, or the recorded requests, with an expected list. setUp points
 * the config singleton's signing secret and statistics URL at the server before each test, and
 * tearDown stops the server, so every test gets a fresh port.
 */
package com.ixtavio.mobad.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtavio.cmn.an.crypt.EncodeTool;
import com.ixtavio.cmn.an.crypt.HashTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.interact.model.AdItem;
import com.ixtavio.mobad.interact.model.BrowserType;
import com.ixtavio.mobad.interact.model.ContentItem;
import com.ixtavio.mobad.interact.model.MonitorConfig;
import com.ixtavio.mobad.service.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InteractTest {
    /**
     * The server's handler threads fill this list while the test thread reads it, hence a
     * copy-on-write list; each entry is the request URI, followed by a space and the body when the
     * body is not empty.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Click callbacks in arrival order, as "opened <action>" or "code <action> <errCode>", so one
     * list comparison checks a whole sequence of clicks.
     */
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;
    private String base;
    private Activity activity;

    private final ClickHandler.ClickCallback callback = new ClickHandler.ClickCallback() {
        public void onOpened(int action) {
            calls.add("opened " + action);
        }

        public void onOpenedWithCode(int action, int errCode) {
            calls.add("code " + action + " " + errCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is later built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                received.add(exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            }
            // Paths that begin with /missing answer 404, and paths ending in .png answer the three
            // bytes 1, 2, 3; every other path gets an empty answer.
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
            byte[] answer = exchange.getRequestURI().getPath().endsWith(".png") ? new byte[]{1, 2, 3} : new byte[0];
            // A length of -1 tells the JDK server there is no response body, whereas 0 would
            // announce a chunked body of any length.
            exchange.sendResponseHeaders(missing ? 404 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both values sit on the config singleton and reach the code under test: the secret enters
        // the web bridge's signature, and reports go to /stat on this server.
        ConfigManager.getInstance().setJsSignSecret("secret");
        ConfigManager.getInstance().setStatisticUrl(base + "/stat");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 300 times with 20 ms sleeps, about six seconds, running the main looper's posted
     * tasks each round so results handed to the main thread reach the callbacks; on timeout it
     * returns quietly and leaves the failure to the assertions that follow.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers other.app as the handler of a VIEW intent for this URI with exactly these
     * categories, which makes the URI resolvable for the code under test.
     */
    private void resolve(String uri, String... categories) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        for (String c : categories) {
            intent.addCategory(c);
        }
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Every item gets ad id "ad" and material version "3"; both enter the signature that the first
     * test computes.
     */
    private AdItem item(String type, String target) {
        AdItem item = new AdItem();
        item.interactionType = type;
        item.targetUrl = target;
        item.adId = "ad";
        item.materialVersion = "3";
        return item;
    }

    /**
     * Every click uses position "unit_pos_7" and two null arguments; the "7" in the expected
     * signature matches the digit that ends this position id.
     */
    private void click(AdItem item) {
        ClickHandler.getInstance().handle(activity, item, "unit_pos_7", null, null, callback);
    }

    @Test
    public void linkClickOpensTheDeepLinkElseTheSignedPage() {
        // The deep link is registered both with and without the browsable category, so it resolves
        // whichever of the two intents is queried.
        resolve("demo://a", Intent.CATEGORY_BROWSABLE);
        resolve("demo://a");
        AdItem link = item("1", null);
        link.deepLink = "demo://a";
        click(link);
        // A resolvable deep link starts its own activity, and the click is logged as "opened 5".
        assertEquals("demo://a", shadowOf(activity).getNextStartedActivity().getDataString());

        // Here the deep link resolves to nothing, so the click falls back to the target page in a
        // dialog with a WebView, logged as "opened 3". The loaded URL still carries the
        // oppo_union_token parameter.
        AdItem page = item("1", base + "/p?x=1&oppo_union_token=t");
        page.deepLink = "demo://nobody";
        click(page);
        WebView web = findWeb(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(page.targetUrl, shadowOf(web).getLastLoadedUrl());
        WebActionHandler bridge = (WebActionHandler) shadowOf(web).getJavascriptInterface("WebActionHandler");
        // The accepted sign hashes the secret, the encoded target URL with oppo_union_token
        // dropped, "7", the ad id and the material version, in that order. A wrong sign makes
        // onAction return false and open nothing.
        String sign = HashTool.hash("secret" + EncodeTool.encode(base + "/p?x=1") + "7" + "ad" + "3");
        assertFalse(bridge.onAction("wrong", "deeplink", "demo://a"));
        assertTrue(bridge.onAction(sign, "deeplink", "demo://a"));
        assertEquals("demo://a", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no deep link and no target URL the click gives "code 5 -1"; a deep link that
        // resolves to nothing, with no target, gives "code 5 -2".
        click(item("1", null));
        AdItem dead = item("1", null);
        dead.deepLink = "demo://nobody";
        click(dead);
        assertEquals(List.of("opened 5", "opened 3", "code 5 -1", "code 5 -2"), calls);
    }

    /**
     * Depth-first search of the view tree for the first WebView, returning null when there is
     * none.
     */
    private static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void downloadClickLaunchesOpensTheStoreOrFallsBack() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "demo.installed";
        // The package is installed with no activities, and its first click is logged as "code 4
        // -2". The same item with a resolvable deep link then opens that link as "opened 5".
        shadowOf(activity.getPackageManager()).installPackage(installed);
        AdItem launch = item("2", null);
        launch.packageName = "demo.installed";
        click(launch);
        resolve("demo://installed", Intent.CATEGORY_BROWSABLE);
        launch.deepLink = "demo://installed";
        click(launch);

        resolve("store://demo");
        AdItem direct = item("2", null);
        // Download type "2" opens downloadDeepLink directly, logged as "opened 1".
        direct.downloadType = "2";
        direct.downloadDeepLink = "store://demo";
        click(direct);

        resolve("market://details?id=demo.new");
        AdItem store = item("2", null);
        store.packageName = "demo.new";
        store.extraData = "extra";
        store.downloadInfo = new AdItem.AppKeys();
        click(store);

        // An unknown package with no download info and no target gives "code 1 -2"; once a target
        // URL is set, the same item falls back to the page as "opened 3".
        AdItem nothing = item("2", null);
        nothing.packageName = "demo.unknown";
        click(nothing);
        nothing.targetUrl = base + "/p";
        click(nothing);
        assertEquals(List.of("code 4 -2", "opened 5", "opened 1", "opened 1", "code 1 -2", "opened 3"), calls);
    }

    @Test
    public void instantBrowserAndOtherClicks() {
        AdItem.AppKeys keys = new AdItem.AppKeys();
        keys.appKey = "k";
        keys.appSecret = "s";
        // A resolvable instant URL with keys is logged as "opened 6", an unresolvable one without
        // a target as "code 6 -1", and the same item with a target URL falls back to the page as
        // "opened 3".
        resolve("instant://game");
        AdItem instant = item("3", null);
        instant.instantUrl = "instant://game";
        instant.instantInfo = keys;
        click(instant);
        instant.instantUrl = "instant://none";
        click(instant);
        instant.targetUrl = base + "/p";
        click(instant);
        // Runs any tasks posted to the main thread before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        // Without instant info the item is still logged as "opened 3", the same result as the page
        // fallback.
        instant.instantInfo = null;
        click(instant);

        AdItem browser = item("1", base + "/p");
        // The system browser type is logged as "opened 2"; interaction type "7" gives "code 0 -2",
        // and a null item gives "code 0 -1".
        browser.browserType = BrowserType.SYSTEM_BROWSER;
        click(browser);
        click(item("7", null));
        ClickHandler.getInstance().handle(activity, null, "pos", null, null, callback);
        assertEquals(List.of("opened 6", "code 6 -1", "opened 3", "opened 3", "opened 2", "code 0 -2", "code 0 -1"), calls);
    }

    @Test
    public void imageComesFromTheNetworkThenTheFileThenMemory() throws Exception {
        List<String> images = new CopyOnWriteArrayList<>();
        ImageCache.ImageCallback cb = new ImageCache.ImageCallback() {
            public void onLoaded(String url, Bitmap bitmap) {
                // Each result is logged as "failed", or as "loaded" followed by the file name
                // after the URL's last slash.
                images.add("loaded " + url.substring(url.lastIndexOf('/') + 1));
            }

            public void onFailed() {
                images.add("failed");
            }
        };
        View view = new View(activity);
        String url = base + "/img/a.png";
        // The first load has no cached copy. It requests the image from the server, and its one
        // callback is onFailed.
        ImageCache.getInstance().loadImage(activity, view, url, "a", cb);
        waitFor(() -> received.contains("/img/a.png") && images.size() == 1);
        // Even after the request is seen, the test sleeps 200 ms so the background work can finish
        // before the next load.
        Thread.sleep(200);
        // The second load calls back only after waitFor, while the third must already have called
        // back by the assertion, with no waiting at all.
        ImageCache.getInstance().loadImage(activity, view, url, "a", cb);
        waitFor(() -> images.size() == 2);
        ImageCache.getInstance().loadImage(activity, view, url, "a", cb);
        assertEquals(List.of("failed", "loaded a.png", "loaded a.png"), images);

        images.clear();
        String missing = base + "/missing/b.png";
        // A 404 answer leaves nothing cached, so both loads of the missing image report onFailed.
        ImageCache.getInstance().loadImage(activity, view, missing, "b", cb);
        waitFor(() -> received.contains("/missing/b.png"));
        Thread.sleep(200);
        ImageCache.getInstance().loadImage(activity, view, missing, "b", cb);
        waitFor(() -> images.size() == 2);
        assertEquals(List.of("failed", "failed"), images);
    }

    @Test
    public void statisticsGoToTheServerAndMonitorsByType() throws Exception {
        AdItem ad = item("1", null);
        // Type 102 is tied to the play monitor URL and type 2 to the click monitor URL. The
        // five-request count shows that each report fires only its matching URL.
        MonitorConfig play = new MonitorConfig();
        play.type = 102;
        play.urls = List.of(base + "/m/play");
        MonitorConfig click = new MonitorConfig();
        click.type = 2;
        click.urls = List.of(base + "/m/click");
        ad.monitorConfigs = List.of(play, click);
        StatisticReporter reporter = new StatisticReporter(activity, "app");
        // 4500 ms played out of 10000 is expected as playProcess 2. The click's last argument
        // shows up in its stat as isRepeated true.
        reporter.reportAdPlay("pos", 1L, ad, 0, 4500L, 10000L);
        reporter.reportAdClick("pos", 1L, ad, 0, MonitorEvent.EventType.CLICK, 1, 2, 3, 4, true);
        ContentItem content = new ContentItem();
        content.contentId = "c";
        // A content play of 100 is expected as playProcess 5.
        reporter.reportContentPlay("pos", 1L, 100, content);
        // Three /stat bodies plus one request to each monitor URL make five.
        waitFor(() -> received.size() == 5);
        List<String> stats = new ArrayList<>();
        for (String r : received) {
            if (r.startsWith("/stat ")) {
                // substring(6) drops the "/stat " prefix and leaves the JSON body; each stat is
                // reduced to its dataType and either playProcess or isRepeated.
                JSONObject json = new JSONObject(r.substring(6));
                stats.add(json.getString("dataType") + " " + json.opt(json.has("playProcess") ? "playProcess" : "isRepeated"));
                assertEquals("app", json.getString("appId"));
            }
        }
        // Reports arrive from background work in no fixed order, so the list is sorted before the
        // comparison.
        stats.sort(null);
        assertEquals(List.of("adcontent-a-clk true", "adcontent-a-play 2", "adcontent-c-play 5"), stats);
        assertTrue(received.toString(), received.contains("/m/play?tsInvalid=0&playDuration=4500"));
        // The commas between the four coordinates arrive URL-encoded as %2C.
        assertTrue(received.contains("/m/click?tsInvalid=0&eventType=CLICK&coordinates=1%2C2%2C3%2C4"));
        // a play whose length is not known yet counts as just begun
        play.type = 101;
        // With type 101 the play monitor still fires. Zero played of zero length gives
        // playDuration=0 and playProcess 1, bringing the total to seven requests.
        reporter.reportAdPlay("pos", 1L, ad, 0, 0L, 0L);
        waitFor(() -> received.size() == 7);
        assertTrue(received.contains("/m/play?tsInvalid=0&playDuration=0"));
        assertTrue(received.toString().contains("\"playProcess\":1"));
    }

    @Test
    public void visibilityViewReportsItsStates() {
        List<String> states = new ArrayList<>();
        // The expected order puts a hidden report before the attach, then visible after the window
        // visibility change, and detached on removal.
        VisibilityView view = new VisibilityView(activity);
        view.setListener(new VisibilityView.VisibilityListener() {
            public void onVisible() {
                states.add("visible");
            }

            public void onHidden() {
                states.add("hidden");
            }

            public void onAttached() {
                states.add("attached");
            }

            public void onDetached() {
                states.add("detached");
            }
        });
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view);
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        root.removeView(view);
        assertEquals(List.of("hidden", "attached", "visible", "detached"), states);
    }
}
