// Stand-in for Google Play services: the result of a call, handed to its callback.
package com.google.android.gms.common.api;

/**
 * The stand-in's calls finish before they return, so the callback is called at once, on the
 * thread that sets it.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
