/*
 * Stand-in for the ad network SDK (com.bykv.vk.openvk), which no registry serves: only the
 * members this project calls, doing plain local work. See StandIn for how a test steers it.
 */
package com.bykv.vk.openvk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Loads ads; answers come at once, on the calling thread. */
public class TTVfNative {
    private final Context context;

    TTVfNative(Context context) {
        this.context = context;
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NtExpressVfListener extends ErrorListener {
        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullVideoVsLoad(TTFullVideoObject ad);

        void onFullVideoCached();

        void onFullVideoCached(TTFullVideoObject ad);
    }

    public interface RdVideoVfListener extends ErrorListener {
        void onRdVideoVrLoad(TTRdVideoObject ad);
    }

    public interface SplashVfListener extends ErrorListener {
        void onSplashVsLoad(TTSplashObject ad);
    }

    public interface VfListener extends ErrorListener {
        void onVfListLoad(List<TTVfObject> ads);
    }

    /** Null when the load was refused, after telling the listener; empty for an EMPTY code id. */
    private static List<String> answer(VfSlot slot, ErrorListener listener) {
        if (!TTVfSdk.isInitSuccess()) {
            listener.onError(40000, "sdk not initialised");
            return null;
        }
        if (StandIn.NO_FILL.contains(slot.codeId)) {
            listener.onError(20001, "no ad for " + slot.codeId);
            return null;
        }
        List<String> ads = new ArrayList<>();
        for (int i = 0; !StandIn.EMPTY.contains(slot.codeId) && i < Math.max(1, slot.adCount); i++) {
            ads.add(slot.codeId);
        }
        return ads;
    }

    private void loadExpress(VfSlot slot, NtExpressVfListener listener) {
        List<String> ids = answer(slot, listener);
        if (ids != null) {
            List<TTNtExpressObject> ads = new ArrayList<>();
            for (String id : ids) {
                ads.add(new TTNtExpressObject(context, id));
            }
            listener.onNtExpressVnLoad(ads);
        }
    }

    public void loadBnExpressVb(VfSlot slot, NtExpressVfListener listener) {
        loadExpress(slot, listener);
    }

    public void loadItExpressVi(VfSlot slot, NtExpressVfListener listener) {
        loadExpress(slot, listener);
    }

    public void loadFullVideoVs(VfSlot slot, FullScreenVideoAdListener listener) {
        List<String> ids = answer(slot, listener);
        if (ids != null) {
            TTFullVideoObject ad = ids.isEmpty() ? null : new TTFullVideoObject(slot.codeId);
            listener.onFullVideoVsLoad(ad);
            if (ad != null) {
                // Both cached callbacks fire straight after the load here; the real SDK calls them
                // only once the video has been downloaded.
                listener.onFullVideoCached();
                listener.onFullVideoCached(ad);
            }
        }
    }

    public void loadRdVideoVr(VfSlot slot, RdVideoVfListener listener) {
        List<String> ids = answer(slot, listener);
        if (ids != null) {
            listener.onRdVideoVrLoad(ids.isEmpty() ? null : new TTRdVideoObject(slot.codeId));
        }
    }

    /**
     * timeoutMs is ignored here; the real SDK fails the load with an error once that time passes
     * without an ad.
     */
    public void loadSplashVs(VfSlot slot, SplashVfListener listener, int timeoutMs) {
        List<String> ids = answer(slot, listener);
        if (ids != null) {
            listener.onSplashVsLoad(ids.isEmpty() ? null : new TTSplashObject(context, slot.codeId));
        }
    }

    public void loadVfList(VfSlot slot, VfListener listener) {
        List<String> ids = answer(slot, listener);
        if (ids != null) {
            List<TTVfObject> ads = new ArrayList<>();
            for (String id : ids) {
                ads.add(new TTVfObject(context, id));
            }
            listener.onVfListLoad(ads);
        }
    }
}
