// Stand-in for the ad network SDK's NativeTempletAd (an ad service, not served; not rebuilt): loads one plain template
// view, which renders once it sits in a parent.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

public class NativeTempletAd extends StandInAd {
    private final INativeTempletAdListener listener;
    private TempletView templetView;

    /**
     * The size argument is ignored in this stub, so the view takes whatever size its parent layout
     * gives it, unlike the SDK, which uses it to size the template.
     */
    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public void loadAd() {
        String reason = noFill();
        if (reason != null) {
            listener.onAdFailed(new NativeAdError(-1, reason));
            return;
        }
        templetView = new TempletView(plainView());
        listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(templetView));
    }

    @Override
    public void click() {
        listener.onAdClick(templetView);
    }

    @Override
    public void close() {
        listener.onAdClose(templetView);
    }

    private class TempletView implements INativeTempletAdView {
        private View view;

        TempletView(View view) {
            this.view = view;
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void render() {
            if (view != null && view.getParent() != null) listener.onRenderSuccess(this);
            else listener.onRenderFailed(new NativeAdError(-2, "template view has no parent"), this);
        }

        @Override
        public void destroy() {
            view = null;
        }
    }
}
