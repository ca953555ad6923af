// Stand-in for the Dropbox Sync client's file status. The Dropbox is a local folder, so a version is
// cached and transferred in full once it is seen: nothing is ever pending.
package com.dropbox.sync.android;

public class DbxFileStatus {
    public enum PendingOperation { NONE, UPLOAD, DOWNLOAD }

    public final boolean isCached = true;
    public final boolean isLatest;
    public final PendingOperation pending = PendingOperation.NONE;
    public final long bytesTransferred;
    public final long bytesTotal;

    DbxFileStatus(boolean isLatest, long size) {
        this.isLatest = isLatest;
        bytesTransferred = size;
        bytesTotal = size;
    }
}
