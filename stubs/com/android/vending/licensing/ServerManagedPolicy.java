// Stand-in for LVL's server-managed policy: the stand-in licence server always refuses, so it keeps
// nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
