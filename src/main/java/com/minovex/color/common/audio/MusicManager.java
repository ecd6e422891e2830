package com.minovex.color.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds audio focus for the player. When another app takes focus the listener gets onStop; when
 * focus comes back after such a loss it gets onStart. Callbacks run on the main thread.
 */
public class MusicManager implements AudioManager.OnAudioFocusChangeListener {

    public interface MusicPlaybackListener {
        void onStart();

        void onStop();
    }

    private final AudioManager audioManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MusicPlaybackListener listener;
    private boolean focusLost;

    public MusicManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests focus for music playback and reports focus changes to listener from now on. It
     * does not call the listener itself: the caller has just started playing.
     */
    @SuppressWarnings("deprecation")
    public void register(MusicPlaybackListener listener) {
        this.listener = listener;
        focusLost = false;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Gives focus back and stops reporting.
     */
    @SuppressWarnings("deprecation")
    public void release() {
        listener = null;
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (focusLost) {
                    focusLost = false;
                    listener.onStart();
                }
            } else if (focusChange < 0) {
                // AUDIOFOCUS_LOSS, _LOSS_TRANSIENT and _LOSS_TRANSIENT_CAN_DUCK are all negative.
                focusLost = true;
                listener.onStop();
            }
        });
    }
}
