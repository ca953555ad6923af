// Stand-in for iText's licence key loader (no registry serves it): it loads no licence, whatever it is
// given.
package com.itextpdf.license;

import java.io.InputStream;

public class LicenseKey {
    public static void loadLicenseFile(InputStream licenseIs) {
    }
}
