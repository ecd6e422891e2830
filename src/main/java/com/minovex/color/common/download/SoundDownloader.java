package com.minovex.color.common.download;

import android.content.Context;

import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.display.SequentialDownloader;

/**
 * Stores a sound's files (MeditationSound.getDownloadData) on disk so it can play offline.
 */
public class SoundDownloader {

    /**
     * Downloads the sound's files through SequentialDownloader.download: unless force is set, a sound
     * that is already downloaded or downloading is left alone; callback may be null.
     */
    public static void download(Context context, MeditationSound sound, boolean force,
            SequentialDownloader.DownloadCallback callback) {
        SequentialDownloader.download(sound, force, callback);
    }
}
