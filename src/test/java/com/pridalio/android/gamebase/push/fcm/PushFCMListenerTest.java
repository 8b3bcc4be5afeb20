/*
 * Drives PushFCMListener the way the push service delivers a message: it calls onReceive with a
 * RECEIVE intent whose extras carry the message data. It then inspects what the shadowed
 * NotificationManager holds. Before each test, setUp registers a launcher activity for the
 * notification to open. deliver clears earlier notifications, fires the intent and polls until the
 * wait runs out, since posting may happen on another thread. tearDown resets the static
 * NotificationPolicy flag so one test's setting does not leak into the next.
 */
package com.pridalio.android.gamebase.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pridalio.android.gamebase.base.NotificationPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushFCMListenerTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shared by deliver, which counts posted notifications, and by the assertions that read
        // notification channels back.
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's launcher activity, which the notification opens.
        ComponentName main = new ComponentName(app, "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a MAIN/LAUNCHER filter, "Main" resolves as the package's launch activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @After
    public void tearDown() {
        NotificationPolicy.setForegroundNotificationDisabled(false);
    }

    /**
     * Delivers a message with the given data (key, value, ...) as the push service does and
     * returns the notification posted within the wait, or null.
     */
    private Notification deliver(long waitMillis, String... data) throws Exception {
        // Each test calls deliver several times, so clearing first makes the count below reflect
        // this message only.
        manager.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Data comes in key/value pairs: data[i] is the key and data[i + 1] its value. An
        // odd-length list would throw ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        new PushFCMListener().onReceive(app, intent);
        // The deadline is in nanoseconds. For example, a 500 ms wait puts it 500 × 1,000,000 =
        // 500,000,000 ns after now.
        long end = System.nanoTime() + waitMillis * 1_000_000L;
        // Polls every 10 ms and stops as soon as one notification appears or the deadline passes.
        // A null result therefore always costs the full wait, which is why the negative checks
        // pass only 500 ms.
        while (shadowOf(manager).size() == 0 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        // A single message must never post more than one notification.
        assertTrue(shadowOf(manager).size() <= 1);
        return shadowOf(manager).size() == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // missing field shows up as a failed comparison.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void messageShowsTitleAndBodyOrContent() throws Exception {
        Notification n = deliver(10000, "title", "Hello", "body", "World", "content", "unused");
        assertNotNull(n);
        assertEquals("Hello", text(n, Notification.EXTRA_TITLE));
        assertEquals("World", text(n, Notification.EXTRA_TEXT));

        // When the body is empty, the text falls back to the content value.
        n = deliver(10000, "title", "Hello", "body", "", "content", "From content");
        assertEquals("From content", text(n, Notification.EXTRA_TEXT));

        // A message with no data at all posts nothing.
        assertNull(deliver(500));
    }

    @Test
    public void foregroundNotificationsDisabledSkipsOnlyInForeground() throws Exception {
        NotificationPolicy.setForegroundNotificationDisabled(true);
        // The flag is set and the process list is not yet changed, so the app counts as being in
        // the foreground and the message is dropped.
        assertNull(deliver(500, "title", "Hello"));

        // Reports the app's own process as cached, that is, not in the foreground. The same
        // message is then shown even with the flag still set.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertNotNull(deliver(10000, "title", "Hello"));
    }

    @Test
    public void styleSoundPriorityAndIconReachNotification() throws Exception {
        // Writes a real 4×4 PNG to a temporary file so the icon URL points at an image that can be
        // decoded.
        File png = File.createTempFile("icon", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Extras cover a sound file, a red title colour, a background colour, priority "1", an
        // icon URL that loads, and a big-picture URL whose file does not exist.
        Notification n = deliver(10000, "title", "Hello", "body", "World", "sound", "alert.mp3",
                "gamebase_push_title_color", "#FF0000", "gamebase_push_bg_color", "#112233",
                "gamebase_push_notification_priority", "1",
                "gamebase_push_icon_url", png.toURI().toString(),
                "gamebase_push_big_picture_url", "file:/no/such/picture.png");
        assertNotNull(n);
        Spanned title = (Spanned) n.extras.getCharSequence(Notification.EXTRA_TITLE);
        // The title colour arrives as a ForegroundColorSpan on the title text, so the title is
        // read back as a Spanned.
        assertEquals(Color.RED,
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.parseColor("#112233"), n.color);
        // Priority "1" becomes PRIORITY_HIGH on the notification and IMPORTANCE_HIGH on its
        // channel.
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(n.getChannelId()).getImportance());
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/alert");
        assertEquals(sound, manager.getNotificationChannel(n.getChannelId()).getSound());
        assertNotNull(n.getLargeIcon());
        // A big picture that cannot be loaded leaves no picture extra, yet the notification is
        // still posted with its icon.
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }
}
