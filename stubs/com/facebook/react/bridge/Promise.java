// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
// The caller, JavaScript in the app, supplies the promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, Throwable throwable);
}
