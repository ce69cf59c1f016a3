// Working replacement for the piracy checker library (not served here): a(error, app) when a check
// fails, b() when every check passes, c(error) when a check could not be made.
package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

public abstract class PiracyCheckerCallback {
    public abstract void a(PiracyCheckerError error, PirateApp app);

    public abstract void b();

    public abstract void c(PiracyCheckerError error);
}
