/*
 * Checks that setting the user ID through ToastSdk sends a local user-ID-change broadcast. The
 * broadcast must reach a receiver that is still registered with LocalBroadcastManager and skip one
 * that was registered and then removed. Delivery is asynchronous, so the test runs the Robolectric
 * main looper before it reads what the receivers recorded.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {

    @Test
    public void userIdChangeReachesOnlyRegisteredReceivers() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        final BroadcastReceiver registered = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The receiver reads the ID from ToastSdk rather than from the intent, so
                // "registered:user-1" also proves the new ID is already stored when delivery
                // happens.
                seen.add("registered:" + ToastSdk.getUserId());
            }
        };
        final BroadcastReceiver unregistered = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                seen.add("unregistered");
            }
        };
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        final IntentFilter filter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
        manager.registerReceiver(registered, filter);
        // Both receivers use the same filter, so the only thing that separates them is the
        // unregister call below.
        manager.registerReceiver(unregistered, filter);
        // Registering and then removing checks that unregistering takes effect, not merely that an
        // unregistered receiver is never called.
        manager.unregisterReceiver(unregistered);

        ToastSdk.setUserId(context, "user-1");
        assertEquals(0, seen.size()); // delivered later, on the main looper
        // If this idle were skipped, the list would still be empty and the final assertion would
        // fail.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("registered:user-1"), seen);
    }
}
