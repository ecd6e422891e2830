package com.minovex.color.common.preload;

import android.content.Context;

import com.minovex.color.model.course.CourseSession;
import com.minovex.color.utils.display.SequentialDownloader;

/**
 * Stores a session's audio (CourseSession.getDownloadData) on disk so it can play offline.
 */
public class SessionPreloader {

    /**
     * Downloads the session's files through SequentialDownloader.download: unless force is set, a session
     * that is already downloaded or downloading is left alone; callback may be null.
     */
    public static void preload(Context context, CourseSession session, boolean force,
            SequentialDownloader.DownloadCallback callback) {
        SequentialDownloader.download(session, force, callback);
    }
}
