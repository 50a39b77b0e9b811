/*
 * Checks the pendant view and the privacy dialog in an activity built fresh for each test. The
 * pendant must load its image from a cached file and pass clicks to its listener with the click
 * location. Once destroyed, it must stop doing both. The dialog must load the given page, show the
 * title and confirm on a title tap or the back key. With an empty URL, it must show its
 * placeholder title and load nothing.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.mobad.pendant.PendantView;
import com.ixtavio.mobad.privacy.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendantPrivacyTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pendantShowsItsImageReportsClicksUntilDestroyed() throws Exception {
        PendantView pendant = new PendantView(activity, (view, location) -> calls.add("click " + location.length));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pendant.getView());
        pendant.loadImage(new PendantView.ImageSpec(Ads.download(activity, Ads.URL), 0, 0));
        ImageView image = (ImageView) ((ViewGroup) pendant.getView()).getChildAt(0);
        // Polls for up to 250 rounds of 20 ms, sleeping between rounds and idling the main looper
        // so work posted to it runs.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            Ads.idle(0);
        }
        assertEquals(75, image.getDrawable().getIntrinsicWidth());
        pendant.getView().performClick();
        pendant.destroy();
        pendant.getView().performClick();
        // Only the click before destroy is recorded, and its location array has four entries.
        assertEquals(List.of("click 4"), calls);
        assertEquals(0, ((ViewGroup) pendant.getView()).getChildCount());
    }

    private static ViewGroup privacyView(Dialog dialog) {
        // The dialog's content holds one view, whose first child is the title and second the web
        // view.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void privacyDialogLoadsThePageAndConfirmsOnTitleTapOrBack() {
        Dialog dialog = PrivacyDialog.show(activity, "Privacy", "http://127.0.0.1/p.html", () -> calls.add("confirm"));
        ViewGroup view = privacyView(dialog);
        assertEquals("http://127.0.0.1/p.html", shadowOf((WebView) view.getChildAt(1)).getLastLoadedUrl());
        assertEquals("Privacy", ((TextView) view.getChildAt(0)).getText().toString());
        view.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());

        Dialog second = PrivacyDialog.show(activity, "Privacy", "http://127.0.0.1/p.html", () -> calls.add("back"));
        // The back key alone dismisses the dialog and runs the callback, just as the title tap
        // does.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(second.isShowing());
        assertEquals(List.of("confirm", "back"), calls);
    }

    @Test
    public void emptyUrlLoadsNothingAndKeepsThePlaceholderTitle() {
        Dialog dialog = PrivacyDialog.show(activity, "Privacy", "", () -> calls.add("confirm"));
        ViewGroup view = privacyView(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf((WebView) view.getChildAt(1)).getLastLoadedUrl());
        assertEquals("应用权限", ((TextView) view.getChildAt(0)).getText().toString());
        // Index 0 of the compound drawables is the left one, so the placeholder title carries a
        // left icon.
        assertNotNull(((TextView) view.getChildAt(0)).getCompoundDrawables()[0]);
    }
}
