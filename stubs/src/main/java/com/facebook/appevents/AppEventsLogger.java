// Stand-in for the Facebook SDK's AppEventsLogger (no Facebook on this machine): only created by the project.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i("AppEventsLogger", "newLogger");
        return new AppEventsLogger();
    }
}
