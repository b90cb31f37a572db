// Stand-in for Google Sign-In's GoogleSignInAccount (no Play services on this machine): the account the host's answer
// to the sign-in intent named (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, String email, String givenName, String familyName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getIdToken() {
        return idToken;
    }
}
