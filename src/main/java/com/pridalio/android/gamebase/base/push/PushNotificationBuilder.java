/*
 * Callers take a fresh builder from getInstance, set the public fields and setIntents, then call
 * build. build turns priority and sound into a channel id and creates that channel once. It then
 * assembles the notification with coloured texts, icons and a tap intent, and downloads the two
 * images. reset runs in the constructor, so a new builder starts with sound "default" and every
 * other field null.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds the notification for a push message from the fields the receiver sets. Each
 * {@link #getInstance} call gives a new builder, so messages built on different threads do not
 * share fields.
 */
public final class PushNotificationBuilder {

    /**
     * Tag of the warning logged when an image cannot be fetched.
     */
    private static final String TAG = "PushNotificationBuilder";
    private static final String DEFAULT_SOUND = "default";
    /**
     * Applies separately to connecting and to reading, for each of the two images.
     */
    private static final int FETCH_TIMEOUT_MILLIS = 10000;

    /** Texts; a null title or body is left out. */
    public String title;
    public String body;
    /** Sound resource name in res/raw without extension, or "default" for the default sound. */
    public String sound;
    /** Colours as {@link Color#parseColor} reads them ("#RRGGBB", "red", ...); null keeps the default. */
    public String titleColor;
    public String bodyColor;
    public String bgColor;
    /** URLs of the large icon and the big picture; a picture that cannot be fetched is left out. */
    public String iconUrl;
    public String bigPictureUrl;
    /** Text shown beside the small icon. */
    public String miniIconLabel;
    /** Drawable name of the small icon; the app's icon when null or not found. */
    public String miniIconName;
    /** A {@code Notification.PRIORITY_*} value (-2 to 2) as text; null is the default priority. */
    public String notificationPriority;

    /**
     * Always an application context, set by getInstance; reset leaves it alone.
     */
    private Context context;
    private PendingIntent contentIntent;
    private Intent intent;

    private PushNotificationBuilder() {
        reset();
    }

    @NonNull
    public static PushNotificationBuilder getInstance(@NonNull Context context) {
        PushNotificationBuilder builder = new PushNotificationBuilder();
        // Storing the application context keeps the builder from holding on to an Activity.
        builder.context = context.getApplicationContext();
        return builder;
    }

    /** Clears every field to its default. */
    public void reset() {
        title = null;
        body = null;
        sound = DEFAULT_SOUND;
        titleColor = null;
        bodyColor = null;
        bgColor = null;
        iconUrl = null;
        bigPictureUrl = null;
        miniIconLabel = null;
        miniIconName = null;
        notificationPriority = null;
        contentIntent = null;
        intent = null;
    }

    /**
     * Sets what a tap on the notification opens: the pending intent, or the activity intent when
     * there is no pending intent.
     */
    public void setIntents(@Nullable PendingIntent contentIntent, @Nullable Intent intent) {
        this.contentIntent = contentIntent;
        this.intent = intent;
    }

    /**
     * Builds the notification on a channel for its sound and priority, creating the channel if it
     * is missing. Fetches the icon and picture, so it must not run on the main thread.
     */
    @NonNull
    public Notification build() {
        String packageName = context.getPackageName();
        // No range check is made. "2" gives PRIORITY_MAX, and non-numeric text such as "high"
        // throws NumberFormatException.
        int priority = notificationPriority == null
                ? Notification.PRIORITY_DEFAULT : Integer.parseInt(notificationPriority);
        Uri soundUri = DEFAULT_SOUND.equals(sound) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + sound);

        // A channel's sound and importance cannot change once created, so each pair has its own.
        String channelId = "push." + sound + "." + priority;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An existing channel is used as it is; its sound and importance are not updated.
        if (manager.getNotificationChannel(channelId) == null) {
            // Importance levels run one above the matching priority levels (MIN -2 is 1, MAX 2 is 5).
            NotificationChannel channel = new NotificationChannel(channelId,
                    PushUtils.getDefaultTitle(context) + " (" + sound + ", " + priority + ")", priority + 3);
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }

        // getIdentifier returns 0 for an unknown name, so null and unknown names both fall back to
        // the app's icon.
        int smallIcon = miniIconName == null ? 0
                : context.getResources().getIdentifier(miniIconName, "drawable", packageName);
        // For the tap, the pending intent wins when set. Otherwise the activity intent is wrapped
        // with request code 0 and FLAG_UPDATE_CURRENT, so each new message updates the extras of
        // the same pending intent. With neither intent, no content intent is set.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(colored(title, titleColor))
                .setContentText(colored(body, bodyColor))
                .setSubText(miniIconLabel)
                .setPriority(priority)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(contentIntent != null || intent == null ? contentIntent
                        : PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (bgColor != null) {
            // parseColor throws IllegalArgumentException for text it cannot read. setColorized
            // fills the notification with this colour.
            builder.setColor(Color.parseColor(bgColor)).setColorized(true);
        }
        // Images are fetched one after the other, after the rest is set. A failed fetch only
        // leaves that image out.
        Bitmap icon = fetch(iconUrl);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        Bitmap picture = fetch(bigPictureUrl);
        if (picture != null) {
            // The style shows the picture when the notification is expanded.
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        return builder.build();
    }

    @Nullable
    private static CharSequence colored(@Nullable String text, @Nullable String color) {
        // A null text stays null, and text without a colour is returned unchanged.
        if (text == null || color == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // The span covers the whole text, so the entire title or body takes the colour.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Returns the image at the URL, or null if it cannot be fetched or decoded. */
    @Nullable
    private static Bitmap fetch(@Nullable String url) {
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(FETCH_TIMEOUT_MILLIS);
            connection.setReadTimeout(FETCH_TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the data is not a decodable image; that case
                // yields null without a log line.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Logger.w(TAG, "Cannot fetch " + url + " : " + e);
            return null;
        }
    }
}
