// Stand-in for LVL's obfuscator of stored licence answers: the stand-in licence server always
// refuses, so nothing is stored.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
