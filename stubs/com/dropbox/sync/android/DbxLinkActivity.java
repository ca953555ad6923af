// Stand-in for the Dropbox Sync client's link screen (no Dropbox sign-in here): it links the account
// and answers RESULT_OK to the activity that started it.
package com.dropbox.sync.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class DbxLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbxAccountManager.prefs(this).edit().putString("link", UUID.randomUUID().toString()).commit();
        setResult(RESULT_OK);
        finish();
    }
}
