// Stand-in for Singular's SingularLinkHandler (no Singular on this machine).
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
