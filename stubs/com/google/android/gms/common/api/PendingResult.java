// Stand-in for Google Play services: the result of a call, handed to its callback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in does a call's work when the call is made; setResultCallback posts the callback to
 * the main looper, so callbacks run on the main thread in the order they were set.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Each call posts the result again, while the library allows one callback per result and
     * rejects a second.
     */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
