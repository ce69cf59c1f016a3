// Working replacement for the piracy checker library (not served here): the stores an app may be
// installed from, by their installer packages.
package com.github.javiersantos.piracychecker.enums;

import java.util.Arrays;
import java.util.List;

public enum InstallerID {
    /**
     * Only Google Play is known here; the library also lists other stores.
     */
    GOOGLE_PLAY("com.android.vending", "com.google.android.feedback");

    final List<String> packages;

    InstallerID(String... packages) {
        this.packages = Arrays.asList(packages);
    }

    public boolean installed(String installerPackage) {
        return packages.contains(installerPackage);
    }
}
