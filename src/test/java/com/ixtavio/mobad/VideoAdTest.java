/*
 * Checks the video ad presenter with a view attached to an activity and a 3000 ms video,
 * registered with the media shadow at the cache path of its URL. The listener logs starts, error
 * codes and the first word of each message, and the close callback passed to bindAd logs close.
 * Tests advance the main looper, tap labelled children of the view, answer the latest dialog and
 * replay a configuration change. Together these cover the end page, the close confirmation,
 * pausing and the cellular prompt.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.mobad.cmn.action.NetworkConfirmer;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.video.player.VideoAdPresenter;
import com.ixtavio.mobad.video.player.listener.VideoEventListener;
import com.ixtavio.mobad.video.player.view.VideoAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private VideoAdView view;
    private VideoAdPresenter presenter;
    private String file;
    private AdItemData item;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        file = Ads.download(activity, "http://127.0.0.1/v.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        item = Ads.ad("", 4).adItemData;
        item.materialList.get(0).endAction = 1;
        view = new VideoAdView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        presenter = new VideoAdPresenter(activity, "pos", new NetworkConfirmer(), view, 5, new VideoEventListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onError(int code, String message) {
                calls.add("error " + code);
            }

            public void onProgress(long position) {
            }

            public void onMessage(String message) {
                // Only the first word is kept, so each message is compared by a single token.
                calls.add(message.split(" ")[0]);
            }
        }, null);
    }

    /**
     * Searches direct children only, and fails the test with the text when no label matches.
     */
    private View child(String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    private void pressFirstButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private void rotate() {
        // Passes the current configuration, so the presenter's rotation handling runs without the
        // orientation changing.
        presenter.onConfigurationChanged(activity.getResources().getConfiguration());
    }

    @Test
    public void playsToTheEndPageThenCloses() {
        presenter.bindAd(item, 1, file, () -> calls.add("close"));
        Ads.idle(1500);
        // Halfway through the 3000 ms video, the child at index 4 reads 2秒.
        assertEquals("2秒", ((TextView) view.getChildAt(4)).getText().toString());
        Ads.idle(3000);
        rotate();
        // After the end and a rotation, the child at index 3 must be visible.
        assertEquals(View.VISIBLE, view.getChildAt(3).getVisibility());
        child("关闭").performClick();
        // The log mixes onStart, the first words of messages and the close callback.
        assertEquals(List.of("start", "videoStart", "complete", "played", "close", "close"), calls);
    }

    @Test
    public void closingBeforeTheEndAsksFirst() {
        presenter.bindAd(item, 1, file, () -> calls.add("close"));
        Ads.idle(1500);
        // The close label is forced visible because the test taps it before the video ends.
        child("关闭").setVisibility(View.VISIBLE);
        child("关闭").performClick();
        rotate();
        Ads.idle(3000);
        // Nothing closes while the confirmation waits, and the video does not reach complete
        // meanwhile.
        assertFalse(calls.contains("close"));
        pressFirstButton();
        assertEquals("close", calls.get(calls.size() - 1));
        assertFalse(calls.contains("complete"));
    }

    @Test
    public void aPausedVideoWaitsThroughARotationForTheNextTap() {
        presenter.bindAd(item, 1, file, () -> calls.add("close"));
        Ads.idle(1500);
        View pause = child("2秒");
        // Tapping the 2秒 label pauses, and the pause must hold through the rotation and 3 seconds
        // of looper time.
        pause.performClick();
        rotate();
        Ads.idle(3000);
        assertFalse(calls.contains("complete"));
        pause.performClick();
        Ads.idle(3000);
        assertTrue(calls.contains("complete"));
    }

    @Test
    public void refusingToPlayOnCellularClosesWithoutPlaying() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected mobile network is made the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        presenter.bindAd(item, 2, file, () -> calls.add("close"));
        // Pressing the first button of this prompt refuses, so the video never starts and only
        // played and close are logged.
        pressFirstButton();
        Ads.idle(4000);
        assertEquals(List.of("played", "close", "close"), calls);
    }
}
