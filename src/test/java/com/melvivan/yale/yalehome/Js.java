/*
 * A test helper for the JavaScript side. It launches MainActivity, reaches the application's React
 * host and calls a native module's method by name through reflection. runUntil and waitUntil keep
 * the main looper running while they poll a condition, so work that modules post to the main
 * thread actually runs. TestPromise records a promise's outcome and throws on a second settlement.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Plays the JavaScript side: launches the app and calls native modules by name. */
final class Js {
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ReactInstanceManager host() {
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager();
    }

    static void call(String module, String method, Object... args) throws Exception {
        NativeModule nativeModule = host().getNativeModule(module);
        // Picks the first public method with this name that is marked @ReactMethod; overloads are
        // not told apart, and args are passed to invoke as given.
        for (Method each : nativeModule.getClass().getMethods()) {
            if (each.getName().equals(method) && each.isAnnotationPresent(ReactMethod.class)) {
                each.setAccessible(true);
                each.invoke(nativeModule, args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** Runs the main looper until done or the time is up; returns done. */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // A millis of 10000 gives up about ten seconds after the call; each turn idles the looper
        // and then sleeps 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so one met during the last turn still counts.
        return done.getAsBoolean();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        assertTrue(runUntil(done, 10000));
    }

    /** Like the bridge's promise, it may be settled once only. */
    static class TestPromise implements Promise {
        volatile Object value;
        volatile Throwable error;

        boolean settled() {
            // A promise resolved with null counts as unsettled, so it can be settled again.
            return value != null || error != null;
        }

        private void settleOnce() {
            if (settled()) {
                throw new IllegalStateException("Illegal callback invocation from native module");
            }
        }

        public void resolve(Object value) {
            settleOnce();
            this.value = value;
        }

        public void reject(Throwable throwable) {
            settleOnce();
            error = throwable;
        }

        public void reject(String code, Throwable throwable) {
            settleOnce();
            error = throwable;
        }
    }
}
