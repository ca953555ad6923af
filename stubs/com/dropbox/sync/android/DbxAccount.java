// Stand-in for a linked Dropbox account: its Dropbox is a folder on this machine, named by the system
// property "dropbox.dir", by default the folder app_dropbox in the app's data dir.
package com.dropbox.sync.android;

import android.content.Context;

import java.io.File;

public class DbxAccount {
    final Context context;
    private final String link;

    DbxAccount(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    // An account stays unlinked once unlinked; a new link is a new account.
    boolean isLinked() {
        return link.equals(DbxAccountManager.prefs(context).getString("link", null));
    }

    File folder() {
        String dir = System.getProperty("dropbox.dir");
        File folder = dir != null ? new File(dir) : context.getDir("dropbox", Context.MODE_PRIVATE);
        folder.mkdirs();
        return folder;
    }
}
