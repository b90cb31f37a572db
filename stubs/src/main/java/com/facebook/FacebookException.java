// Stand-in for the Facebook SDK's FacebookException (no Facebook on this machine).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
