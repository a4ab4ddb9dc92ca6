// Stand-in for Google Play services: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * Only a name; the stand-in's clients serve every API they are built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
