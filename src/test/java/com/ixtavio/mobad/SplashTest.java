/*
 * Drives the splash ads inside an activity and checks what reaches a shared call log. It covers
 * the factory's choice between template views and the local view, the template parameters built
 * from ad data, and material fetched from a local server. It also covers the timing of the
 * countdown, skip and video paths. `show` builds the splash data from a default config and the ad,
 * creates the splash with the log as listener and attaches it to the content view. Time is
 * advanced with the main looper rather than waited for, except where material loads from the
 * network.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtavio.mobad.ad.splash.SplashAdConfig;
import com.ixtavio.mobad.factory.AdFactory;
import com.ixtavio.mobad.manager.MaterialLoadManager;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.data.CustomInfoData;
import com.ixtavio.mobad.model.entity.helper.AdHelperData;
import com.ixtavio.mobad.splash.SplashAdFactory;
import com.ixtavio.mobad.splash.SplashDataUtils;
import com.ixtavio.mobad.splash.view.AdViewCreator;
import com.ixtavio.mobad.splash.view.widget.BottomConvertBar;
import com.ixtavio.mobad.splash.view.widget.CountdownSkipButton;
import com.ixtavio.mobad.template.ISplashView;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateData;
import com.ixtavio.mobad.template.interactive.AdStyle;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Activity activity;
    private ViewGroup root;
    private final Ads.Calls calls = new Ads.Calls();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
    }

    private ISplashView show(AdHelperData ad) {
        ISplashView splash = SplashAdFactory.createSplashAd(activity,
                SplashDataUtils.createSplashVo(new SplashAdConfig(), ad), calls);
        root.addView(splash.getView());
        return splash;
    }

    @Test
    public void factoryBuildsTemplatesForItsTypesAndNullForUnknownOnes() {
        CustomInfoData breath = new CustomInfoData();
        breath.style = 2;
        // Type 21 with style 2 yields a template in the breath style, even though isValidAdType
        // rejects 21 below.
        TemplateView interactive = (TemplateView) AdFactory.getInstance().createAd(activity, 21, 0, breath, calls);
        assertEquals(AdStyle.BREATH, interactive.getStyle());
        assertNotNull(AdFactory.getInstance().createAd(activity, 13, 0, calls));
        // An unknown type gives null instead of a view.
        assertNull(AdFactory.getInstance().createAd(activity, 99, 0, calls));
        assertTrue(AdFactory.isValidAdType(13));
        assertFalse(AdFactory.isValidAdType(21));
        root.addView(interactive);
        interactive.performClick();
        // Attaching reports shown, and a click on the template reports the non-click button.
        assertEquals(Arrays.asList("shown", "nonclick"), calls.calls);
    }

    @Test
    public void aStandardTemplateTellsItsListenerShownAndClick() {
        ISplashView standard = AdFactory.getInstance().createAd(activity, 8, 0, calls);
        root.addView(standard.getView());
        standard.getView().performClick();
        assertEquals(Arrays.asList("shown", "nonclick"), calls.calls);
    }

    @Test
    public void aTemplateSplashShowsTheMaterialTheServerSendsForItsPosition() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The server answers only requests whose query carries posId=pos followed by another
            // parameter; others get a 404 with no body.
            boolean known = exchange.getRequestURI().getQuery().contains("posId=pos&");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? png.size() : -1);
            exchange.getResponseBody().write(known ? png.toByteArray() : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            // Points material loading at this server; the finally block clears it and stops the
            // server even when an assertion fails.
            MaterialLoadManager.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/material");
            ImageView material = Ads.find(show(Ads.ad("8", 2)).getView(), ImageView.class);
            // Polls up to 100 times, 50 ms apart, idling the looper 10 ms each round.
            for (int i = 0; i < 100 && material.getDrawable() == null; i++) {
                Thread.sleep(50);
                Ads.idle(10);
            }
            // The 4-pixel bitmap is expected to be scaled to the width of the content view.
            assertEquals(root.getWidth(), ((BitmapDrawable) material.getDrawable()).getBitmap().getWidth());
        } finally {
            MaterialLoadManager.getInstance().setServerUrl(null);
            server.stop(0);
        }
    }

    @Test
    public void adDataGivesTheTemplateFirstElseTheLocalView() {
        AdHelperData ad = Ads.ad("45", 2);
        ad.adItemData.iconFile = new MaterialFileData(Ads.URL, "icon");
        ad.materialData.extraFiles = Arrays.asList(new MaterialFileData(Ads.URL, "extra"));
        SplashDataUtils.SplashVo vo = SplashDataUtils.createSplashVo(new SplashAdConfig(), ad);
        // Each description is the second argument of its MaterialFileData, giving image, icon and
        // extra.
        TemplateData params = SplashDataUtils.buildSplashParams(activity, vo, null, null);
        assertEquals(Ads.URL, params.imageUrl);
        assertEquals("image icon extra", params.imageDesc + " " + params.iconDesc + " " + params.extraImageDesc);
        // The countdown is the ad item's 3000 ms, and with no button text set, the default text is
        // used.
        assertEquals(3000L, params.countdown);
        assertEquals("点击跳转详情页或第三方应用", params.buttonText);
        // Without splash data there are no parameters.
        assertNull(SplashDataUtils.buildSplashParams(activity, null, null, null));
        assertTrue(SplashAdFactory.createSplashAd(activity, vo, calls) instanceof TemplateView);
        // A scene id that is not a type sends the same data to the local view instead.
        ad.materialData.sceneId = "not a type";
        assertTrue(SplashAdFactory.createSplashAd(activity, vo, calls) instanceof AdViewCreator);
    }

    @Test
    public void imageSplashCountsDownAndTimesOut() throws Exception {
        // The image is cached before the splash is built, so the view finds its picture at once.
        Ads.download(activity, Ads.URL);
        ISplashView splash = show(Ads.ad("", 2));
        assertNotNull(Ads.find(splash.getView(), ImageView.class).getDrawable());
        // A 3000 ms countdown ticks every 1000 ms from 0 through 3000 and then times out, all
        // within 3500 ms.
        Ads.idle(3500);
        assertEquals(Arrays.asList("shown", "countdown 0", "countdown 1000", "countdown 2000",
                "countdown 3000", "timeout"), calls.calls);
    }

    @Test
    public void missingImageStillShowsTheSplashWithoutAPicture() {
        AdHelperData ad = Ads.ad("", 2);
        // No file exists at this URL's cache path, yet the splash is still shown.
        ad.materialData.imageFiles.get(0).url = "http://127.0.0.1/never-downloaded.png";
        ISplashView splash = show(ad);
        assertNull(Ads.find(splash.getView(), ImageView.class).getDrawable());
        assertEquals("shown", calls.calls.get(0));
    }

    @Test
    public void skipBeforeTheEndStopsTheCountdown() {
        // Creative type 3 shows the skip button within the first second.
        ISplashView splash = show(Ads.ad("", 3));
        Ads.idle(1000);
        CountdownSkipButton skip = Ads.find(splash.getView(), CountdownSkipButton.class);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Five more seconds pass the 3000 ms end, yet no timeout is reported after the skip.
        Ads.idle(5000);
        assertEquals("skip", calls.calls.get(calls.calls.size() - 1));
        assertFalse(calls.calls.contains("timeout"));
    }

    @Test
    public void videoSplashPlaysTheCachedFileAndPassesClicks() throws Exception {
        String file = Ads.download(activity, Ads.URL);
        // The media shadow is told this file lasts 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AdHelperData ad = Ads.ad("", 4);
        // A landscape video with creative type 4; after 10 ms the bottom bar must be visible, and
        // its click is reported as button.
        ad.materialData.vertical = false;
        ISplashView splash = show(ad);
        Ads.idle(10);
        BottomConvertBar bar = Ads.find(splash.getView(), BottomConvertBar.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        assertEquals(Arrays.asList("shown", "countdown 0", "button"), calls.calls);
    }
}
