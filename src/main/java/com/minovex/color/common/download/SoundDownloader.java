package com.minovex.color.common.download;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.display.SequentialDownloader;

import java.io.File;

/**
 * Stores a sound's files (MeditationSound.getDownloadData) on disk so it can play offline.
 */
public class SoundDownloader {

    /**
     * Downloads the sound's files one after another. Unless force is set, a sound that is already
     * downloaded or downloading is left alone. The sound is marked downloading until the last
     * file is stored or one fails; callback (may be null) hears the outcome.
     */
    public static void download(Context context, final MeditationSound sound, boolean force,
                                final SequentialDownloader.DownloadCallback callback) {
        if (!force && (sound.isDownloaded() || sound.isDownloading())) {
            return;
        }
        Object[] data = sound.getDownloadData();
        sound.setDownloading(true);
        SequentialDownloader.downloadAll((String[]) data[0], (File[]) data[1], 0,
                new SequentialDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        sound.setDownloading(false);
                        if (callback != null) callback.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        sound.setDownloading(false);
                        if (callback != null) callback.onError(e);
                    }

                    @Override
                    public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (callback != null) callback.onProgress(task, soFarBytes, totalBytes);
                    }
                });
    }
}
