/*
 * load() checks that the network SDK has finished initialising, builds a VfSlot for one ad at the
 * width and height given to the constructor, and asks the TTVfNative loader for it. Each outcome
 * is reported to AdReportManager with the time elapsed since the request and then passed to the
 * listener: a list of PangolinNativeAdData on success, or a code and message on failure. destroy()
 * drops the listener, so answers that arrive later are still reported but not delivered.
 */
package com.ixtavio.mobad.pangolin;

import android.content.Context;
import android.os.SystemClock;

import com.bykv.vk.openvk.TTImage;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfObject;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAdListener;
import com.ixtavio.mobad.adapter.nativead.AdImageImpl;
import com.ixtavio.mobad.adapter.nativead.NativeAdData;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.ArrayList;
import java.util.List;

/** Native ads from the network, handed to the app as PangolinNativeAdData. */
public class PangolinNativeAdvanceAd implements NativeAdvanceAd {

    private final String unitId;
    private final String codeId;
    private final TTVfNative loader;
    private final int height;
    private final int width;
    private NativeAdvanceAdListener listener;

    /**
     * context and slotTag are accepted but not kept, and height comes before width in the
     * parameter order.
     */
    public PangolinNativeAdvanceAd(Context context, String unitId, String codeId, TTVfNative loader,
                                   int height, int width, String slotTag, NativeAdvanceAdListener listener) {
        this.unitId = unitId;
        this.codeId = codeId;
        this.loader = loader;
        this.height = height;
        this.width = width;
        this.listener = listener;
    }

    @Override
    public void load(final String posId) {
        if (!TTVfSdk.isInitSuccess()) {
            // Not being initialised is reported as -20001 with zero elapsed time, while the
            // listener receives -1.
            AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20001, 0L);
            fail(-1, "tt error not init");
            return;
        }
        VfSlot slot = new VfSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setImageAcceptedSize(width, height).setAdCount(1).build();
        // elapsedRealtime is monotonic, so the measured load time is not skewed by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        loader.loadVfList(slot, new TTVfNative.VfListener() {
            @Override
            public void onError(int code, String message) {
                AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, code,
                        SystemClock.elapsedRealtime() - startTime);
                // The report keeps the raw code, while the listener gets it through
                // ErrorCodeMapper: code 5 becomes 40005, and a negative code passes unchanged.
                fail(ErrorCodeMapper.mapErrorCode(code), "tt error:" + message);
            }

            @Override
            public void onVfListLoad(List<TTVfObject> ads) {
                // A null or empty list is a failure: it is reported as -20000 and delivered as -1.
                if (ads == null || ads.isEmpty()) {
                    AdReportManager.getInstance().reportLoadFailed(unitId, "pangolin", posId, -20000,
                            SystemClock.elapsedRealtime() - startTime);
                    fail(-1, "tt native load empty");
                    return;
                }
                AdReportManager.getInstance().reportLoadSuccess(unitId, "pangolin", posId,
                        SystemClock.elapsedRealtime() - startTime);
                List<NativeAdData> data = new ArrayList<>();
                for (TTVfObject ad : ads) {
                    List<TTImage> images = ad.getImageList();
                    // Only each ad's first image becomes its cover; an ad with no images gets a
                    // null cover.
                    AdImageImpl cover = images == null || images.isEmpty() ? null
                            : new AdImageImpl(images.get(0).getImageUrl(), "");
                    data.add(new PangolinNativeAdData(ad, unitId, cover, posId));
                }
                if (listener != null) {
                    listener.onAdSuccess(data);
                }
            }
        });
    }

    /**
     * The field is read on each call, so a failure after destroy() reaches nobody.
     */
    private void fail(int code, String message) {
        if (listener != null) {
            listener.onAdFailed(code, message);
        }
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
