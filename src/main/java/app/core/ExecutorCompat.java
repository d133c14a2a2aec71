/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) once, by reflection, when
 * the class loads.
 */
package app.core;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorCompat {
    public static final Method setRemoveOnCancelPolicyMethod;
    static {
        Method method = null;
        try {
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
        } catch (Throwable ignored) {
        }
        // Stays null when the lookup throws, so callers must check for null before invoking it.
        setRemoveOnCancelPolicyMethod = method;
    }
}
