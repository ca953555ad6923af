// Stand-in for the licence server (LVL's checker; the store's licence service is not reached): it
// always refuses, answering dontAllow on the main thread after checkAccess returns.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::dontAllow);
    }

    public void onDestroy() {
    }
}
