/*
 * Runs PangolinAdCreator and each ad kind it creates under Robolectric, with StandIn's static
 * settings deciding what every load returns. setUp resets those settings, builds an activity and
 * initialises a creator, waiting on PangolinExecutor until the init work has run. The tests then
 * drive loads, views, clicks and the main looper clock, and compare the listener calls logged
 * through Calls, in order, with an expected list. The native test also catches its show report on
 * a local HTTP server.
 */
package com.ixtavio.mobad.pangolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bykv.vk.openvk.StandIn;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAdListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;
import com.ixtavio.mobad.adapter.nativead.AdClickListener;
import com.ixtavio.mobad.adapter.nativead.AdEventListener;
import com.ixtavio.mobad.adapter.nativead.NativeAdData;
import com.ixtavio.mobad.service.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PangolinTest {
    /**
     * One ordered log shared by every listener in a test, so the order across load, show, click
     * and close is checked in one comparison.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private ViewGroup root;
    private PangolinAdCreator creator;

    /** Records every ad kind's listener calls. */
    private class Calls implements BannerAdListener, InterstitialAdListener, InterstitialVideoAdListener,
            RewardVideoAdListener, SplashAdListener {
        public void onAdReady() {
            calls.add("ready");
        }

        /**
         * Only the code is logged, as "failed <code>", since the tests compare codes and not
         * messages.
         */
        public void onAdFailed(int code, String message) {
            calls.add("failed " + code);
        }

        public void onAdShow() {
            calls.add("show");
        }

        public void onAdClick() {
            calls.add("click");
        }

        public void onAdClose() {
            calls.add("close");
        }

        public void onVideoComplete() {
            calls.add("complete");
        }
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * init hands its work to PangolinExecutor. Waiting up to five seconds for a countdown queued
     * after that work is how the helper makes sure the init has run before it returns.
     */
    private static PangolinAdCreator init(Activity activity, String appId) throws Exception {
        PangolinAdCreator creator = new PangolinAdCreator();
        creator.init(activity, appId, "app", "slot", false);
        CountDownLatch done = new CountDownLatch(1);
        PangolinExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return creator;
    }

    @Before
    public void setUp() throws Exception {
        // StandIn's sets and image mode are static, so they are reset here; otherwise one test's
        // failing codes would leak into the next.
        StandIn.NO_FILL.clear();
        StandIn.EMPTY.clear();
        // Image mode 3 is what the native test expects to read back as 6.
        StandIn.imageMode = 3;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        // The init result is shared beyond this one creator, as the failed-init test shows.
        creator = init(activity, "app-1");
    }

    private ViewGroup dialogPage() {
        // The first child inside the latest dialog's content frame. In the video tests, its child
        // 1 takes the click and its child 2 closes the ad.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startChecksTheManifestAndMakesNothingBeforeInit() {
        // checkProviders succeeds for this activity. A creator that never ran init makes no
        // banner, and the initialised creator returns null for a native ad with width 0 and a null
        // listener.
        assertTrue(creator.checkProviders(activity).success);
        assertNull(new PangolinAdCreator().createBannerAd(activity, "unit", "code", false, new Calls()));
        assertNull(creator.createNativeAdvanceAd(activity, "unit", "code", 0, 100, null));
    }

    @Test
    public void failedInitFailsLoadsUntilARetrySucceeds() throws Exception {
        // The failed init with an empty app id runs on another creator, yet the setUp creator's
        // banner still fails with -1. The second init with a real id then lets the same banner
        // load.
        init(activity, "");
        BannerAd banner = creator.createBannerAd(activity, "unit", "code", false, new Calls());
        banner.load("pos");
        init(activity, "app-1");
        banner.load("pos");
        assertEquals(List.of("failed -1", "ready"), calls);
    }

    @Test
    public void bannerLoadsShowsClicksAndClosesOnDislike() {
        // Attaching the view gives show and a tap gives click; after the posted tasks run, a long
        // press gives close.
        BannerAd banner = creator.createBannerAd(activity, "unit", "code", true, new Calls());
        banner.load("pos");
        root.addView(banner.getView());
        View ad = ((ViewGroup) banner.getView()).getChildAt(0);
        ad.performClick();
        idle(0);
        ad.performLongClick();
        assertEquals(List.of("ready", "show", "click", "close"), calls);
    }

    @Test
    public void interstitialRefusesShowBeforeLoadThenShowsAndCloses() {
        InterstitialAd ad = creator.createInterstitialAd(activity, "unit", "code", new Calls());
        // Showing before any load fails with -2 and logs nothing else.
        ad.show(activity);
        ad.load("pos");
        idle(0);
        ad.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle(0);
        // Dismissing the dialog is what reports close.
        dialog.dismiss();
        idle(0);
        assertEquals(List.of("failed -2", "ready", "show", "click", "close"), calls);
    }

    @Test
    public void fullVideoPlaysToTheEndAndCloses() {
        InterstitialVideoAd ad = creator.createInterstitialVideoAd(activity, "unit", "code", false, new Calls());
        ad.load("pos");
        idle(0);
        ad.show(activity);
        ViewGroup page = dialogPage();
        // Child 1 gives click, idling for StandIn.VIDEO_MILLIS lets the video reach its end for
        // complete, and child 2 then closes the ad.
        page.getChildAt(1).performClick();
        idle(StandIn.VIDEO_MILLIS);
        page.getChildAt(2).performClick();
        idle(0);
        assertEquals(List.of("ready", "show", "click", "complete", "close"), calls);
    }

    @Test
    public void nativeAdGivesItsDataAndReportsShowAndOneClick() throws Exception {
        CompletableFuture<String> showReport = new CompletableFuture<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            // Completes the future only for a body that has both ad-show and the native position
            // id, ignoring every other report sent here.
            if (body.contains("ad-show") && body.contains("native-pos")) {
                showReport.complete(body);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The statistic URL is a global config setting, so this test's reports go to this server.
        ConfigManager.getInstance().setStatisticUrl("http://127.0.0.1:" + server.getAddress().getPort());
        List<NativeAdData> ads = new ArrayList<>();
        creator.createNativeAdvanceAd(activity, "unit", "code", 300, 200, new NativeAdvanceAdListener() {
            public void onAdSuccess(List<NativeAdData> list) {
                ads.addAll(list);
            }

            public void onAdFailed(int code, String message) {
                calls.add("failed " + code);
            }
        }).load("native-pos");
        // onAdSuccess has already run when load returns, since the list is read with no wait.
        NativeAdData ad = ads.get(0);
        // Image mode 3 reads back as 6, which is not a video ad. Setting StandIn.imageMode to 5
        // afterwards turns the same data into a video ad, so the data reads the mode on each call.
        assertEquals(6, ad.getImageMode());
        assertFalse(ad.isVideoAd());
        StandIn.imageMode = 5;
        assertTrue(ad.isVideoAd());
        assertEquals((int) StandIn.VIDEO_MILLIS, ad.getVideoDuration());
        AdEventListener media = new AdEventListener() {
            public void onError(int code, String message) {
                calls.add("error " + code);
            }

            public void onVideoStart() {
                calls.add("start");
            }

            public void onVideoComplete() {
                calls.add("complete");
            }
        };
        FrameLayout container = new FrameLayout(activity);
        FrameLayout mediaView = new FrameLayout(activity);
        // This first bind comes before the media view is in any container, and the expected log
        // shows it reporting error 10210.
        ad.bindMediaView(activity, mediaView, media);
        idle(0);
        View button = new View(activity);
        container.addView(mediaView);
        container.addView(button);
        ad.setClickListener(new AdClickListener() {
            public void onAdClick() {
                calls.add("click");
            }

            public void onAdShow() {
                calls.add("show");
            }
        });
        ad.bindClickViews(activity, container, List.of(button));
        // Binding again with a null listener keeps the first listener, which still receives start
        // and complete afterwards.
        ad.bindMediaView(activity, mediaView, null);
        root.addView(container);
        // Two taps are logged as a single click.
        button.performClick();
        button.performClick();
        idle(StandIn.VIDEO_MILLIS);
        assertEquals(List.of("error 10210", "show", "start", "click", "complete"), calls);
        // Waits up to 20 seconds for the show report, which is sent in the background.
        String report = showReport.get(20, TimeUnit.SECONDS);
        server.stop(0);
        assertTrue(report, report.contains("\"unitId\":\"unit\"") && report.contains("\"posId\":\"native-pos\""));
    }

    @Test
    public void rewardVideoPlaysInTheTransActivityAndRewards() {
        RewardVideoAd ad = creator.createRewardVideoAd(activity, "unit", "code", true, new Calls());
        assertNotNull(ad);
        ad.load("pos");
        idle(0);
        ad.show(activity);
        // show starts TransActivity. Building that activity from the started intent hosts the ad,
        // and after the close the host is finishing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(TransActivity.class, started).setup().get();
        ViewGroup page = dialogPage();
        page.getChildAt(1).performClick();
        idle(StandIn.VIDEO_MILLIS);
        page.getChildAt(2).performClick();
        idle(0);
        assertTrue(host.isFinishing());
        assertEquals(List.of("ready", "show", "click", "complete", "close"), calls);
    }

    @Test
    public void splashCoversTheActivityUntilItsTimeAndSkipsOnTap() {
        // A splash created on an activity puts its own view over the content at once, and removes
        // it once StandIn.VIDEO_MILLIS has passed.
        creator.createSplashAd(activity, "unit", "code", new SplashAdParams(), new Calls());
        assertEquals(1, root.getChildCount());
        idle(StandIn.VIDEO_MILLIS);
        assertEquals(0, root.getChildCount());
        // Made on the application context, the splash does not attach itself, so the test adds its
        // view and taps child 1.
        SplashAd splash = creator.createSplashAd(activity.getApplicationContext(), "unit", "code",
                new SplashAdParams(), new Calls());
        root.addView(splash.getView());
        ((ViewGroup) splash.getView()).getChildAt(1).performClick();
        idle(StandIn.VIDEO_MILLIS);
        assertEquals(List.of("ready", "show", "close", "ready", "show", "close"), calls);
    }

    @Test
    public void loadErrorsAndEmptyAnswersFailEachKind() {
        // Codes in NO_FILL fail each kind with 60001 and codes in EMPTY fail with -1. The splash
        // fails during create, with no load call.
        StandIn.NO_FILL.add("none");
        StandIn.EMPTY.add("empty");
        for (String code : new String[]{"none", "empty"}) {
            creator.createBannerAd(activity, "unit", code, false, new Calls()).load("pos");
            creator.createInterstitialAd(activity, "unit", code, new Calls()).load("pos");
            creator.createInterstitialVideoAd(activity, "unit", code, false, new Calls()).load("pos");
            creator.createRewardVideoAd(activity, "unit", code, true, new Calls()).load("pos");
            creator.createSplashAd(activity, "unit", code, new SplashAdParams(), new Calls());
        }
        assertEquals(List.of("failed 60001", "failed 60001", "failed 60001", "failed 60001", "failed 60001",
                "failed -1", "failed -1", "failed -1", "failed -1", "failed -1"), calls);
    }

    @Test
    public void reportCodesFollowTheInteractionType() {
        // Interaction types 2 and 3 both report "1", type 4 reports "2" and type 5 reports "7". An
        // unknown type such as 9 has an empty code but report type "1".
        assertEquals("1", InteractionTypeMapper.reportCode(2));
        assertEquals("1", InteractionTypeMapper.reportCode(3));
        assertEquals("2", InteractionTypeMapper.reportCode(4));
        assertEquals("7", InteractionTypeMapper.reportCode(5));
        assertEquals("", InteractionTypeMapper.reportCode(9));
        assertEquals("1", InteractionTypeMapper.reportType(9));
    }
}
