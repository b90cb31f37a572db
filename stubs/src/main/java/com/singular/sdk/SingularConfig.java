// Stand-in for Singular's SingularConfig (no Singular on this machine): holds what the project configures.
package com.singular.sdk;

import android.content.Intent;

import java.util.List;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public String customUserId;
    public boolean enableLogging;
    public Intent intent;
    public SingularLinkHandler linkCallback;
    public List<String> espDomains;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        this.enableLogging = true;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.intent = intent;
        this.linkCallback = handler;
        return this;
    }
}
