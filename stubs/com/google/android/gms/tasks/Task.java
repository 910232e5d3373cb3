// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
// A task that has already succeeded: success listeners are called as they are added.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** A task that succeeded never calls its failure listeners. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
