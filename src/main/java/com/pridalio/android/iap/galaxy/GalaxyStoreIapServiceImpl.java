/*
 * Implements the IAP service for the Galaxy Store on top of a GalaxyPurchaseClient, which it
 * creates with itself as the payment callback. Each public request takes a snapshot of the current
 * user id, runs a task object on one lazily created single-thread executor, and posts the answer
 * back to the UI thread. A failure to launch a purchase flow, and every payment result handled in
 * onPaymentResult through UpdatePurchaseTask, are reported to the purchases-updated listener. Once
 * setup has finished and a non-empty user id is known, the user's item purchases are reprocessed
 * in the background. dispose drops the listener, the executor, the user id and the setup state.
 */
package com.pridalio.android.iap.galaxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;
import com.pridalio.android.iap.galaxy.client.PurchaseClientHelper;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.internal.ModuleUsageReporter;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Galaxy Store implementation of the IAP service.
 */
class GalaxyStoreIapServiceImpl extends GalaxyIapService implements PurchaseClientHelper.PaymentCallback {

    private static final String TAG = "GalaxyStoreIapService";

    @NonNull
    private final Context context;

    @NonNull
    private final GalaxyPurchaseClient purchaseClient;

    /**
     * Set to null by dispose, so results delivered afterwards are dropped.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    @Nullable
    private String userId;

    /**
     * True from a finished setup until dispose; user items are only reprocessed while it holds.
     */
    private boolean setupFinished;

    /**
     * Created on first use by getExecutor and shut down by dispose.
     */
    @Nullable
    private ExecutorService executorService;

    GalaxyStoreIapServiceImpl(@NonNull Context context,
                              @NonNull String appKey,
                              @NonNull IapService.PurchasesUpdatedListener listener,
                              @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Passing this makes Galaxy payment results arrive in onPaymentResult.
        purchaseClient = new GalaxyPurchaseClient(context, appKey, serviceZone, this);
        purchasesUpdatedListener = listener;
    }

    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the google billing service."
                + "\n- appKey: " + purchaseClient.getAppKey()
                + "\n- serviceZone: " + purchaseClient.getServiceZone());

        purchaseClient.initialize(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // The user id set by then, before or after startSetup, is read here, and its items
                // are prepared once setup finishes.
                final String pendingUserId = userId;
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Galaxy setup was successful.");
                }

                // The flag is set before prepareUserItems runs, so a setUserId that comes after
                // this point triggers reprocessing on its own.
                setupFinished = true;
                if (!TextUtil.isEmpty(pendingUserId)) {
                    prepareUserItems(pendingUserId);
                }

                listener.onSetupFinished(result);
            }
        });

        // Usage is reported on each startSetup call, whether or not setup succeeded.
        ModuleUsageReporter.report(context, "iap-galaxy");
    }

    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the Galaxy billing service.");

        // Must run on the UI thread. shutdownNow interrupts a running task and drops queued ones,
        // and the next request creates a fresh executor.
        Validate.runningOnUiThread("GalaxyIapService#dispose() method should be called from the UI thread");

        purchasesUpdatedListener = null;

        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        purchaseClient.dispose();

        userId = null;
        setupFinished = false;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // An unchanged id, including null to null, does nothing, so repeated calls do not
        // reprocess again.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }

        this.userId = userId;
        // Before setup finishes the id is only stored, and the setup callback picks it up. A null
        // or empty id never triggers reprocessing.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            prepareUserItems(this.userId);
        }
    }

    /**
     * Reprocesses the user's purchases of the item type only, on the executor. An IapException is
     * swallowed, so failures reach no listener.
     */
    private void prepareUserItems(@NonNull final String userId) {
        Runnable prepareTask = new Runnable() {
            @Override
            public void run() {
                String[] productTypes = new String[]{
                        "item"
                };
                try {
                    new ReprocessPurchasesTask(purchaseClient, productTypes, userId).reprocess();
                } catch (IapException ignored) {
                }
            }
        };
        getExecutor().execute(prepareTask);
    }

    @Override
    @Nullable
    public String getUserId() {
        return userId;
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // The user id is read now, so a later setUserId does not change this query.
        final String userId = this.userId;
        Runnable queryTask = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProduct> iapProducts = null;
                List<IapProductDetails> iapProductDetails = null;

                try {
                    QueryProductsDetailsTask.ProductsDetailsResult resultPair =
                            new QueryProductsDetailsTask(purchaseClient, userId).query();
                    iapProductDetails = resultPair.getProductDetailsList();
                    iapProducts = resultPair.getInvalidProductList();
                } catch (IapException e) {
                    // On failure both lists stay null and only the error result is reported.
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapProductDetails> finalIapProductDetails = iapProductDetails;
                final List<IapProduct> finalIapProducts = iapProducts;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalResult, finalIapProductDetails, finalIapProducts);
                    }
                });
            }
        };
        getExecutor().execute(queryTask);
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        // The user id is captured now. Nothing is delivered from this task on success; only a
        // launch failure is sent to the purchases-updated listener as a failed IapPurchaseResult.
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    startPurchaseFlow(params, userId);
                } catch (IapException e) {
                    deliverResult(new IapPurchaseResult(e));
                }
            }
        };
        getExecutor().execute(task);
    }

    @WorkerThread
    private void startPurchaseFlow(@NonNull IapPurchaseFlowParams params,
                                   @Nullable String userId) throws IapException {
        new LaunchPurchaseFlowTask(
                purchaseClient,
                params.getProductId(),
                userId,
                params.getDeveloperPayload(),
                params.getExtras()
        ).launch();
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Same pattern as queryProductDetails: the user id is captured now, and on failure the
        // list is null while the error result is reported.
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    purchases = new QueryConsumablePurchasesTask(purchaseClient, userId).query();
                } catch (IapException e) {
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Not supported on this store. It always answers FEATURE_NOT_SUPPORTED with a null list,
        // posted to the UI thread without using the executor.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    /**
     * galaxyPurchase may be null, for example when the update reports a failure. It is handed to
     * UpdatePurchaseTask as is.
     */
    @Override
    public void onPaymentResult(@NonNull final GalaxyStoreResult updateResult,
                                  @Nullable final GalaxyPurchase galaxyPurchase) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- result: " + updateResult);
        // The user id current when the callback arrives is used, not the one that was current at
        // launch.
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult result;
                try {
                    IapPurchase purchase = new UpdatePurchaseTask(
                            purchaseClient, userId, updateResult, galaxyPurchase).updatePurchase();
                    // A successful update is wrapped with a generic success result and any
                    // IapException becomes a failed result; both go through deliverResult.
                    result = new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch (IapException e) {
                    result = new IapPurchaseResult(e);
                }

                deliverResult(result);
            }
        };
        getExecutor().execute(task);
    }

    /**
     * Wraps the single result in a one-element list. The listener is checked on the UI thread when
     * the post runs, so a dispose before then drops the result.
     */
    private void deliverResult(@NonNull final IapPurchaseResult result) {
        final List<IapPurchaseResult> results = Collections.singletonList(result);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(results);
                }
            }
        });
    }

    /**
     * One worker thread means tasks run one at a time in submission order, so a payment update
     * queued after a launch is handled after it.
     */
    @NonNull
    private ExecutorService getExecutor() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        return executorService;
    }

}
