// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit 3): the signed-in session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    /** The signed-in session, or null. */
    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
