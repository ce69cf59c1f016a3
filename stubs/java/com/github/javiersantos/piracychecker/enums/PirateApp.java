// Working replacement for the piracy checker library (not served here): known pirate apps and
// third-party stores, by package.
package com.github.javiersantos.piracychecker.enums;

public enum PirateApp {
    /**
     * The library knows many more packages; an app not listed here is never reported.
     */
    LUCKY_PATCHER("com.chelpus.lackypatch", false),
    LUCKY_PATCHER_OLD("com.dimonvideo.luckypatcher", false),
    URET_PATCHER("uret.jasi2169.patcher", false),
    FREEDOM("cc.madkite.freedom", false),
    CREEHACK("org.creeplays.hack", false),
    APTOIDE("cm.aptoide.pt", true),
    BLACKMART("org.blackmart.market", true),
    MOBILISM("org.mobilism.android", true),
    ACMARKET("ac.market.store", true);

    public final String packageName;
    public final boolean thirdPartyStore;

    PirateApp(String packageName, boolean thirdPartyStore) {
        this.packageName = packageName;
        this.thirdPartyStore = thirdPartyStore;
    }
}
