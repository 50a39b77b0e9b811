/*
 * Drives the ad library's views inside a Robolectric activity. It builds ad data by hand, writes
 * material pictures where the cache looks for them, and shows four splash variants, a pendant, the
 * privacy dialog and a video ad. Time moves forward through idle, which advances the main looper,
 * so countdowns and video completion happen without real waiting. Real sleeps are added only where
 * the test waits for images to load. The local server answers material requests with a 64x64 PNG,
 * while download writes 32x32 files, so a printed size shows which source was used.
 */
package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.mobad.ad.splash.SplashAdConfig;
import com.ixtavio.mobad.cmn.action.NetworkConfirmer;
import com.ixtavio.mobad.factory.AdFactory;
import com.ixtavio.mobad.manager.MaterialLoadManager;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.entity.helper.AdHelperData;
import com.ixtavio.mobad.pendant.PendantView;
import com.ixtavio.mobad.privacy.PrivacyDialog;
import com.ixtavio.mobad.splash.SplashAdFactory;
import com.ixtavio.mobad.splash.SplashDataUtils;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.video.player.VideoAdPresenter;
import com.ixtavio.mobad.video.player.listener.VideoEventListener;
import com.ixtavio.mobad.video.player.view.VideoAdView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays the app's part: makes ad data, shows splashes, a pendant, the privacy page and a video ad. */
@RunWith(RobolectricTestRunner.class)
public class MobadExample {

    /**
     * idleFor runs every main-looper task due within the span and moves the shadow clock forward
     * by it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes a picture where the material cache keeps the file of url, as a download would. */
    private static String download(Activity activity, String url) throws Exception {
        // The path comes from the URL, so a later load of the same URL finds this file.
        File file = new File(FilePathTool.getCacheFilePath(activity, url));
        // Creates the cache directories, so the FileOutputStream does not fail on a missing
        // parent.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and the quality value 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Builds a minimal ad. Position and ad ids are derived from creativeType, for example pos-2
     * and ad-2, the countdown is 3000 ms, and the one URL serves as image, extra and video file.
     */
    private static AdHelperData ad(String sceneId, int creativeType, String url) {
        AdHelperData data = new AdHelperData();
        data.adItemData = new AdItemData();
        data.adItemData.posId = "pos-" + creativeType;
        data.adItemData.adId = "ad-" + creativeType;
        data.adItemData.countdown = 3000L;
        data.adItemData.videoPlayMode = 1;
        data.materialData = new MaterialData();
        data.materialData.sceneId = sceneId;
        data.materialData.creativeType = creativeType;
        data.materialData.title = "Title " + creativeType;
        data.materialData.desc = "Desc " + creativeType;
        data.materialData.imageFiles = Collections.singletonList(new MaterialFileData(url, "picture"));
        // extraFiles shares the same list instance as imageFiles.
        data.materialData.extraFiles = data.materialData.imageFiles;
        data.videoFile = new MaterialFileData(url, "video");
        return data;
    }

    /**
     * Each callback prints under the given name, so output from different splashes can be told
     * apart.
     */
    private static ISplashView.SplashAdListener printer(final String name) {
        return new ISplashView.SplashAdListener() {
            public void onCountdown(long elapsed, long total) {
                System.out.println(name + " onCountdown " + elapsed + "/" + total);
            }

            public void onAdShown() {
                System.out.println(name + " onAdShown");
            }

            public void onTimeOut(long elapsed, long total) {
                System.out.println(name + " onTimeOut " + elapsed + "/" + total);
            }

            public void onSkipClicked(View view, int[] location) {
                System.out.println(name + " onSkipClicked");
            }

            public void onVideoClicked(View view, int[] location) {
                System.out.println(name + " onVideoClicked");
            }

            public void onBottomButtonClicked(View view, int[] location) {
                System.out.println(name + " onBottomButtonClicked");
            }

            public void onNonClickButtonClicked(View view, int[] location) {
                System.out.println(name + " onNonClickButtonClicked");
            }
        };
    }

    @Test
    public void run() throws Exception {
        // setup drives the activity through create, start and resume, so its content view exists
        // for findViewById.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Every splash ad below uses this URL, so they all find this cached 32x32 picture.
        String picture = download(activity, "http://127.0.0.1/material/picture.png");

        // the material server: answers each position id with an image
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request gets a freshly drawn 64x64 PNG, and its URI is printed.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            System.out.println("material server asked: " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Material requests now go to the local server, under the /material prefix.
        MaterialLoadManager.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/material");

        System.out.println("isValidAdType(5)=" + AdFactory.isValidAdType(5) + " isValidAdType(99)=" + AdFactory.isValidAdType(99));
        // Each row holds a sceneId, a creativeType and a label. Rows 8 and 13 are the template
        // labels. The empty sceneId rows are labelled image and graphic-mix.
        String[][] splashes = {{"8", "2", "standard template splash"}, {"13", "4", "video template splash"},
                {"", "2", "image splash"}, {"", "3", "graphic-mix splash"}};
        for (String[] s : splashes) {
            SplashDataUtils.SplashVo vo = SplashDataUtils.createSplashVo(new SplashAdConfig(),
                    ad(s[0], Integer.parseInt(s[1]), "http://127.0.0.1/material/picture.png"));
            System.out.println(s[2] + ": params title=" + SplashDataUtils.buildSplashParams(activity, vo, null, null).title);
            ISplashView splash = SplashAdFactory.createSplashAd(activity, vo, printer(s[2]));
            System.out.println(s[2] + ": " + splash.getClass().getSimpleName());
            root.addView(splash.getView());
            // Only template views are probed for a shown material, through an ImageView expected
            // at child 0.
            if (splash instanceof TemplateView) {
                ImageView material = (ImageView) ((ViewGroup) splash.getView()).getChildAt(0);
                // Polls up to 100 times with a 50 ms sleep plus 10 ms of looper time each, and
                // stops once a drawable is set.
                for (int i = 0; i < 100 && material.getDrawable() == null; i++) {
                    Thread.sleep(50);
                    idle(10);
                }
                // The printed size separates the two sources: the server draws 64x64, while
                // download writes 32x32.
                Bitmap shown = material.getDrawable() == null ? null : ((BitmapDrawable) material.getDrawable()).getBitmap();
                System.out.println(s[2] + ": material shown " + (shown == null ? "none" : shown.getWidth() + "x" + shown.getHeight()));
                splash.getView().performClick();
            }
            // 4000 ms of looper time runs past the 3000 ms countdown set in ad(), so the countdown
            // can finish before the view is removed.
            idle(4000);
            root.removeView(splash.getView());
        }
        // The server stops after the splash loop. The later parts use the files already on disk.
        server.stop(0);

        PendantView pendant = new PendantView(activity, (view, location) -> System.out.println("onPendantClick"));
        root.addView(pendant.getView(), new ViewGroup.LayoutParams(100, 100));
        // The pendant loads the cached picture by its file path.
        pendant.loadImage(new PendantView.ImageSpec(picture, 0, 0));
        // The image loads off the looper. The sleep gives it time, and idle then delivers the
        // posted result.
        Thread.sleep(500);
        idle(100);
        System.out.println("pendant image shown: "
                + (((android.widget.ImageView) ((ViewGroup) pendant.getView()).getChildAt(0)).getDrawable() != null));
        pendant.getView().performClick();
        pendant.destroy();

        Dialog privacy = PrivacyDialog.show(activity, "Privacy", "http://127.0.0.1/privacy.html",
                () -> System.out.println("privacy onConfirm"));
        // Inside the dialog's content, the first child holds the WebView at index 1. Index 0 of
        // that same group is clicked next, and the dialog's state is printed afterwards.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        System.out.println("privacy page loaded: " + shadowOf(web).getLastLoadedUrl());
        ((ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        System.out.println("privacy dialog showing: " + privacy.isShowing());

        // The video file is a PNG written under the video URL. Registering MediaInfo(3000, 0)
        // gives the shadow player a 3000 ms duration with no preparation delay, which it needs
        // before it can prepare that source.
        String video = download(activity, "http://127.0.0.1/material/video.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AdItemData item = ad("", 4, "http://127.0.0.1/material/video.mp4").adItemData;
        // The material list holds one entry taken from a second ad built with an empty URL. It
        // gets endAction 1 and a 3000 ms videoDuration.
        item.materialList = Collections.singletonList(ad("", 4, "").materialData);
        item.materialList.get(0).endAction = 1;
        item.materialList.get(0).videoDuration = 3000L;
        VideoAdView adView = new VideoAdView(activity);
        root.addView(adView);
        VideoAdPresenter presenter = new VideoAdPresenter(activity, "pos-video", new NetworkConfirmer(), adView, 5,
                new VideoEventListener() {
                    public void onStart() {
                        System.out.println("video onStart");
                    }

                    public void onError(int code, String message) {
                        System.out.println("video onError " + code + " " + message);
                    }

                    public void onProgress(long position) {
                        System.out.println("video onProgress " + position);
                    }

                    public void onMessage(String message) {
                        System.out.println("video onMessage " + message);
                    }
                }, null);
        // The ad is bound to the local video path, and onClose is printed when the presenter calls
        // it.
        presenter.bindAd(item, 1, video, () -> System.out.println("video onClose"));
        // 4000 ms of looper time runs past the 3000 ms video, so playback completes before the
        // click below.
        idle(4000);
        // the close button, shown once the video is complete
        adView.getChildAt(6).performClick();
        // Releases the presenter at the end of the run.
        presenter.release();
    }
}
