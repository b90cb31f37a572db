// Stand-in for Singular's SingularLinkParams (no Singular on this machine).
package com.singular.sdk;

public class SingularLinkParams {
    private final String deeplink;
    private final String passthrough;
    private final boolean isDeferred;

    public SingularLinkParams(String deeplink, String passthrough, boolean isDeferred) {
        this.deeplink = deeplink;
        this.passthrough = passthrough;
        this.isDeferred = isDeferred;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPassthrough() {
        return passthrough;
    }

    public boolean isDeferred() {
        return isDeferred;
    }
}
