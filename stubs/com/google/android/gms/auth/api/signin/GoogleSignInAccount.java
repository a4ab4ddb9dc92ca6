// Stand-in for Google Play services: the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, Uri photoUrl) {
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null when the sign-in result gave no photo.
     */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
