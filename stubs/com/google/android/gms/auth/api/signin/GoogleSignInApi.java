// Stand-in for Google Play services: Google sign-in, answered by whoever plays the user.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * getSignInIntent gives a plain Intent with action ACTION_SIGN_IN ("com.google.android.gms.auth.SIGN_IN"),
 * which no activity here handles. Whoever plays the user answers the startActivityForResult with
 * RESULT_OK and an Intent holding the account:
 * <ul>
 * <li>EXTRA_EMAIL, "email": the account's email (String); without it there is no account;</li>
 * <li>EXTRA_PHOTO, "photo": optional, the account's photo URL (String).</li>
 * </ul>
 * signOut and revokeAccess always succeed.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO = "photo";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInResult(new GoogleSignInAccount(email, photo == null ? null : Uri.parse(photo)));
    }

    /**
     * The client is ignored here; in Google Play services sign-out acts through the given
     * connected client, whose PendingResult completes later.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
