// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no Firebase project on this machine): the registration token
// is random, made once per process and stable afterwards; subscribed topics are logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessagingStandIn";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] instanceId = new byte[8];
            byte[] registration = new byte[105];
            SecureRandom random = new SecureRandom();
            random.nextBytes(instanceId);
            random.nextBytes(registration);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            token = encoder.encodeToString(instanceId) + ":APA91b" + encoder.encodeToString(registration);
            Log.d(TAG, "new token: " + token);
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic: " + topic);
        return Tasks.forResult(null);
    }
}
