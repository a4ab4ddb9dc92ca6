// Stand-in for Google Play services: an OAuth scope requested by a client.
package com.google.android.gms.common.api;

/**
 * Only the scope's URI; the stand-in grants every scope.
 */
public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
