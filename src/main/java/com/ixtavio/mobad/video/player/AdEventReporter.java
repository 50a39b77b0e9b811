/*
 * Turns a video ad's play, click and close events into calls on a ReporterListener, mostly as text
 * sent through onMessage. setData must be called before reportClick for the download check to
 * apply; until then every click is reported as a plain click. After release drops the listener,
 * every report is silently ignored.
 */
package com.ixtavio.mobad.video.player;

import android.content.Context;
import android.view.View;

import com.ixtavio.cmn.an.device.net.NetTool;
import com.ixtavio.mobad.cmn.action.NetworkConfirmer;
import com.ixtavio.mobad.cmn.action.utils.ClickType;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallManager;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

import java.util.Map;

/**
 * Reports a video ad's events to its listener. A click on a download ad (action type 2) off
 * Wi-Fi first asks the network confirmer.
 */
public class AdEventReporter {

    private final Context context;
    private final String posId;
    private final NetworkConfirmer networkConfirmer;
    private ReporterListener listener;
    /**
     * Set by setData and read only by reportClick to decide on the download path.
     */
    private AdItemData adItemData;

    public AdEventReporter(Context context, String posId, NetworkConfirmer networkConfirmer,
                           PkgInstallManager.InstallStateListener installStateListener, ReporterListener listener) {
        this.context = context;
        this.posId = posId;
        this.networkConfirmer = networkConfirmer;
        this.listener = listener;
    }

    public void setData(AdItemData adItemData, MaterialData material) {
        this.adItemData = adItemData;
    }

    public void reportPlay() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void reportVideoStart(Map<String, String> extra) {
        message("videoStart " + posId + " " + extra);
    }

    public void reportAction(int action) {
        message("action " + action);
    }

    public void reportClick(View view, int[] position, ClickType clickType, long playPosition, final Map<String, String> extra) {
        // A null item, any action type other than 2, or a Wi-Fi connection all fall through to the
        // plain click message below. Action type 2 on mobile data goes to the confirmer instead.
        if (adItemData != null && adItemData.getActionType() == 2 && !NetTool.isWifiConnected(context)) {
            networkConfirmer.confirm(new NetworkConfirmer.ConfirmAction() {
                @Override
                public void proceed() {
                    message("download " + extra);
                }

                @Override
                public void cancel() {
                    message("download cancelled");
                }
            });
            // Returns so that a download click is not also reported as a plain click. The outcome
            // message comes later, from proceed or cancel.
            return;
        }
        message("click " + clickType + " " + extra);
    }

    public void reportClose(Map<String, String> extra) {
        // Sent before onEnd, so the listener receives the close message before it is told the ad
        // has ended.
        message("close " + extra);
        if (listener != null) {
            listener.onEnd();
        }
    }

    public void release() {
        listener = null;
    }

    private void message(String text) {
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    public interface ReporterListener {
        void onStart();

        void onError(int code, String message);

        void onProgress(long time);

        void onMessage(String message);

        void onEnd();
    }
}
