// Stand-in for Play Integrity's IntegrityTokenResponse (no Play Store on this machine): the token the manager computed.
package com.google.android.play.core.integrity;

public class IntegrityTokenResponse {
    private final String token;

    IntegrityTokenResponse(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }
}
