// Stand-in for Google Sign-In's GoogleSignInClient (no Play services on this machine): the sign-in intent is answered by
// the host (see GoogleSignIn for the result extras); sign-out is logged.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInStandIn";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account chooser: the host answers it with a result intent carrying the extras GoogleSignIn reads. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestEmail", options.requestEmail);
        Log.d(TAG, "getSignInIntent(serverClientId=" + options.serverClientId + ")");
        return intent;
    }

    public Task<Void> signOut() {
        Log.d(TAG, "signOut");
        return Tasks.forResult(null);
    }
}
