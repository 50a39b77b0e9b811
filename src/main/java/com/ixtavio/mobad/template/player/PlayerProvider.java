package com.ixtavio.mobad.template.player;

import android.content.Context;

import com.ixtavio.mobad.video.player.VideoPlayer;

/** Makes the player a video template plays with. */
public interface PlayerProvider {
    VideoPlayer createPlayer(Context context);
}
