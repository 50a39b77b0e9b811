/*
 * Reads the music stream's volume and the ringer mode from the system AudioManager.
 */
package com.ixtavio.cmn.an.device.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioTool {

    private AudioTool() {
    }

    /** Music stream volume. */
    public static int getCurrentVolume(Context context) {
        // The value is in the stream's own range, from 0 up to AudioManager's maximum for
        // STREAM_MUSIC.
        return audio(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** One of AudioManager.RINGER_MODE_SILENT (0), _VIBRATE (1) or _NORMAL (2). */
    public static int getRingerMode(Context context) {
        return audio(context).getRingerMode();
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
