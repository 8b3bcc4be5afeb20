/*
 * Opens a market: details link for one fixed package and reports the outcome through the
 * single-method interface c. The callback runs on the caller's thread before updateOrInstall
 * returns, either after startActivity succeeds or when no activity can handle the link.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Sends the user to the store page of the OneStore service, to install or update it.
 */
public final class ToastGbAppInstaller {

    private static final String ONESTORE_SERVICE_PACKAGE = "com.skt.skaf.OA00018282";

    /**
     * Receives the outcome of {@link #updateOrInstall}.
     */
    public interface c {
        void a(@NonNull ToastGbAppInstallResult result);
    }

    private ToastGbAppInstaller() {
    }

    public static void updateOrInstall(@NonNull Activity activity, @NonNull c callback) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + ONESTORE_SERVICE_PACKAGE));
        try {
            activity.startActivity(intent);
            // Success here only means an activity accepted the intent. It says nothing about
            // whether anything was installed or updated.
            callback.a(new ToastGbAppInstallResult("The store page was opened."));
        } catch (ActivityNotFoundException e) {
            // The exception text is appended, so the message also carries the platform's reason.
            callback.a(new ToastGbAppInstallResult("No activity opens the store page: " +
                    e.getMessage()));
        }
    }
}
