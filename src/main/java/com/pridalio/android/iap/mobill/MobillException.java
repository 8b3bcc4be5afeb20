/*
 * Carries a MobillResult as a checked exception. Its message is the result's message, so logging
 * the exception shows the server's or client's text, and the optional cause keeps the I/O or JSON
 * failure behind it.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A billing-server call that failed; {@link #getResult()} tells how.
 */
public class MobillException extends Exception {

    @NonNull
    private final MobillResult result;

    public MobillException(@NonNull MobillResult result) {
        this(result, null);
    }

    public MobillException(@NonNull MobillResult result, @Nullable Throwable cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    @NonNull
    public MobillResult getResult() {
        return result;
    }
}
