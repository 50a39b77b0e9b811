package com.ixtavio.mobad.interact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bykv.vk.openvk.StandIn;
import com.bykv.vk.openvk.TTVfSdk;
import com.ixtavio.cmn.an.transactivity.api.TransActivity;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAdListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.ad.splash.SplashAdListener;
import com.ixtavio.mobad.ad.splash.SplashAdParams;
import com.ixtavio.mobad.adapter.nativead.AdClickListener;
import com.ixtavio.mobad.adapter.nativead.NativeAdData;
import com.ixtavio.mobad.interact.model.AdItem;
import com.ixtavio.mobad.interact.model.BrowserType;
import com.ixtavio.mobad.interact.model.MonitorConfig;
import com.ixtavio.mobad.pangolin.InteractionTypeMapper;
import com.ixtavio.mobad.pangolin.PangolinAdCreator;
import com.ixtavio.mobad.service.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the app's part: a local server stands in for the statistics, monitor and image hosts;
 * the app starts the Pangolin creator, drives each ad kind, opens ad clicks, loads images and
 * sends statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractPangolinExample {
    /**
     * The server thread appends here while the test thread reads at the end, hence the
     * copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * idle(0) runs tasks that are already due without moving the clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and then running due looper tasks, so main-thread
     * posts can make done true. On timeout it returns without error.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /** Prints each call of every ad kind's listener. */
    static class Printer implements BannerAdListener, InterstitialAdListener, InterstitialVideoAdListener,
            RewardVideoAdListener, SplashAdListener {
        final String name;

        Printer(String name) {
            this.name = name;
        }

        public void onAdReady() {
            System.out.println(name + " onAdReady");
        }

        public void onAdFailed(int code, String message) {
            System.out.println(name + " onAdFailed " + code + " " + message);
        }

        public void onAdShow() {
            System.out.println(name + " onAdShow");
        }

        public void onAdClick() {
            System.out.println(name + " onAdClick");
        }

        public void onAdClose() {
            System.out.println(name + " onAdClose");
        }

        public void onVideoComplete() {
            System.out.println(name + " onVideoComplete");
        }
    }

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path is relative to the working directory. Files.readAllBytes throws if the test
        // runs from elsewhere.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/opos_module_biz_ui_cmn_volume_switch_on_img.png"));
        server.createContext("/", exchange -> {
            // The whole body is read, and the stream closed, before any reply is sent.
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            }
            byte[] answer = exchange.getRequestURI().getPath().endsWith(".png") ? png : new byte[0];
            // An empty answer is sent with length -1, which HttpExchange takes as no body.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Statistics requests go to the local server, so they show up in received.
        ConfigManager.getInstance().setStatisticUrl(base + "/stat");
        ConfigManager.getInstance().setJsSignSecret("secret");
        StandIn.materialUrl = base + "/material";
        StandIn.NO_FILL.add("code-none");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);

        // Network start
        PangolinAdCreator creator = new PangolinAdCreator();
        System.out.println("checkProviders: " + creator.checkProviders(activity).success);
        creator.init(activity, "app-1", "Demo", "slot", true);
        waitFor(TTVfSdk::isInitSuccess);
        System.out.println("init done: " + TTVfSdk.isInitSuccess());

        for (String id : new String[]{"code-a", "code-none"}) {
            BannerAd banner = creator.createBannerAd(activity, "unit", id, true, new Printer("banner " + id));
            banner.load("pos-banner");
            root.addView(banner.getView());
            // The banner view has children only when an ad was filled. The first child gets a
            // click and then a long click, with looper turns in between.
            if (((ViewGroup) banner.getView()).getChildCount() > 0) {
                ((ViewGroup) banner.getView()).getChildAt(0).performClick();
                idle(0);
                ((ViewGroup) banner.getView()).getChildAt(0).performLongClick();
                idle(0);
            }

            InterstitialAd interstitial = creator.createInterstitialAd(activity, "unit", id, new Printer("interstitial " + id));
            interstitial.load("pos-inter");
            idle(0);
            interstitial.show(activity);
            // After the code-a dialog is dismissed, getLatestDialog can still return it during the
            // code-none pass. The isShowing test skips it then.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
                idle(0);
                dialog.dismiss();
                idle(0);
            }

            InterstitialVideoAd video = creator.createInterstitialVideoAd(activity, "unit", id, false, new Printer("video " + id));
            video.load("pos-video");
            idle(0);
            video.show(activity);
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // In the video page, child 1 is clicked, then the looper advances by
                // StandIn.VIDEO_MILLIS, then child 2 is clicked.
                ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                page.getChildAt(1).performClick();
                idle(StandIn.VIDEO_MILLIS);
                page.getChildAt(2).performClick();
                idle(0);
            }

            // On success the listener builds a container with a media frame and a button, binds
            // both to the first ad, and clicks the button.
            NativeAdvanceAd nativeAd = creator.createNativeAdvanceAd(activity, "unit", id, 300, 200, new NativeAdvanceAdListener() {
                public void onAdSuccess(List<NativeAdData> ads) {
                    NativeAdData ad = ads.get(0);
                    System.out.println("native " + id + " onAdSuccess: " + ad.getTitle() + ", image mode " + ad.getImageMode()
                            + ", cover " + ad.getCoverImage().getUrl());
                    FrameLayout container = new FrameLayout(activity);
                    FrameLayout media = new FrameLayout(activity);
                    View button = new View(activity);
                    container.addView(media);
                    container.addView(button);
                    ad.setClickListener(new AdClickListener() {
                        public void onAdClick() {
                            System.out.println("native " + id + " onAdClick");
                        }

                        public void onAdShow() {
                            System.out.println("native " + id + " onAdShow");
                        }
                    });
                    ad.bindClickViews(activity, container, Collections.singletonList(button));
                    ad.bindMediaView(activity, media, null);
                    root.addView(container);
                    button.performClick();
                    idle(0);
                }

                public void onAdFailed(int code, String message) {
                    System.out.println("native " + id + " onAdFailed " + code + " " + message);
                }
            });
            // load comes after the listener is built, so the callbacks reach it.
            nativeAd.load("pos-native");

            RewardVideoAd reward = creator.createRewardVideoAd(activity, "unit", id, true, new Printer("reward " + id));
            reward.load("pos-reward");
            idle(0);
            reward.show(activity);
            // Robolectric records started activities without launching them. The test builds
            // TransActivity from the recorded intent itself.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                Activity host = Robolectric.buildActivity(TransActivity.class, started).setup().get();
                idle(StandIn.VIDEO_MILLIS);
                // After the looper advances by StandIn.VIDEO_MILLIS, child 2 of the latest
                // dialog's page is clicked, and whether the host is finishing is printed.
                ViewGroup page = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
                page.getChildAt(2).performClick();
                idle(0);
                System.out.println("reward " + id + " host finished: " + host.isFinishing());
            }

            SplashAdParams params = new SplashAdParams();
            // The first splash is created with the activity and its return value is ignored. The
            // second uses the application context, and its view, when present, is added and child
            // 1 is clicked.
            creator.createSplashAd(activity, "unit", id, params, new Printer("activity splash " + id));
            idle(StandIn.VIDEO_MILLIS);
            SplashAd splash = creator.createSplashAd(activity.getApplicationContext(), "unit", id, params,
                    new Printer("splash " + id));
            if (splash.getView() != null) {
                root.addView(splash.getView());
                ((ViewGroup) splash.getView()).getChildAt(1).performClick();
            }
        }

        // Ad clicks
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "demo.app";
        handler.activityInfo.name = "demo.app.Open";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open")).addCategory(Intent.CATEGORY_BROWSABLE), handler);
        ClickHandler.ClickCallback print = new ClickHandler.ClickCallback() {
            public void onOpened(int action) {
                System.out.println("click onOpened " + action);
            }

            public void onOpenedWithCode(int action, int errCode) {
                System.out.println("click onOpenedWithCode " + action + " " + errCode);
            }
        };
        // Each row holds interactionType, deepLink and targetUrl. Type 1 appears with a deep link
        // and with a page that carries a query, type 2 with a plain page, and types 3 and 9 with
        // neither.
        String[][] clicks = {{"1", "demo://open", ""}, {"1", "", base + "/page?x=1&oppo_union_token=t"},
                {"2", "", base + "/page"}, {"3", "", ""}, {"9", "", ""}};
        for (String[] c : clicks) {
            AdItem item = new AdItem();
            item.interactionType = c[0];
            item.deepLink = c[1];
            item.targetUrl = c[2];
            item.packageName = "demo.game";
            item.adId = "ad-1";
            System.out.println("click type " + c[0] + " deepLink '" + c[1] + "' page '" + c[2] + "':");
            ClickHandler.getInstance().handle(activity, item, "unit_pos_7", null,
                    (action, data) -> System.out.println("page action " + action), print);
        }
        AdItem browser = new AdItem();
        browser.interactionType = "1";
        browser.targetUrl = base + "/page";
        // The same kind of page click, with browserType SYSTEM_BROWSER and no page-action
        // callback.
        browser.browserType = BrowserType.SYSTEM_BROWSER;
        System.out.println("click with the system browser:");
        ClickHandler.getInstance().handle(activity, browser, "pos", null, null, print);

        // Ad images: the first call finds no file and fetches it; the next ones read file, then memory
        ImageView view = new ImageView(activity);
        ImageCache.ImageCallback imagePrint = new ImageCache.ImageCallback() {
            public void onLoaded(String url, Bitmap bitmap) {
                System.out.println("image onLoaded " + url.substring(url.lastIndexOf('/') + 1));
            }

            public void onFailed() {
                System.out.println("image onFailed");
            }
        };
        // Each name is a separate URL. The received list at the end shows how many /img requests
        // reached the server.
        for (String name : new String[]{"one.png", "two.png"}) {
            ImageCache.getInstance().loadImage(activity, view, base + "/img/" + name, name, imagePrint);
            Thread.sleep(500);
            ImageCache.getInstance().loadImage(activity, view, base + "/img/" + name, name, imagePrint);
            Thread.sleep(300);
            ImageCache.getInstance().loadImage(activity, view, base + "/img/" + name, name, imagePrint);
        }

        // Statistics
        AdItem reported = new AdItem();
        reported.adId = "ad-9";
        // A monitor config of type 1 whose one URL points at the local server, so its request
        // appears in received.
        MonitorConfig exposure = new MonitorConfig();
        exposure.type = 1;
        exposure.urls = Collections.singletonList(base + "/monitor/exposure");
        reported.monitorConfigs = Collections.singletonList(exposure);
        StatisticReporter reporter = new StatisticReporter(activity, "app-1");
        reporter.reportAdExposure("pos-1", 7L, reported, 0, false);
        // The play report passes 4500 and 10000 as its last two values, and the click report
        // passes 1, 2, 3 and 4 as its four numbers.
        reporter.reportAdPlay("pos-1", 7L, reported, 0, 4500L, 10000L);
        reporter.reportAdClick("pos-1", 7L, reported, 0, MonitorEvent.EventType.CLICK, 1, 2, 3, 4, false);

        // Visibility and type codes
        VisibilityView visibility = new VisibilityView(activity);
        visibility.setListener(new VisibilityView.VisibilityListener() {
            public void onVisible() {
                System.out.println("visibility onVisible");
            }

            public void onHidden() {
                System.out.println("visibility onHidden");
            }

            public void onAttached() {
                System.out.println("visibility onAttached");
            }

            public void onDetached() {
                System.out.println("visibility onDetached");
            }
        });
        // Adding and then removing the view at once should yield the attach and detach callbacks.
        root.addView(visibility);
        root.removeView(visibility);
        for (int type : new int[]{2, 4, 5, 9}) {
            // The code is printed inside quotes, so an empty result stays visible.
            System.out.println("interaction type " + type + " -> report code '" + InteractionTypeMapper.reportCode(type) + "'");
        }

        // The 800 ms pause gives background reports time to reach the server before received is
        // printed.
        Thread.sleep(800);
        System.out.println("the local server received:");
        for (String r : received) {
            System.out.println("  " + r);
        }
        server.stop(0);
    }
}
