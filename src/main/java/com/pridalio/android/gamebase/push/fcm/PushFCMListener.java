/*
 * Turns the data payload of an incoming push message into one system notification.
 * onMessageReceived hands messages with a non-empty extras map to onNotification. onNotification
 * reads title, body, sound and styling values from that map through getString, which writes
 * defaults back into it, and then copies the non-empty entries into a Bundle. It builds a launch
 * PendingIntent and lets the base receiver supply the final one. Unless policy hides it, it fills
 * the builder from getInstance and builds and posts the notification on a new thread under one
 * fixed ID.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.NotificationPolicy;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushNotificationBuilder;
import com.pridalio.android.gamebase.base.push.PushUtils;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.Map;

@Keep
public class PushFCMListener extends ToastPushMessageReceiver {

    private static final String TAG = "PushFCMListener";

    /**
     * Every notification posted here uses this one ID, so a new message replaces the one already
     * shown instead of appearing beside it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Keys in the message data that carry optional styling for the notification; each defaults to
     * null when absent and is applied only if non-empty.
     */
    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * Returns the value for the key, or the default value if it is missing or empty.
     * A missing key is stored in the data with the default value.
     *
     * @param key    key to look up
     * @param defVal value used when the key is missing or empty
     * @param data   message data
     * @return the value or the default value
     */
    private static String getString(String key, String defVal, Map<String, String> data) {
        String value = data.get(key);
        if (value == null) {
            // The write goes into the message's own extras map, so defaults travel with it; e.g. a
            // message without "title" gets the default title from PushUtils stored under "title",
            // and each absent style key gets a null entry.
            data.put(key, defVal);
            value = defVal;
        } else if (TextUtils.isEmpty(value)) {
            // A present but empty value such as "" falls back to the default without changing the
            // map.
            value = defVal;
        }
        return value;
    }

    @Override
    public void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message) {
        Logger.d(TAG, "onMessageReceived()" + message.toString());

        ToastPushMessage pushMessage = message.getMessage();
        // Only messages carrying a data payload produce a notification; a notification body alone
        // is just logged below.
        if (pushMessage.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + pushMessage.getExtras());
            onNotification(context, message);
        }
        if (message.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + message.getMessage().getBody());
        }
    }

    protected void onNotification(@NonNull final Context context, @NonNull final ToastRemoteMessage message) {
        Map<String, String> data = message.getMessage().getExtras();
        Logger.d(TAG, "onNotification : data : " + data);

        Logger.i(TAG, "FCM_TYPE");

        String content = getString("body", "", data);
        String title = getString("title", PushUtils.getDefaultTitle(context), data);

        // Falls back to the "content" key when "body" is missing or empty; if both are missing,
        // content stays "".
        if (TextUtils.isEmpty(content)) {
            content = getString("content", "", data);
        }

        final String titleColor = getString(KEY_TITLE_COLOR, null, data);
        final String bodyColor = getString(KEY_BODY_COLOR, null, data);
        final String bgColor = getString(KEY_BG_COLOR, null, data);
        final String iconUrl = getString(KEY_ICON_URL, null, data);
        final String miniIconLabel = getString(KEY_MINI_ICON_LABEL, null, data);
        final String miniIconName = getString(KEY_MINI_ICON_NAME, null, data);
        final String bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        final String notificationPriority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        String sound = null;
        // A missing or empty name, or any failure while reading it, ends as "default", which the
        // finally block also stores back into the map.
        try {
            sound = getString("sound", "", data);
        } catch (Exception e) {
            // fall back to the default sound below
        } finally {
            if (TextUtils.isEmpty(sound)) {
                sound = "default";
                data.put("sound", sound);
            }
            Logger.i(TAG, "sound File name : " + sound);
        }

        Bundle extras = new Bundle();
        try {
            // Only entries with a non-empty key and value enter the Bundle, so the null style
            // defaults and empty strings written by getString are skipped.
            for (String key : data.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    extras.putString(key, data.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + e.getMessage());
        }

        PackageManager manager = context.getPackageManager();
        // A copy of the app's own launch intent; request code 0 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent slot across messages.
        final Intent intent = new Intent(manager.getLaunchIntentForPackage(context.getPackageName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The base receiver's result replaces the launch PendingIntent, which it receives as
        // input.
        pendingIntent = getNotificationServiceIntent(context, message, pendingIntent);

        // The notification is skipped only when policy disables foreground notifications and the
        // app is currently in the foreground; if either condition is false, it is shown.
        if (!NotificationPolicy.isForegroundNotificationDisabled() || !PushUtils.isAppInForeground(context)) {
            Logger.d(TAG, "Set NotificationManager.");
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            final PushNotificationBuilder builder = PushNotificationBuilder.getInstance(context);
            // Each message gets its own builder, so a message arriving while another is still being
            // built on its thread leaves that one's fields alone.
            builder.reset();
            builder.setIntents(pendingIntent, intent);
            builder.title = title;
            builder.body = content;
            try {
                // strip the file extension from the sound name
                sound = sound.substring(0, sound.indexOf("."));
            } catch (Exception e) {
            }
            // When the name has no dot, indexOf gives -1, substring throws, and the empty catch
            // keeps the name unchanged; e.g. "bell.mp3" becomes "bell" while "default" stays
            // "default".
            builder.sound = sound;

            // Each style field is overwritten only for non-empty values; otherwise the builder
            // keeps whatever reset() left in it.
            if (!TextUtils.isEmpty(titleColor)) {
                builder.titleColor = titleColor;
            }
            if (!TextUtils.isEmpty(bodyColor)) {
                builder.bodyColor = bodyColor;
            }
            if (!TextUtils.isEmpty(bgColor)) {
                builder.bgColor = bgColor;
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                builder.iconUrl = iconUrl;
            }
            if (!TextUtils.isEmpty(miniIconLabel)) {
                builder.miniIconLabel = miniIconLabel;
            }
            if (!TextUtils.isEmpty(miniIconName)) {
                builder.miniIconName = miniIconName;
            }
            if (!TextUtils.isEmpty(bigPictureUrl)) {
                builder.bigPictureUrl = bigPictureUrl;
            }
            if (!TextUtils.isEmpty(notificationPriority)) {
                builder.notificationPriority = notificationPriority;
            }

            // Building and posting happen on a new thread, so onNotification returns before the
            // notification exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the fixed ID first removes any earlier notification before the
                    // new one is posted under the same ID.
                    notificationManager.cancel(NOTIFICATION_ID);
                    Logger.d(TAG, "start Notification");
                    Notification notification = builder.build();
                    Logger.d(TAG, "end  Notification");
                    notificationManager.notify(NOTIFICATION_ID, notification);

                }
            }).start();
        }
    }
}
