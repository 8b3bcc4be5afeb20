/*
 * Wraps the "result" object of reservePurchase and reads each field only when its getter is
 * called, so a missing field shows up as an empty string rather than as a construction error.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A payment reserved on the billing server; the payment sequence and access token are empty when
 * the answer lacks them.
 */
public class MobillReservation {

    @NonNull
    private final JSONObject json;

    MobillReservation(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public String getPaymentSequence() {
        return json.optString("paymentSeq");
    }

    @NonNull
    public String getAccessToken() {
        return json.optString("accessToken");
    }
}
