// Working replacement for the piracy checker library (not served here): why a check failed, or
// could not be made.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    INVALID_INSTALLER_ID,
    PIRATE_APP_INSTALLED,
    THIRD_PARTY_STORE_INSTALLED,
    USING_APP_IN_EMULATOR,
    CANNOT_CHECK
}
