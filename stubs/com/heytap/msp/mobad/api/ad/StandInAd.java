// Shared part of the plain ad network SDK stand-ins (an ad service, not served; not rebuilt): each ad made is
// kept so that the host can play the user's part, loads need the SDK initialised and fail for the position
// ids listed as having no fill, and a loaded ad shows as a plain labelled view.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class StandInAd {
    /** Every ad made and not destroyed, newest last. */
    public static final List<StandInAd> ADS = new ArrayList<StandInAd>();
    /** Position ids the network has no ad for. */
    public static final Set<String> NO_FILL = new HashSet<String>();

    protected final Context context;
    public final String posId;

    protected StandInAd(Context context, String posId) {
        this.context = context;
        this.posId = posId;
        ADS.add(this);
    }

    /** Why no ad can be had, or null when one can. */
    protected String noFill() {
        if (MobAdManager.getInstance().getAppId() == null) return "sdk not initialised";
        return NO_FILL.contains(posId) ? "no fill for " + posId : null;
    }

    protected TextView plainView() {
        TextView view = new TextView(context);
        view.setText("Ad " + posId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        return view;
    }

    /** The user taps the ad. */
    public void click() {
    }

    /** The user closes the ad. */
    public void close() {
    }

    public void destroyAd() {
        ADS.remove(this);
    }

    /** The newest ad made for the position id. */
    @SuppressWarnings("unchecked")
    public static <T extends StandInAd> T last(String posId) {
        for (int i = ADS.size() - 1; i >= 0; i--) {
            if (ADS.get(i).posId.equals(posId)) return (T) ADS.get(i);
        }
        return null;
    }
}
