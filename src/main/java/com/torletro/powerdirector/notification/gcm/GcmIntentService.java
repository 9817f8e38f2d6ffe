/*
 * Turns a push message passed on by GcmBroadcastReceiver into a status-bar notification that opens
 * NoticeActivity. The work runs on IntentService's worker thread. Each call first asks
 * NetworkManager to start registration and then classifies the intent. Send-error and
 * deleted-messages types are only logged. A RECEIVE intent with no message_type counts as a
 * regular message, and its Title, Msg and TickerText extras fill the notification. After any of
 * these branches, the receiver's wake lock is released at the end.
 */
package com.torletro.powerdirector.notification.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import app.diagnostics.FileLogger;
import app.network.NetworkManager;
import app.util.IdGenerator;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    private NotificationManager notificationManager;

    private static int sCount = 0;

    @Override
    protected void onHandleIntent(Intent intent) {
        FileLogger.debug("GcmIntentService", "GcmIntentService::onHandleIntent in");
        // Runs before the message is inspected, so every delivered intent triggers registration
        // whatever its type.
        NetworkManager.getInstance().startRegistration();

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        String messageType = null;
        // Only the RECEIVE action gets a type; any other action leaves messageType null, so
        // nothing is shown and only the entry and exit lines are logged.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                messageType = "gcm";
            }
        }

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if ("send_error".equals(messageType)) {
                FileLogger.debug("GcmIntentService", "GcmIntentService::onHandleIntent, type=MESSAGE_TYPE_SEND_ERROR, extras=" + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                FileLogger.debug("GcmIntentService", "GcmIntentService::onHandleIntent, type=MESSAGE_TYPE_DELETED, extras=" + extras.toString());
            } else {
                // If it's a regular GCM message, do some work.
                //handle Gcm Event
                if ("gcm".equals(messageType)) {
                    String title = extras.getString("Title", "");
                    String msg = extras.getString("Msg", "");
                    String tickerText = extras.getString("TickerText", "");
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every notification opens NoticeActivity with no extras and request code 0,
                    // so they all share one PendingIntent.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, NoticeActivity.class), 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.drawable.ic_stat_notification);
                    builder.setAutoCancel(true);
                    // DEFAULT_ALL includes the default lights, so this also sets FLAG_SHOW_LIGHTS.
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setContentTitle(title);
                    // The big text style shows the whole Msg when expanded, while setContentText
                    // supplies the collapsed one-line text.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(msg);
                    builder = builder.setStyle(bigTextStyle);
                    builder.setContentText(msg);
                    builder.setTicker(tickerText);
                    builder.setContentIntent(contentIntent);

                    // If IdGenerator.nextId() returns an id that is still showing, this
                    // notification replaces that one.
                    notificationManager.notify(IdGenerator.nextId(), builder.build());

                    FileLogger.info("GcmIntentService", "Received: " + extras.toString());
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        FileLogger.debug("GcmIntentService", "GcmIntentService::onHandleIntent out");
    }

    /**
     * IntentService needs a public no-argument constructor so the system can create it; the name
     * labels its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }
}
