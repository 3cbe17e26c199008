/*
 * Returns one-element iterators of Android coroutine services, built directly instead of found by
 * scanning. Any failure while building them is rethrown as ServiceConfigurationError, the same
 * error type ServiceLoader raises.
 */
package app.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies the fixed coroutine service implementations as iterators.
 */
public final class CoroutineServiceLoaders {
    public static Iterator loadExceptionHandlers() {
        try {
            // Each call creates a new AndroidExceptionPreHandler.
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            // AndroidDispatcherFactory is the only factory offered, so the main dispatcher comes
            // from it.
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
