// Stand-in for the Facebook SDK's CallbackManager (no Facebook on this machine): the stand-in dialogs start no activity,
// so no activity result belongs to it.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> {
                Log.i("CallbackManager", "onActivityResult " + requestCode + " " + resultCode + " (not a Facebook request)");
                return false;
            };
        }
    }
}
