/*
 * Keeps one instance per application context, holding a list of receiver/filter registrations
 * guarded by the instance lock. sendBroadcast matches the intent against every filter under that
 * lock and posts one Runnable per match to the main looper, so no receiver runs inside
 * sendBroadcast. unregisterReceiver marks registrations dead, so Runnables already posted skip
 * them. Deliveries follow registration order.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: an intent reaches the receivers registered here whose filter matches it,
 * each delivered later on the main looper. Nothing leaves the process.
 */
public final class LocalBroadcastManager {

    /**
     * Passed to IntentFilter.match as its log tag.
     */
    private static final String TAG = "LocalBroadcastManager";
    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static LocalBroadcastManager instance;

    private final Context appContext;
    /**
     * Every delivery goes through this handler, so receivers run on the main thread whatever
     * thread sends.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this. A receiver registered twice appears twice and gets each matching broadcast
     * twice.
     */
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(@NonNull final Context appContext) {
        this.appContext = appContext;
    }

    @NonNull
    public static synchronized LocalBroadcastManager getInstance(@NonNull final Context context) {
        // Compared by identity. A different application context replaces the instance, and
        // registrations made on the old instance go with it.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(@NonNull final BroadcastReceiver receiver,
                                              @NonNull final IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    /**
     * Removes every registration of the receiver; broadcasts already queued for it are dropped.
     */
    public synchronized void unregisterReceiver(@NonNull final BroadcastReceiver receiver) {
        // The loop walks backwards, so removing entry i does not shift entries not yet visited.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            final Registration registration = registrations.get(i);
            if (registration.receiver == receiver) {
                // The flag is set before removal because Runnables already posted still hold this
                // Registration. It is volatile because they read it on the main thread.
                registration.dead = true;
                registrations.remove(i);
            }
        }
    }

    /**
     * @return whether any registered receiver matched the intent
     */
    public synchronized boolean sendBroadcast(@NonNull final Intent intent) {
        boolean matched = false;
        for (final Registration registration : registrations) {
            // match returns a negative value when the filter rejects the intent; non-negative
            // values mean a match.
            if (registration.filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                    intent.getData(), intent.getCategories(), TAG) < 0) {
                continue;
            }
            matched = true;
            // One Runnable per matching registration. All of them share the same Intent object.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the Runnable runs, so an unregister between post and run drops
                    // the delivery.
                    if (!registration.dead) {
                        registration.receiver.onReceive(appContext, intent);
                    }
                }
            });
        }
        // Stays true even if every matched receiver is unregistered before delivery.
        return matched;
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean dead;

        Registration(final BroadcastReceiver receiver, final IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
