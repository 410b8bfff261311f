// Stand-in for com.appsflyer.deeplink.DeepLinkResult (AppsFlyer SDK): outcome of a deep-link lookup.
package com.appsflyer.deeplink;

/**
 * FOUND with a DeepLink, NOT_FOUND, or ERROR with an Error.
 */
public class DeepLinkResult {

    /** How the lookup ended. */
    public enum Status {
        FOUND, NOT_FOUND, ERROR
    }

    /** Why a lookup failed. */
    public enum Error {
        UNEXPECTED
    }

    private final DeepLink deepLink;
    private final Error error;

    /** Status follows from the arguments: an error, else a link, else nothing found. */
    public DeepLinkResult(DeepLink deepLink, Error error) {
        this.deepLink = deepLink;
        this.error = error;
    }

    public Status getStatus() {
        if (error != null) {
            return Status.ERROR;
        }
        return deepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{status=" + getStatus() + ", deepLink=" + deepLink + ", error=" + error + "}";
    }
}
