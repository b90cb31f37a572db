/*
 * A Firebase Cloud Messaging service that turns incoming notification messages into local Android
 * notifications and forwards token changes. onMessageReceived logs notification payloads and drops
 * any message whose data carries the af-uinstall-tracking key. For the rest, it builds a
 * notification in handleNotify and then calls APJThirdManager.processNotifyEvent. Messages with
 * only a data payload are neither shown nor forwarded. Tapping the notification opens APJAlphaUtil
 * with the title, body and data JSON as extras.
 */
package com.zaldelor.aplussdk.base.third;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAlphaUtil;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/** @noinspection unused*/
public class APJFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // This block only logs; the decision to display is made below.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String content = remoteMessage.getNotification().getBody();
            Map<String, String> data = remoteMessage.getData();
            APJDeviceUtil.print(String.format("Firebase onMessageReceived(): title = %s, content = %s, data = %s", title, content, data));
        }

        Map<String, String> notifyData = remoteMessage.getData();
        // The key is checked before display, so a message carrying it is dropped even when it has
        // a notification payload.
        if (notifyData.containsKey("af-uinstall-tracking")) {
            // don't show notification
            return;
        }

        if (remoteMessage.getNotification() != null) {
            handleNotify(remoteMessage);
            // This runs even if display failed, because handleNotify catches its own exceptions.
            APJThirdManager.processNotifyEvent();
        }
    }

    // Forwards a new FCM token.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        APJThirdManager.processFMCTokenCallback(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void handleNotify(RemoteMessage remoteMessage) {
        try {
            if (remoteMessage == null || remoteMessage.getNotification() == null) {
                return;
            }
            // CLEAR_TOP closes any activities above an existing APJAlphaUtil in the task instead
            // of stacking another copy on top.
            Intent intent = new Intent(this, APJAlphaUtil.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NotifyRequestCode serves three roles here: this extra, the PendingIntent request
            // code and the notification id.
            intent.putExtra("code", APJAlphaUtil.NotifyRequestCode);
            intent.putExtra("notify_title", remoteMessage.getNotification().getTitle());
            intent.putExtra("notify_content", remoteMessage.getNotification().getBody());
            Map<String, String> notifyData = remoteMessage.getData();
            // The data map is flattened to one JSON string so it fits in a single String extra.
            String strJson = APJStringUtil.jsonFromMaps(notifyData);
            intent.putExtra("notify_data", strJson);
            // FLAG_IMMUTABLE is set because apps targeting Android 12 or later must declare
            // PendingIntent mutability.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, APJAlphaUtil.NotifyRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = "fcm_default_channel";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notify_icon)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // Since android Oreo notification channel is needed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "af_notify",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // The channel is created on every message. Creating a channel again with an existing
            // id leaves its user-set importance and sound unchanged.
            notificationManager.createNotificationChannel(channel);

            // A fixed id means each new notification replaces the one still shown instead of
            // adding another.
            notificationManager.notify(APJAlphaUtil.NotifyRequestCode, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting the notification is only printed, and that
            // message is not shown.
            e.printStackTrace();
        }
    }

}
