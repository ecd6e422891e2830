/*
 * Bound service that plays one music track and one separate effect track, each with its own
 * MediaPlayer. Music start, resume and pause are posted as messages 1, 2 and 3 to a handler on a
 * HandlerThread created in onCreate, so the blocking prepare runs off the caller's thread.
 * Effects, seeking and volume run directly on the calling thread. While a track plays, a Timer
 * reports progress to the listener once a second; completion clears both current paths and stops
 * the ticks. Clients reach the instance through MusicBinder.
 */
package com.minovex.color.common.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.minovex.color.App;
import com.minovex.color.common.audio.MusicManager;
import com.minovex.color.utils.format.StringFormatUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MusicThreadService extends Service {
    private static String localPathKey = "params_music_local_path";
    private static String loopKey = "params_is_loop";

    private MediaPlayer musicPlayer;
    private MediaPlayer effectPlayer;
    /**
     * Path of the track last started; playMusic compares against it to toggle pause and resume
     * instead of restarting.
     */
    private String currentPath;
    /**
     * Holds "" after a blank-path request, which stops resumePlayers from restarting the effect.
     */
    private String currentEffectPath;
    /**
     * Written by the buffering callback and read on the Timer thread for each progress tick.
     */
    private int bufferPercent;
    private MusicManager musicManager;
    private Timer timer;
    private TimerTask progressTask;

    private MusicProgressListener progressListener;
    private EffectStartListener effectStartListener;

    /**
     * Volatile because onCreate assigns these, while other threads read them.
     */
    private volatile Looper looper;
    private volatile MusicHandler handler;

    /**
     * The timer and music manager exist only after the first bind, and startPlayback uses both.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        timer = new Timer();

        musicManager = new MusicManager(App.appContext);

        return new MusicBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[ MusicThreadService ]");
        thread.start();

        looper = thread.getLooper();
        handler = new MusicHandler(looper);
    }

    /**
     * Example: playMusic("a.mp3", true) starts a.mp3; a second call with "a.mp3" pauses it if
     * playing, otherwise resumes, ignoring isLoop. Resume also restarts a non-quiet effect.
     */
    public void playMusic(String path, boolean isLoop) {
        if (path.equals(currentPath)) {
            if (isPlaying()) {
                sendCommand(3, null);
            } else {
                sendCommand(2, null);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(localPathKey, path);
            bundle.putBoolean(MusicThreadService.loopKey, isLoop);
            sendCommand(1, bundle);
        }
    }

    public void pauseMusic() {
        sendCommand(3, null);
    }

    public boolean isPlaying() {
        return musicPlayer != null && musicPlayer.isPlaying();
    }

    public boolean isEffectPlaying() {
        return effectPlayer != null && effectPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (musicPlayer != null) {
            musicPlayer.seekTo(msec);
        }
    }

    /**
     * handler exists only after onCreate, so commands must come after the service is created.
     */
    private void sendCommand(int what, Bundle args) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = args;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread and reuses one player through stop and reset. currentPath is set
     * before anything can fail, so after an exception a repeat call with the same path toggles
     * rather than retries.
     */
    private void startPlayback(Bundle args) {
        boolean isLoop = args.getBoolean(loopKey, false);
        String localPath = args.getString(localPathKey);

        currentPath = localPath;

        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        } else {
            musicPlayer.stop();
            musicPlayer.reset();
        }

        musicPlayer.setLooping(isLoop);

        try {
            if (musicPlayer == null) {
                return;
            }

            // Paths starting with "http" are streamed, and the player is given the music stream
            // type for them.
            if (localPath.startsWith("http")) {
                musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            musicPlayer.setDataSource(localPath);
            musicPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                bufferPercent = percent;
            });

            musicPlayer.prepare();
            musicPlayer.start();

            // Clearing both paths makes the next playMusic with the same path start afresh instead
            // of resuming.
            musicPlayer.setOnCompletionListener(mp -> {
                currentPath = null;
                currentEffectPath = null;

                cancelProgressTask();

                if (progressListener != null) {
                    progressListener.onCompletion(mp);
                }
            });

            // Progress ticks and music-manager registration happen only if a listener is set
            // before the track starts.
            if (progressListener != null) {
                scheduleProgressTask();

                progressListener.onPrepared(musicPlayer);
                musicManager.register(progressListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread, and prepare blocks. A blank path means quiet: the effect is
     * paused, and resume will not restart it. The same path as the current one does nothing, even
     * if it was only prepared. A prepared-only effect, with isPrepare true, starts later through
     * resumePlayers, since its path is non-blank.
     */
    public void playEffect(String path, boolean isLoop, boolean isPrepare) {

        if (StringFormatUtils.isBlank(path)) {
            currentEffectPath = "";

            if (effectPlayer != null) {
                effectPlayer.pause();
            }

            return;
        }

        if (path.equals(currentEffectPath)) {
            return;
        }

        if (effectPlayer != null && !effectPlayer.isPlaying()) {
            effectPlayer.stop();
            effectPlayer.reset();
        }

        if (effectPlayer == null) {
            effectPlayer = new MediaPlayer();
        } else {
            effectPlayer.stop();
            effectPlayer.reset();
        }

        effectPlayer.setLooping(isLoop);

        try {
            effectPlayer.setDataSource(path);
            effectPlayer.prepare();
            // Recorded only after prepare succeeds, so a failed path is tried again on the next
            // call.
            currentEffectPath = path;

            if (!isPrepare) {
                effectPlayer.start();

                // Fires only for an explicit start here, not for a start through resumePlayers.
                if (effectStartListener != null) {
                    effectStartListener.onStarted();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayers() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (effectPlayer != null) {
            effectPlayer.pause();
        }
    }

    private void resumePlayers() {
        if (musicPlayer != null) {
            musicPlayer.start();
        }
        // An effect paused by a blank path ("quiet") stays paused.
        if (effectPlayer != null && !StringFormatUtils.isBlank(currentEffectPath)) {
            effectPlayer.start();
        }
    }

    private void cancelProgressTask() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Ticks start at once and repeat every 1000 ms on the Timer's own thread; nothing is scheduled
     * when onBind has not created a timer.
     */
    private void scheduleProgressTask() {
        cancelProgressTask();

        if (timer != null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Checked on each tick because onDestroy can clear the listener while the
                    // timer is still running.
                    if (musicPlayer != null && progressListener != null) {
                        progressListener.onProgress(musicPlayer, bufferPercent);
                    }
                }
            };

            timer.schedule(progressTask, 0, 1000);
        }
    }

    public void setProgressListener(MusicProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setEffectStartListener(EffectStartListener effectStartListener) {
        this.effectStartListener = effectStartListener;
    }

    @Override
    public void onDestroy() {
        try {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                }
                musicPlayer.release();
                musicPlayer = null;
            }

            if (effectPlayer != null) {
                if (effectPlayer.isPlaying()) {
                    effectPlayer.stop();
                }
                effectPlayer.release();
                effectPlayer = null;
            }

            progressListener = null;
            effectStartListener = null;

            musicManager.release();
            cancelProgressTask();

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Quitting the looper ends the handler thread and drops any commands still queued.
            looper.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects the effect player only; the music volume is left unchanged.
     */
    public void setEffectVolume(float volumeLevel) {
        if (effectPlayer != null) {
            effectPlayer.setVolume(volumeLevel, volumeLevel);
        }
    }

    private final class MusicHandler extends Handler {
        public MusicHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    startPlayback((Bundle) msg.obj);
                    break;
                case 2:
                    resumePlayers();
                    break;
                case 3:
                    pausePlayers();
                    break;
                default:
                    break;
            }
        }
    }

    public class MusicBinder extends Binder {
        public MusicThreadService getService() {
            return MusicThreadService.this;
        }
    }

    /**
     * All callbacks default to no-ops. onPrepared runs on the handler thread and onProgress on the
     * Timer thread. The listener is registered with MusicManager, through whose interface onStart
     * and onStop arrive, each time a track starts.
     */
    public static abstract class MusicProgressListener implements MusicManager.MusicPlaybackListener {
        public void onPrepared(MediaPlayer mp) {

        }

        public void onProgress(MediaPlayer mp, int bufferPercent) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        public void onCompletion(MediaPlayer mp) {

        }
    }

    /**
     * onStarted runs on the thread that called playEffect, and only when isPrepare is false.
     */
    public static abstract class EffectStartListener {
        public void onStarted() {
        }
    }
}
