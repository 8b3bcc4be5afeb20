/*
 * Runs one Robolectric test that registers a launcher activity "Main" with the shadow package
 * manager. It turns the top-level fields of a JSON file into String extras of a RECEIVE intent and
 * hands the intent to PushFCMListener.onReceive. It then polls the shadow NotificationManager for
 * about five seconds and prints the first notification's title, text, channel, colour, priority,
 * sound and image status. If nothing is posted in that time, it prints so and returns without
 * failing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.gamebase.push.fcm.PushFCMListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Plays the push service: reads a message's data (a flat JSON object of string fields) from the
 * file named by the system property "message", delivers it to PushFCMListener and prints the
 * notification that was posted, or that none was.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void deliverMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: the app has a launcher activity, which the notification opens.
        ComponentName main = new ComponentName(app, "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // The activity is given the MAIN action with the LAUNCHER category, the pair a
        // launcher-intent lookup asks for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // Read from -Dmessage; the default is relative to the working directory.
        String path = System.getProperty("message", "examples/push-message.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Every field is stored with getString, so all extras are Strings, as in a data message.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, data.getString(key));
        }
        System.out.println("Delivering " + path + ": " + data);
        new PushFCMListener().onReceive(app, intent);

        // The listener builds and posts on its own thread.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 500 tries of 10 ms give a cap of about 5 s. The loop ends as soon as one notification
        // exists.
        for (int i = 0; i < 500 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
        }
        if (shadowOf(manager).size() == 0) {
            System.out.println("No notification was posted.");
            return;
        }
        // Only the first posted notification is printed.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        NotificationChannel channel = manager.getNotificationChannel(n.getChannelId());
        System.out.println("Notification posted:");
        System.out.println("  title:    " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("  text:     " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("  channel:  " + channel.getId() + " \"" + channel.getName()
                + "\", importance " + channel.getImportance());
        // %08X prints the ARGB int as eight hex digits, e.g. opaque red 0xFFFF0000 becomes
        // #FFFF0000.
        System.out.println("  colour:   " + String.format("#%08X", n.color));
        System.out.println("  priority: " + n.priority);
        // The sound is read from the channel, not from the notification.
        System.out.println("  sound:    " + channel.getSound());
        // Each image shows as "fetched" only if it was downloaded and attached when the
        // notification was built.
        System.out.println("  icon:     " + (n.getLargeIcon() != null ? "large icon fetched" : "none")
                + ", picture: " + (n.extras.get(Notification.EXTRA_PICTURE) != null ? "fetched" : "none"));
    }
}
