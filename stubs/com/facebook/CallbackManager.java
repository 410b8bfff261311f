// Stand-in for com.facebook.CallbackManager (Facebook SDK core): where an activity hands activity results to the SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** The stand-in sign-in starts no activity, so no activity result is its own: always false. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
