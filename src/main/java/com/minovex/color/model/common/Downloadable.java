/*
 * Base for items that can be fetched to local storage. It holds in-memory download and cancel
 * flags and leaves subclasses to supply the id, the payload to fetch and the completion check.
 */
package com.minovex.color.model.common;

public abstract class Downloadable {
    /**
     * Marked transient, so Gson and Java serialization skip both flags and they reset on every
     * load.
     */
    private transient boolean isDownloading;
    private transient boolean isCancelDownload;


    public boolean isCancelDownload() {
        return isCancelDownload;
    }

    public void setCancelDownload(boolean cancelDownload) {
        isCancelDownload = cancelDownload;
    }

    public abstract boolean isDownloaded();


    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean mIsDownloading) {
        isDownloading = mIsDownloading;
    }

    public abstract Object[] getDownloadData();

    public abstract String getId();
}
