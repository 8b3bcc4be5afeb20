/*
 * Adapts a lower-level in-app purchase service to the IapModule interface. It converts the
 * results, purchases and products that service reports into the ToastGb types and labels each
 * callback with the store code. initialize() must run first, on the UI thread: it builds the
 * service, registers a local broadcast receiver that keeps the service's user id current, and
 * starts setup; dispose() tears this down. The query and purchase methods reach the service
 * through getIapService(), which refreshes the user id and throws if no service exists. Purchase
 * outcomes arrive asynchronously through one fixed service listener that forwards them to the
 * replaceable listener, and for the "ONESTORE" store code an install-or-update step is started
 * when the store service is reported missing or outdated.
 */
package app.iap.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.toastgb.iap.ToastGbAppInstallResult;
import com.pridalio.android.toastgb.iap.ToastGbAppInstaller;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class ToastGbIapModule implements IapModule {
    public static final String logTag = "ToastIapModule";

    /**
     * Local broadcast action the receiver registered in initialize() listens for; each time it
     * fires, the service's user id is re-read from ToastSdk.
     */
    public static final String userIdChangedAction = "com.pridalio.core.USER_ID_CHANGED";

    @NonNull
    public final String appKey;
    /**
     * Also selects store-specific branches and labels every listener callback; note that "GG" is
     * compared case-insensitively while "ONESTORE" is compared with equals, so "onestore" would
     * skip the install steps.
     */
    @NonNull
    public final String storeCode;
    @NonNull
    public final ToastGbServiceZone serviceZone;

    /**
     * Holds the application context taken in the constructor, not the caller's context, so no
     * Activity is kept through this field; it feeds the service configuration and the
     * LocalBroadcastManager.
     */
    @NonNull
    public final Context context;

    /**
     * Set to true at the end of initialize(), after setup has been started but possibly before it
     * finishes, since setup reports back asynchronously.
     */
    public boolean initialized;

    @Nullable
    public IapService iapService;

    @Nullable
    public ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;

    @Nullable
    public Activity activity;

    /**
     * Registered with the service once in initialize(); converts each IapPurchaseResult into a
     * ToastGbIapPurchaseResult in the same order, attaching a converted purchase only to a
     * successful result that carries one.
     */
    @NonNull
    public final IapService.PurchasesUpdatedListener iapPurchasesUpdatedListener =
            new IapService.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(
                        @NonNull final List<IapPurchaseResult> purchaseResults) {
                    final ArrayList<ToastGbIapPurchaseResult> resultList = new ArrayList<>();

                    // 원스토어 인증 플로우 콜백 처리용 설치 메소드 호출 여부
                    boolean shouldInstall = false;

                    // For input [success with purchase, failure], resultList becomes [(success,
                    // purchase), (failure, null)]; an empty input yields an empty list, which is
                    // still forwarded to the listener.
                    for (final IapPurchaseResult purchaseResult : purchaseResults) {
                        final ToastGbIapResult result = convertResult(purchaseResult);

                        ToastGbIapPurchase purchase = null;
                        if (purchaseResult.isSuccess() && purchaseResult.getPurchase() != null) {
                            purchase = convertPurchase(purchaseResult.getPurchase());

                            resultList.add(new ToastGbIapPurchaseResult(result, purchase));
                        } else {
                            resultList.add(new ToastGbIapPurchaseResult(result, purchase));
                        }
                        // One result with this code anywhere in the batch is enough; the install
                        // step is then started once for the whole batch, not once per result.
                        if (purchaseResult.getCode() == IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED) {
                            shouldInstall = true;
                        }
                    }

                    if (purchasesUpdatedListener != null) {
                        if (activity != null && !activity.isFinishing()) {
                            // The install step is started before the listener is notified, its
                            // outcome is only logged, and the listener receives the results either
                            // way.
                            if ("ONESTORE".equals(storeCode) && shouldInstall) {
                                ToastGbAppInstaller.updateOrInstall(activity,
                                        new ToastGbAppInstaller.c() {
                                            @Override
                                            public void a(
                                                    @NonNull
                                                    final ToastGbAppInstallResult installResult) {
                                                IapLog.i(
                                                        logTag,
                                                        "Install Result : " +
                                                                installResult.getMessage());
                                            }
                                        });
                            }
                        }

                        purchasesUpdatedListener.onPurchasesUpdated(storeCode, resultList);
                    }
                }
            };

    /**
     * Locks the module so a user id update cannot interleave with initialize() or dispose()
     * replacing the service; once the service is null the broadcast only logs.
     */
    @NonNull
    public final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            IapLog.i(logTag, "User id changed. (" + storeCode + ").");

            synchronized (ToastGbIapModule.this) {
                if (iapService != null) {
                    iapService.setUserId(ToastSdk.getUserId());
                }
            }
        }
    };

    /**
     * Only stores configuration; no service exists until initialize() is called, so every request
     * method throws before then.
     */
    public ToastGbIapModule(
            @NonNull final Context context, @NonNull final String appKey,
            @NonNull final String storeCode, @NonNull final ToastGbServiceZone serviceZone) {
        this.context = context.getApplicationContext();

        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    /**
     * Must run on the UI thread, once, before any request method; a second call without dispose()
     * in between throws IllegalStateException. Setup success or failure is only logged, so callers
     * learn of a failed setup only from later request results.
     */
    @Override
    @UiThread
    public synchronized void initialize() {
        IapLog.i(logTag, "Initialize the TOAST In-app purchase service (" + storeCode + ").");

        Validate.runningOnUiThread(
                "ToastIapModule#initialize() method should be called from the UI thread");

        if (iapService != null) {
            throw new IllegalStateException("mIapService is already created.");
        }

        // The service's purchase listener is fixed at build time, which is why a final forwarding
        // field is passed here and the caller's listener can still be swapped later.
        iapService = IapServices.newService(IapConfiguration.newBuilder(context)
                .setAppKey(appKey)
                .setStoreCode(storeCode)
                .setServiceZone(toServiceZone(serviceZone))
                .setPurchasesUpdatedListener(iapPurchasesUpdatedListener)
                .build());

        // Seeds the user id before setup, so the service has it even if no user-id broadcast ever
        // arrives.
        iapService.setUserId(ToastSdk.getUserId());

        final IntentFilter intentFilter = new IntentFilter(userIdChangedAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangedReceiver,
                intentFilter);

        iapService.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(logTag, "In-app purchase service setup process successful (" +
                            storeCode + ").");
                } else {
                    IapLog.e(logTag, "Failed to setup in-app purchase service (" + storeCode +
                            "): " + result.toJsonPrettyString());
                }
            }
        });

        initialized = true;
    }

    /**
     * Unregisters the receiver, drops the caller's listener, then disposes and nulls the service;
     * afterwards request methods throw until initialize() runs again, and the null check lets this
     * run when no service exists.
     */
    @UiThread
    @Override
    public synchronized void dispose() {
        IapLog.i(logTag, "Dispose the In-app purchase service. (" + storeCode + ").");

        Validate.runningOnUiThread(
                "ToastIapModule#dispose() method should be called from the UI thread");

        LocalBroadcastManager.getInstance(context).unregisterReceiver(userIdChangedReceiver);

        purchasesUpdatedListener = null;

        if (iapService != null) {
            iapService.dispose();
            iapService = null;
        }
    }

    @Override
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Synchronized so the flag written under the lock in initialize() is read consistently from
     * any thread.
     */
    @Override
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Can be called before or after initialize(); because the forwarding listener reads the field
     * when purchases arrive, the listener current at that moment receives them.
     */
    @Override
    public void setPurchasesUpdatedListener(
            @NonNull final ToastGbIapPurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Unless the store code is "GG", a null activity is rejected at once with an invalid-parameter
     * result delivered on the caller's thread, without touching the service. Otherwise the query
     * goes through getIapService(), which throws if initialize() has not run.
     */
    @Override
    public void requestProductDetails(
            @Nullable final Activity activity,
            @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            final ToastGbIapResult result = ToastGbIapResult.newInvalidParameter(
                    "Activity cannot be null.");

            listener.onProductDetailsResponse(storeCode, result, null, null);
            return;
        }

        getIapService().queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull final IapResult result,
                                                 @Nullable final List<IapProductDetails> productDetailsList,
                                                 @Nullable final List<IapProduct> productList) {
                final ToastGbIapResult toastIapResult = convertResult(result);

                ArrayList<ToastGbIapProduct> productDetails = null;
                ArrayList<ToastGbIapProduct> products = null;

                // On failure both lists stay null; on success both are non-null and are empty when
                // the service returned null lists.
                if (toastIapResult.isSuccess()) {
                    productDetails = new ArrayList<>();
                    products = new ArrayList<>();

                    if (productDetailsList != null) {
                        for (final IapProductDetails eachProductDetails : productDetailsList) {
                            productDetails.add(convertProductDetails(eachProductDetails));
                        }
                    }

                    if (productList != null) {
                        for (final IapProduct eachProduct : productList) {
                            products.add(convertProduct(eachProduct));
                        }
                    }
                }

                listener.onProductDetailsResponse(storeCode, toastIapResult, productDetails,
                        products);

                // Here the install step is started after the listener has been called, the reverse
                // of the purchase-update path.
                if ("ONESTORE".equals(storeCode) &&
                        toastIapResult.getCode() == IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED) {
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.c() {
                        @Override
                        public void a(
                                @NonNull
                                        final ToastGbAppInstallResult toastGbAppInstallResult) {
                            IapLog.i(logTag,
                                    "Install Result : " + toastGbAppInstallResult.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Only store code "GG" reaches the service; any other store gets a not-supported result passed
     * through UiThreadHelper.runOnUiThread rather than a direct call, and the activity is not
     * checked.
     */
    @Override
    public void requestActivatedPurchases(
            @Nullable final Activity activity,
            @NonNull final ToastGbIapPurchasesResponseListener listener) {
        if (!"GG".equalsIgnoreCase(storeCode)) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(storeCode,
                            ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            });
            return;
        }

        getIapService().queryActivatedPurchases(activity,
                new IapService.PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(@NonNull final IapResult result,
                                                    @Nullable final List<IapPurchase> purchases) {
                        final ToastGbIapResult toastIapResult = convertResult(result);

                        ArrayList<ToastGbIapPurchase> datas = null;

                        // Same shape as the other queries: a null list on failure, a non-null and
                        // possibly empty list on success.
                        if (toastIapResult.isSuccess()) {
                            datas = new ArrayList<>();

                            if (purchases != null) {
                                for (final IapPurchase purchase : purchases) {
                                    datas.add(convertPurchase(purchase));
                                }
                            }
                        }

                        listener.onPurchasesResponse(storeCode, toastIapResult, datas);
                    }
                });
    }

    /**
     * Same null-activity check, conversion and "ONESTORE" install step as requestProductDetails,
     * with the install step again started after the listener returns.
     */
    @Override
    public void requestConsumablePurchases(
            @Nullable final Activity activity,
            @NonNull final ToastGbIapPurchasesResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            final ToastGbIapResult result = ToastGbIapResult.newInvalidParameter(
                    "Activity cannot be null.");

            listener.onPurchasesResponse(storeCode, result, null);
            return;
        }

        getIapService().queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(@NonNull final IapResult result,
                                            @Nullable final List<IapPurchase> purchases) {
                final ToastGbIapResult toastIapResult = convertResult(result);

                ArrayList<ToastGbIapPurchase> datas = null;

                if (toastIapResult.isSuccess()) {
                    datas = new ArrayList<>();

                    if (purchases != null) {
                        for (final IapPurchase purchase : purchases) {
                            datas.add(convertPurchase(purchase));
                        }
                    }
                }

                listener.onPurchasesResponse(storeCode, toastIapResult, datas);

                if ("ONESTORE".equals(storeCode) &&
                        toastIapResult.getCode() == IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED) {
                    ToastGbAppInstaller.updateOrInstall(activity, new ToastGbAppInstaller.c() {
                        @Override
                        public void a(
                                @NonNull
                                        final ToastGbAppInstallResult toastGbAppInstallResult) {
                            IapLog.i(logTag,
                                    "Install Result : " + toastGbAppInstallResult.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns nothing itself; the outcome arrives later through iapPurchasesUpdatedListener, and
     * the activity is stored first because that listener uses it for the install step.
     */
    @Override
    public void launchPurchaseFlow(
            @NonNull final Activity activity,
            @NonNull final ToastGbIapPurchaseFlowParams flowParams) {
        this.activity = activity;

        // The gamebase payload travels as an extra under "gamebasePayload", the same key
        // convertPurchase reads back, so the two strings must stay equal.
        final IapPurchaseFlowParams.Builder iapFlowParams = IapPurchaseFlowParams.newBuilder()
                .setProductId(flowParams.getProductId())
                .putExtra("gamebasePayload",
                        flowParams.getGamebasePayload())
                .setDeveloperPayload(flowParams.getDeveloperPayload());

        getIapService().launchPurchaseFlow(activity, iapFlowParams.build());
    }

    // private & utility

    @NonNull
    private synchronized IapService getIapService() {
        // All service calls go through here, so the user id is refreshed from ToastSdk before each
        // query or purchase, in addition to the broadcast updates. Holding the instance lock keeps
        // the null check and the update on the same service reference.
        if (iapService == null) {
            throw new IllegalStateException("The service is not valid. " +
                    "You must activate the service by calling ToastIapModule.initialize().");
        }
        iapService.setUserId(ToastSdk.getUserId());
        return iapService;
    }

    /**
     * Field-by-field copy; the gamebase payload comes from the purchase's extras rather than from
     * a dedicated getter.
     */
    @NonNull
    public static ToastGbIapPurchase convertPurchase(
            @NonNull final IapPurchase purchase) {
        return ToastGbIapPurchase.newBuilder()
                .setStoreCode(purchase.getStoreCode())
                .setProductSequence(purchase.getProductSeq())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setLinkedPaymentId(purchase.getLinkedPaymentId())
                .setPurchaseType(purchase.getPurchaseType())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getAccessToken())
                .setExpiryTime(purchase.getExpiryTime())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setGamebasePayload(purchase.getExtra(
                        "gamebasePayload"))
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();
    }

    /**
     * Copies only the catalogue fields; the product title fills the product name, and no price
     * fields are set.
     */
    @NonNull
    public static ToastGbIapProduct convertProduct(
            @NonNull final IapProduct src) {
        return new ToastGbIapProduct.Builder()
                .setProductId(src.getProductId())
                .setProductSeq(src.getProductSequence())
                .setProductType(src.getProductType())
                .setProductName(src.getProductTitle())
                .setProductDescription(src.getProductDescription())
                .setActive(src.isActivated())
                .build();
    }

    /**
     * Copies the same fields as convertProduct plus pricing and period data; the title and
     * description are each written twice, as the plain and the localized values.
     */
    @NonNull
    public static ToastGbIapProduct convertProductDetails(
            @NonNull final IapProductDetails src) {
        return new ToastGbIapProduct.Builder()
                .setProductId(src.getProductId())
                .setProductSeq(src.getProductSequence())
                .setProductType(src.getProductType())
                .setProductName(src.getProductTitle())
                .setProductDescription(src.getProductDescription())
                .setActive(src.isActivated())
                .setPrice(src.getPrice())
                .setPriceAmountMicros(src.getPriceAmountMicros())
                .setCurrency(src.getPriceCurrencyCode())
                .setLocalizedPrice(src.getLocalizedPrice())
                .setLocalizedTitle(src.getProductTitle())
                .setLocalizedDescription(src.getProductDescription())
                .setSubscriptionPeriod(src.getSubscriptionPeriod())
                .setFreeTrialPeriod(src.getFreeTrialPeriod())
                .build();
    }

    // Maps the zone by its declaration order: first is alpha, second is beta, the rest real.
    @NonNull
    public static ServiceZone toServiceZone(
            @NonNull final ToastGbServiceZone zone) {
        // The mapping depends on the enum's declaration order, so reordering or inserting
        // ToastGbServiceZone constants changes which zone each value selects.
        switch (zone.ordinal()) {
            case 0:
                return ServiceZone.ALPHA;
            case 1:
                return ServiceZone.BETA;
            default:
                return ServiceZone.REAL;
        }
    }

    /**
     * Keeps code, message and cause unchanged, so code comparisons such as
     * ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED work on the converted result.
     */
    @NonNull
    public static ToastGbIapResult convertResult(@NonNull final IapResult src) {
        return new ToastGbIapResult(src.getCode(), src.getMessage(), src.getCause());
    }

    /**
     * Ignores its argument; the service's user id comes from ToastSdk in initialize(),
     * getIapService() and the user-id broadcast instead.
     */
    @Override
    public void setUserId(@Nullable String userId) {
        // do nothing
    }

    /**
     * Ignores its argument; nothing in this class reads a debug setting.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        // do nothing
    }

}
