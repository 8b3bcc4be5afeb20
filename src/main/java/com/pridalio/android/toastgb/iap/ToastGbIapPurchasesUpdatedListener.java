/*
 * Receives purchase-flow outcomes in batches, one result per purchase, tagged with the answering
 * module's store code.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

import java.util.List;

public interface ToastGbIapPurchasesUpdatedListener {

    void onPurchasesUpdated(@NonNull String storeCode,
                            @NonNull List<ToastGbIapPurchaseResult> purchaseResults);
}
