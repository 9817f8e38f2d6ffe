/*
 * Filters incoming push broadcasts and passes the ones that qualify to GcmIntentService under a
 * wake lock. If a non-empty "Nid" extra is present, the message passes only when its id is greater
 * than the one stored under "MessageNId", and that stored value then moves up. Otherwise the
 * "HWID" extra must equal this device's id. GcmIntentService must call completeWakefulIntent to
 * release the lock.
 */
package com.torletro.powerdirector.notification.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.legacy.content.WakefulBroadcastReceiver;

import app.diagnostics.FileLogger;
import com.torletro.powerdirector.notification.util.NotificationPrefs;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String currentHWID = NotificationPrefs.getDeviceId(context);

        Bundle extras = intent.getExtras();
        String sNId = extras.getString("Nid", "");
        if (sNId != null && !sNId.isEmpty()) { //use new check method
            long newNId = -1;
            try {
                // A non-numeric Nid leaves newNId at -1, which the check below compares like any
                // other id; against the default of 0 it is dropped.
                newNId = Long.valueOf(sNId);
            } catch (NumberFormatException e) {
                FileLogger.error("WakefulBroadcastReceiver", "sNId is not a number! Nid=" + sNId);
            }
            long curNId = NotificationPrefs.getLong("MessageNId", Long.valueOf(0L), context);

            // Example: with 5 stored, an incoming "5" or "3" is ignored as a repeat or stale
            // message, while "6" passes and 6 becomes the stored value.
            if (newNId <= curNId) {
                FileLogger.debug("WakefulBroadcastReceiver", "Ignore this NId, because the newNId(" + newNId + ") <= curNID(" + curNId + ")");
                return;
            }

            NotificationPrefs.putLong("MessageNId", Long.valueOf(newNId), context);
        } else { //use old check method
            String HWID = extras.getString("HWID", "");
            // HWID defaults to "" so this call cannot throw; a null device id simply fails the
            // match.
            if (!HWID.equals(currentHWID)) {
                FileLogger.debug("WakefulBroadcastReceiver", "HWID(" + HWID + ")not equal current deviceID(" + currentHWID + ") - >ignore!");
                return;
            }
        }

        // Retargets the same intent, extras included, at GcmIntentService so the wake lock covers
        // its work.
        intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
