// Stand-in for Google Play services: the outcome of a sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Null when the sign-in gave no account.
     */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{email=" + (account == null ? null : account.getEmail()) + "}";
    }
}
