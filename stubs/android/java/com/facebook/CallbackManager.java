// Stand-in for the Facebook SDK's CallbackManager: the activity result of the stand-in login
// activity is handed to it, and it calls the login callback that LoginManager registered.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the request code is the login's and so was handled here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
