// Stand-in for com.facebook.FacebookAuthorizationException (Facebook SDK core): a sign-in authorization error.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
