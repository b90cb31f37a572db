// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no Firebase project on this machine): a plain Service
// whose callbacks a test or host calls with a RemoteMessage / token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
