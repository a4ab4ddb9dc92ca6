// Stand-in for Google Play services: whether a call succeeded.
package com.google.android.gms.common.api;

/**
 * The outcome carried by every result of the stand-in.
 */
public final class Status {

    /**
     * Holds no status code or resolution, unlike the library's Status.
     */
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{success=" + success + "}";
    }
}
