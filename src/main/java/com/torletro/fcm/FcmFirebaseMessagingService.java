/*
 * Handles incoming push messages: each data message is checked against the last seen "Nid" kept in
 * SettingsStore, and only a new one restarts network registration and, when the stored setting
 * allows, posts a notification. Tapping that notification opens SplashActivity with the notice id
 * as an extra. Notification payloads are only logged.
 */
package com.torletro.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.network.NetworkManager;
import app.util.IdGenerator;
import app.util.SettingsStore;
import app.diagnostics.FileLogger;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.splash.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The tag of the former instance-id service, so the push log lines keep one tag.
     */
    public static final String logTag = "FcmInstanceIDService";

    /**
     * Builds and posts a notification whose tap opens SplashActivity, passing the notice id as an
     * extra.
     */
    public final void showNotification(String title, String body, String tickerText, String notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // getSystemService can return null, and notify below would then throw.
        if (notificationManager == null) {
            FileLogger.debug(logTag, "Can't get notification service to send");
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("SPLASH_TARGET_PAGE_TYPE", "NOTIFICATION");
        intent.putExtra("SPLASH_TARGET_NOTIFICATION_ID", notificationId);
        // The numeric notice id becomes the PendingIntent request code. For example "42" gives 42,
        // while a missing or non-numeric id such as "abc" gives -1, so all such intents share
        // request code -1.
        int notificationIdInt = -1;
        if (notificationId != null && !StringUtils.isEmpty(notificationId)) {
            try {
                notificationIdInt = Integer.parseInt(notificationId);
            }
            catch (NumberFormatException e) {
                FileLogger.error(logTag, "NoticeId is not a number! NoticeId=" + notificationId);
            }
        }
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code, so
        // the tap carries this call's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationIdInt, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String DEFAULT_CHANNEL = "default channel";

        // Android 8.0 and later drop notifications posted to a channel that does not exist, so the
        // channel is created on first use and reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When platform version >= Android 8.0
            // If some channel have not been created yet, then create it
            if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                String channelName = getString(R.string.notice);
                NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL, channelName,
                        importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Create the notification with a specific channel
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL);
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setColor(getResources().getColor(R.color.notification_background_color));
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentTitle(title);
        // The inbox style shows the body as one line in the expanded view, while setContentText
        // supplies the collapsed text.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(body);
        builder.setStyle(inboxStyle);
        builder.setContentText(body);
        builder.setTicker(tickerText);
        builder.setContentIntent(pendingIntent);

        // The posted notification's id comes from IdGenerator, not from the notice id used as the
        // request code.
        notificationManager.notify(IdGenerator.nextId(), builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FileLogger.debug(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            FileLogger.debug(logTag, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            if (isNewNotificationId(data)) {
                refreshState();
                // True is the default passed for the show-notification setting.
                if (SettingsStore.getShowNotification(App.getContext(), true)) {
                    showNotification(data.get("Title"), data.get("Msg"), data.get("TickerText"), data.get("NoticeId"));
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            FileLogger.debug(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    public final void refreshState() {
        NetworkManager.getInstance().startRegistration();
    }

    /**
     * Returns false only when "Nid" equals the stored value. A missing or empty Nid returns true
     * without storing anything. For example, with 5 stored, "5" returns false, while "6" stores 6
     * and returns true. A non-numeric Nid is stored as -1, so a second non-numeric Nid in a row is
     * ignored.
     */
    public final boolean isNewNotificationId(Map<String, String> data) {
        String sNId = data.get("Nid");
        if (sNId != null && !sNId.isEmpty()) {
            long newNId = -1;
            try {
                newNId = Long.valueOf(sNId);
            }
            catch (NumberFormatException e) {
                FileLogger.error(logTag, "sNId is not a number! Nid=" + sNId);
            }
            long curNId = SettingsStore.getMessageNId(this, 0L);
            if (newNId == curNId) {
                FileLogger.debug(logTag, "Ignore this NId, because the newNId(" + newNId + ") == curNID(" + curNId + ")");
                return false;
            }
            SettingsStore.setMessageNId(this, newNId);
        }
        return true;
    }
}
