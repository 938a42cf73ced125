/*
 * Wraps the system clock in a single shared instance, which ContextAuthHelper passes to
 * MyTokenRequestTaskSync.
 */
package ixnorex.com.core.auth.CopiedUtils;

public class MySystemClock {

    public static final MySystemClock INSTANCE = new MySystemClock();

    private MySystemClock() {
    }

    /**
     * Wall-clock milliseconds since the Unix epoch.
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
