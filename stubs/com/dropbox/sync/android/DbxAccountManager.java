// Stand-in for the Dropbox Sync client's account manager (the Dropbox service is not reached): a folder
// on this machine is the account's Dropbox, see DbxAccount. Linking is done by the stand-in's link
// screen, DbxLinkActivity, which keeps a new link in the app's preferences until unlink().
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DbxAccountManager {
    private final Context context;

    private DbxAccountManager(Context context) {
        this.context = context;
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context.getApplicationContext());
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
    }

    public boolean hasLinkedAccount() {
        return prefs(context).contains("link");
    }

    public DbxAccount getLinkedAccount() {
        String link = prefs(context).getString("link", null);
        return link != null ? new DbxAccount(context, link) : null;
    }

    public void startLink(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DbxLinkActivity.class), requestCode);
    }

    public void unlink() {
        prefs(context).edit().remove("link").commit();
    }
}
