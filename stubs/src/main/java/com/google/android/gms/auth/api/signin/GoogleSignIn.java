// Stand-in for Google Sign-In's GoogleSignIn (no Play services on this machine). The host answers the sign-in intent
// (action "com.google.android.gms.auth.GOOGLE_SIGN_IN") with a result intent whose String extras are the account:
// "id" (required), "displayName", "email", and optionally "givenName", "familyName", "idToken".
// A result without "id" (or no result intent) is a cancelled sign-in: a failed Task with ApiException status 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String TAG = "GoogleSignInStandIn";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            Log.d(TAG, "sign-in result without an account: cancelled");
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        Log.d(TAG, "signed in: id=" + id + ", email=" + data.getStringExtra("email"));
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("displayName"), data.getStringExtra("email"),
            data.getStringExtra("givenName"), data.getStringExtra("familyName"), data.getStringExtra("idToken")));
    }
}
