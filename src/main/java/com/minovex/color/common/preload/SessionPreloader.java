package com.minovex.color.common.preload;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.utils.display.SequentialDownloader;

import java.io.File;

/**
 * Stores a session's audio (CourseSession.getDownloadData) on disk so it can play offline.
 */
public class SessionPreloader {

    /**
     * Downloads the session's files one after another. Unless force is set, a session that is
     * already downloaded or downloading is left alone. The session is marked downloading until
     * the last file is stored or one fails; callback (may be null) hears the outcome.
     */
    public static void preload(Context context, final CourseSession session, boolean force,
                               final SequentialDownloader.DownloadCallback callback) {
        if (!force && (session.isDownloaded() || session.isDownloading())) {
            return;
        }
        Object[] data = session.getDownloadData();
        session.setDownloading(true);
        SequentialDownloader.downloadAll((String[]) data[0], (File[]) data[1], 0,
                new SequentialDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        session.setDownloading(false);
                        if (callback != null) callback.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        session.setDownloading(false);
                        if (callback != null) callback.onError(e);
                    }

                    @Override
                    public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (callback != null) callback.onProgress(task, soFarBytes, totalBytes);
                    }
                });
    }
}
