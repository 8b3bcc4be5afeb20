/*
 * Base of the call params. A subclass builder writes fields into one JSONObject through put, and
 * the params object keeps that same object as the request body MobillClient sends. The self-typed
 * B lets each subclass setter return its own builder for chaining.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a billing-server call, filled in by a params class's builder.
 */
abstract class MobillParams {

    @NonNull
    final JSONObject json;

    MobillParams(@NonNull Builder<?> builder) {
        // Keeps the builder's object itself, not a copy.
        json = builder.json;
    }

    abstract static class Builder<B extends Builder<B>> {
        final JSONObject json = new JSONObject();

        /**
         * A null value leaves the name out.
         */
        @NonNull
        @SuppressWarnings("unchecked")
        B put(@NonNull String name, @Nullable Object value) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                // Only a non-finite number gets here.
                throw new IllegalArgumentException(e);
            }
            // The cast holds because each subclass builder declares itself as B.
            return (B) this;
        }
    }
}
