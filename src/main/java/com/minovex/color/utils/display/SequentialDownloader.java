/*
 * Downloads a list of URLs to matching files one at a time with FileDownloader, starting the next
 * only when the previous one completes. download wraps this for a Downloadable item. It keeps the
 * item's downloading flag set for the whole run and forwards the results to an optional callback.
 */
package com.minovex.color.utils.display;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.minovex.color.model.common.Downloadable;

import java.io.File;

public class SequentialDownloader {

    /**
     * urls and files are paired by index, and index must be valid in both arrays. Each completion
     * recurses with index + 1, and onSuccess fires only after the file at urls.length - 1
     * completes. For three URLs, files 0, 1 and 2 run in turn and only the third completion
     * reports success. An error stops the chain and later files are not fetched.
     */
    public static void downloadAll(final String[] urls, final File[] files, final int index, final DownloadCallback callback){
        FileDownloader.getImpl()
                .create(urls[index])
                .setPath(files[index].getAbsolutePath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The byte counts are for the current file only, not for the whole list.
                        callback.onProgress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if(index == urls.length - 1) {
                            callback.onSuccess();
                        } else {
                            downloadAll(urls, files, index + 1, callback);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        callback.onError(e);
                    }
                })
                .start();
    }

    /**
     * Downloads the item's files (Downloadable.getDownloadData) one after another. Unless force is
     * set, an item that is already downloaded or downloading is left alone. The item is marked
     * downloading until the last file is stored or one fails; callback (may be null) hears the
     * outcome.
     */
    public static void download(final Downloadable item, boolean force, final DownloadCallback callback) {
        if (!force && (item.isDownloaded() || item.isDownloading())) {
            return;
        }
        // Element 0 must hold the URL array and element 1 the File array, or the casts below
        // throw.
        Object[] data = item.getDownloadData();
        // Set before the first download starts, so a second call without force returns early while
        // this run is in progress.
        item.setDownloading(true);
        downloadAll((String[]) data[0], (File[]) data[1], 0, new DownloadCallback() {
            @Override
            public void onSuccess() {
                item.setDownloading(false);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                item.setDownloading(false);
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (callback != null) callback.onProgress(task, soFarBytes, totalBytes);
            }
        });
    }

    /**
     * Subclasses must implement onSuccess; the other callbacks default to doing nothing.
     */
    public static abstract class DownloadCallback {

        public abstract void onSuccess();
        public void onError(Throwable e){}
        public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes){}
        public void onStart(){}
    }
}
