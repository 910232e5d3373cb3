package com.dordato.ipclibrary.sdk;

/**
 * The answer of an SDK call, given on the main thread.
 */
public interface ISdkCallback<T> {
    void onSuccess(T result);

    void onError(int code);

    void onLoginError(int status);
}
