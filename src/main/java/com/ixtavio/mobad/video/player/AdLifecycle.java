package com.ixtavio.mobad.video.player;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.ixtavio.mobad.model.data.AdItemData;

/** What the ad's activity forwards to the presenter of its ad. */
public interface AdLifecycle {

    void updateData(AdItemData data, String pkgName);

    void refreshData(AdItemData data, String pkgName);

    void release();

    void pause();

    void resume();

    boolean onKeyEvent(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration configuration);

    /** Told when the ad is done and its page can go. */
    interface CloseListener {
        void onClose();
    }
}
