/*
 * Wraps the Samsung IAP SDK's IapHelper for one Context. The constructor reads application
 * meta-data from the package manager to pick the operation mode and whether error and success
 * dialogs are shown. getOwnedPurchases, getProductsDetails and consumePurchase turn the SDK's
 * listener callbacks into blocking calls: each parks the caller on a method-local lock for up to
 * 30 seconds, then returns collected results or throws GalaxyStoreException. startPayment stays
 * asynchronous and reports through the PaymentCallback given to the constructor. dispose releases
 * the IapHelper on the UI thread.
 */
package com.pridalio.android.iap.galaxy.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClientHelper {

    private static final String LOG_TAG = "PurchaseClientHelper";

    /**
     * Meta-data keys looked up in the application's ApplicationInfo.metaData. A missing key falls
     * back to false for the dialog flags and to no change for the operation mode.
     */
    private static final String OPERATION_MODE_KEY = "com.pridalio.sdk.iap.galaxy.operation_mode";
    private static final String ERROR_DIALOG_KEY = "com.pridalio.sdk.iap.galaxy.error_dialog_enabled";
    private static final String PURCHASE_SUCCESS_DIALOG_KEY = "com.pridalio.sdk.iap.galaxy.purchase_success_dialog_enabled";
    /**
     * Compared with exact, case-sensitive equals. Any other string leaves IapHelper's operation
     * mode as it was.
     */
    private static final String OPERATION_MODE_TEST_VALUE = "OPERATION_MODE_TEST";
    private static final String OPERATION_MODE_TEST_FAILURE_VALUE = "OPERATION_MODE_TEST_FAILURE";

    /**
     * A single wait bound shared by all three blocking methods. Timeouts are reported as code
     * -1011.
     */
    private final long timeoutMillis = 30_000;

    /**
     * Called once per startPayment request. Either the SDK listener calls it, or startPayment
     * calls it directly when the request is not accepted. purchase is null in that second case and
     * whenever the SDK delivers no PurchaseVo.
     */
    public interface PaymentCallback {

        /**
         * Receives the result of {@link PurchaseClientHelper#startPayment}.
         */
        void onPaymentResult(@NonNull GalaxyStoreResult result, @Nullable GalaxyPurchase purchase);

    }

    @NonNull
    private final Context context;

    @NonNull
    private final PaymentCallback callback;

    @NonNull
    private final IapHelper iapHelper;

    /**
     * Read once in the constructor and passed to every startPayment call. It stays false if
     * IapHelper.getInstance returned null, because the whole configuration block is skipped then.
     */
    private boolean showSuccessDialog;

    /**
     * Obtains the IapHelper first and then configures it. The operation mode and error-dialog flag
     * are pushed into the helper, while the success-dialog flag is kept locally because the SDK
     * takes it per payment call.
     */
    public PurchaseClientHelper(@NonNull final Context context, @NonNull final PaymentCallback callback) {
        this.context = context;
        this.callback = callback;
        iapHelper = IapHelper.getInstance(this.context);
        if (iapHelper != null) {
            String operationMode = getOperationMode(this.context);
            if (!TextUtil.isEmpty(operationMode)) {
                if (operationMode.equals(OPERATION_MODE_TEST_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
                } else if (operationMode.equals(OPERATION_MODE_TEST_FAILURE_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE);
                }
            }
            // Meta-data is looked up once per helper (three lookups in total). Changes to the
            // manifest values only apply to helpers constructed afterwards.
            iapHelper.setShowErrorDialog(isErrorDialogEnabled(this.context));
            showSuccessDialog = isSuccessDialogEnabled(this.context);
        }
    }

    /**
     * Returns false when the package lookup fails, when there is no meta-data bundle, or when the
     * key is absent. Only a present key reaches getBoolean.
     */
    private boolean isErrorDialogEnabled(@NonNull Context context) {

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (ai.metaData == null) {
            return false;
        } else if (ai.metaData.get(ERROR_DIALOG_KEY) == null) {
            return false;
        } else {
            return ai.metaData.getBoolean(ERROR_DIALOG_KEY);
        }
    }

    /**
     * Mirrors isErrorDialogEnabled for the purchase-success key, with the same three false
     * fallbacks.
     */
    private boolean isSuccessDialogEnabled(@NonNull Context context) {

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (ai.metaData == null) {
            return false;
        } else if (ai.metaData.get(PURCHASE_SUCCESS_DIALOG_KEY) == null) {
            return false;
        } else {
            return ai.metaData.getBoolean(PURCHASE_SUCCESS_DIALOG_KEY);
        }
    }

    /**
     * Returns the raw string only when the meta-data value is a String. For example, a key stored
     * as an integer yields null, so the constructor leaves the mode untouched.
     */
    @Nullable
    private String getOperationMode(@NonNull Context context) {

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (ai.metaData == null) {
            return null;
        }

        Object value = ai.metaData.get(OPERATION_MODE_KEY);
        return (value instanceof String) ? String.valueOf(value) : null;
    }

    /**
     * Blocks until the owned-list listener fires or 30 seconds pass. itemType is handed to the SDK
     * unchanged. Each OwnedProductVo becomes a GalaxyPurchase without orderId, URLs, reserved
     * fields or signature.
     */
    public List<GalaxyPurchase> getOwnedPurchases(@NonNull String itemType) throws GalaxyStoreException {

        // The listener is an anonymous class, which can only capture effectively final locals.
        // One-element arrays let it hand back the result and the completion flag, and the lock
        // object pairs it with the waiting caller.
        final Object lock = new Object();
        final List<GalaxyPurchase> purchases = new ArrayList<>();
        final GalaxyStoreResult[] result = new GalaxyStoreResult[1];
        final boolean[] complete = {false};

        final boolean success = iapHelper.getOwnedList(itemType, new OnGetOwnedListListener() {

            @Override
            public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> items) {
                // The result is always set. When errorVo is null it becomes code -9999, and
                // whether that counts as failure is decided by GalaxyStoreResult.isFailure.
                synchronized (lock) {
                    if (errorVo != null) {
                        result[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                    } else {
                        result[0] = new GalaxyStoreResult(-9999, "Result is null.");
                    }

                    // Items are collected even when the result is a failure. In that case the list
                    // is discarded by the throw further down.
                    if (items != null) {
                        for (OwnedProductVo item : items) {
                            GalaxyPurchase purchase = new GalaxyPurchase.Builder()
                                    .setProductId(item.getItemId())
                                    .setProductName(item.getItemName())
                                    .setPrice(item.getItemPrice())
                                    .setPriceString(item.getItemPriceString())
                                    .setCurrencyCode(item.getCurrencyCode())
                                    .setCurrencyUnit(item.getCurrencyUnit())
                                    .setItemDesc(item.getItemDesc())
                                    .setType(item.getType())
                                    .setConsumable(item.getIsConsumable())
                                    .setPaymentId(item.getPaymentId())
                                    .setPurchaseId(item.getPurchaseId())
                                    .setPurchaseDate(item.getPurchaseDate())
                                    .setPassThroughParam(item.getPassThroughParam())
                                    .setReceipt(item.getJsonString())
                                    .build();
                            purchases.add(purchase);
                        }
                    }

                    complete[0] = true;
                    lock.notifyAll();
                }
            }
        });
        // When the SDK does not accept the request, no callback is expected, so the method throws
        // right away instead of waiting out the timeout.
        if (!success) {
            throw new GalaxyStoreException(new GalaxyStoreResult(-9999, "getOwnedList request failed"));
        }

        synchronized (lock) {
            try {
                // The flag is checked under the same lock the listener holds. A callback that
                // already ran is therefore seen here and the wait is skipped, and one that has not
                // yet run cannot slip in between the check and the wait.
                if (!complete[0]) {
                    lock.wait(timeoutMillis);
                }
                // Still incomplete after the single wait means the timeout elapsed, which gives
                // code -1011 with the item type in the message.
                if (!complete[0]) {
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, itemType + " Query failure: Timed out after"));
                }
                if (result[0] != null && result[0].isFailure()) {
                    throw new GalaxyStoreException(result[0]);
                }
            } catch (InterruptedException e) {
                String detailMessage = (e.getMessage() == null) ? "" : e.getMessage();
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, detailMessage));
            }
        }

        return purchases;
    }

    /**
     * Returns without waiting. The outcome arrives through PaymentCallback, and the
     * showSuccessDialog flag read at construction is passed along with the product ID and
     * pass-through parameter.
     */
    public void startPayment(@NonNull final GalaxyPurchaseRequest request) {
        boolean success = iapHelper.startPayment(request.getProductId(), request.getPassThroughParam(), showSuccessDialog, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVo, PurchaseVo item) {

                GalaxyStoreResult result;
                if (errorVo != null) {
                    result = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                } else {
                    result = new GalaxyStoreResult(-9999, "Result is null.");
                }

                GalaxyPurchase purchase = null;
                if (item != null) {
                     // Unlike getOwnedPurchases, this copies every optional field, including
                     // orderId, the URLs, udpSignature and the reserved values.
                     purchase = new GalaxyPurchase.Builder()
                            .setProductId(item.getItemId())
                            .setProductName(item.getItemName())
                            .setPrice(item.getItemPrice())
                            .setPriceString(item.getItemPriceString())
                            .setCurrencyUnit(item.getCurrencyUnit())
                            .setCurrencyCode(item.getCurrencyCode())
                            .setItemDesc(item.getItemDesc())
                            .setType(item.getType())
                            .setConsumable(item.getIsConsumable())
                            .setPaymentId(item.getPaymentId())
                            .setPurchaseId(item.getPurchaseId())
                            .setOrderId(item.getOrderId())
                            .setPurchaseDate(item.getPurchaseDate())
                            .setPassThroughParam(item.getPassThroughParam())
                            .setItemImageUrl(item.getItemImageUrl())
                            .setItemDownloadUrl(item.getItemDownloadUrl())
                            .setVerifyUrl(item.getVerifyUrl())
                            .setUdpSignature(item.getUdpSignature())
                            .setReserved1(item.getReserved1())
                            .setReserved2(item.getReserved2())
                            .setReceipt(item.getJsonString())
                            .build();
                }

                callback.onPaymentResult(result, purchase);
            }
        });

        // On a rejected request, the callback runs synchronously before startPayment returns, with
        // code -9999 and a null purchase.
        if(!success) {
            GalaxyStoreResult result = new GalaxyStoreResult(-9999, "startPayment request failed");
            callback.onPaymentResult(result, null);
        }
    }

    /**
     * Copies ProductVo catalogue data into a GalaxyProduct. There are no payment or purchase
     * fields here.
     */
    private GalaxyProduct toProduct(@NonNull ProductVo item) {

        return new GalaxyProduct.Builder()
                .setProductId(item.getItemId())
                .setProductName(item.getItemName())
                .setPrice(item.getItemPrice())
                .setPriceString(item.getItemPriceString())
                .setCurrencyUnit(item.getCurrencyUnit())
                .setCurrencyCode(item.getCurrencyCode())
                .setItemDesc(item.getItemDesc())
                .setType(item.getType())
                .setConsumable(item.getIsConsumable())
                .setShowStartDate(item.getShowStartDate())
                .setShowEndDate(item.getShowEndDate())
                .setItemImageUrl(item.getItemImageUrl())
                .setItemDownloadUrl(item.getItemDownloadUrl())
                .setReserved1(item.getReserved1())
                .setReserved2(item.getReserved2())
                .build();
    }

    /**
     * Maps a product type to the SDK's item type string. "AUTO_RENEWABLE" and
     * "CONSUMABLE_AUTO_RENEWABLE" give "subscription". "CONSUMABLE" or any unrecognised value,
     * such as "NON_CONSUMABLE", gives "item".
     */
    @NonNull
    private String toItemType(@NonNull String productType) {

        String itemType;
        switch (productType) {
            case "CONSUMABLE_AUTO_RENEWABLE":
            case "AUTO_RENEWABLE":
                itemType = "subscription";
                break;
            case "CONSUMABLE":
            default:
                itemType = "item";
                break;
        }

        return itemType;
    }

    /**
     * Details for all products are available in the {@link GalaxyProduct} class.
     */
    @NonNull
    @WorkerThread
    public List<GalaxyProduct> getProductsDetails(@NonNull String productType, @NonNull List<String> skuList) throws GalaxyStoreException {

        final Object lock = new Object();
        final List<GalaxyProduct> products = new ArrayList<>();
        final GalaxyStoreResult[] result = new GalaxyStoreResult[1];
        final boolean[] complete = {false};

        // Joins the SKUs with commas and trims the trailing one. For example, ["a","b"] becomes
        // "a,b," and then "a,b". An empty list gives "".
        String productIds;
        {
            StringBuilder productBuilder = new StringBuilder();
            for (String productId : skuList) {
                productBuilder.append(productId);
                productBuilder.append(",");
            }
            if (productBuilder.length() > 0) {
                productBuilder.setLength(productBuilder.length() - 1);
            }
            productIds = productBuilder.toString();
        }

        // The mapped type filters the response. Only ProductVo entries whose getType equals it,
        // for example "item" when productType is "CONSUMABLE", are returned.
        final String itemType = toItemType(productType);

        // The boolean this call returns is not read. Waiting ends only through the listener or the
        // 30-second timeout.
        iapHelper.getProductsDetails(productIds, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> itemArray) {
                synchronized (lock) {
                    if (errorVo != null) {
                        result[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                    } else {
                        result[0] = new GalaxyStoreResult(-9999, "Result is null.");
                    }

                    if (itemArray != null && !itemArray.isEmpty()) {
                        for (ProductVo item : itemArray) {
                            String type = item.getType();
                            if (itemType.equals(type)) {
                                products.add(toProduct(item));
                            }
                        }
                    }

                    complete[0] = true;
                    // A single notify is enough because the lock is local to this call and only
                    // the calling thread ever waits on it.
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            try {
                if (!complete[0]) {
                    lock.wait(timeoutMillis);
                }
                if (!complete[0]) {
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, productType + " Query failure: Timed out after"));
                }
                if (result[0] != null && result[0].isFailure()) {
                    throw new GalaxyStoreException(result[0]);
                }
            } catch (InterruptedException e) {
                String detailMessage = (e.getMessage() == null) ? "" : e.getMessage();
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, detailMessage));
            }
        }

        return products;
    }

    /**
     * Consumes one purchase by its purchaseId, blocking with the same lock, flag and timeout
     * pattern as getOwnedPurchases.
     */
    @WorkerThread
    public void consumePurchase(@NonNull GalaxyPurchase purchase) throws GalaxyStoreException {

        log("Consume purchase.");

        // Rejects calls from the UI thread, since the wait below can block for up to 30 seconds.
        Validate.runningNotOnUiThread();

        final Object lock = new Object();
        final GalaxyStoreResult[] result = new GalaxyStoreResult[1];
        final boolean[] complete = {false};

        final boolean success = iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> items) {
                synchronized (lock) {
                    if (errorVo != null) {
                        result[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                    } else {
                        result[0] = new GalaxyStoreResult(-9999, "Result is null.");
                    }

                    // Only the first ConsumeVo is inspected, because a single purchaseId was sent.
                    if (items != null && !items.isEmpty()) {
                        ConsumeVo item = items.get(0);
                        // Status codes 0 and 4 are not treated as errors.
                        if (item.getStatusCode() != 0 && item.getStatusCode() != 4) {
                            // Overrides the SDK result with code -9999 and the status joined as
                            // code:text. For example, status 1 with text "fail" gives "1:fail".
                            result[0] = new GalaxyStoreResult(-9999, item.getStatusCode() + ":" + item.getStatusString());
                        }
                    }

                    complete[0] = true;
                    lock.notifyAll();
                }
            }
        });
        if (!success) {
            throw new GalaxyStoreException(new GalaxyStoreResult(-9999, "consumePurchasedItems request failed"));
        }

        synchronized (lock) {
            try {
                if (!complete[0]) {
                    lock.wait(timeoutMillis);
                }
                if (!complete[0]) {
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, "consume purchase failure: Timed out after"));
                }
                if (result[0] != null && result[0].isFailure()) {
                    throw new GalaxyStoreException(result[0]);
                }
            } catch (InterruptedException e) {
                String detailMessage = (e.getMessage() == null) ? "" : e.getMessage();
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, detailMessage));
            }
        }
    }

    /**
     * Releases the IapHelper and must run on the UI thread, which Validate enforces.
     */
    @UiThread
    public void dispose() {
        log("Disposing the purchase client.");

        Validate.runningOnUiThread();

        iapHelper.dispose();
    }

    /**
     * The body is empty, so the messages passed from consumePurchase and dispose are discarded.
     */
    private static void log(@NonNull String message) {
    }
}
