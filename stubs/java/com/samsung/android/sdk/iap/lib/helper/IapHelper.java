// Stand-in for the Galaxy store's IAP library (billing stand-in; no store behind it). Its items come
// from the catalog file: system property "catalog", else stubs/catalog.json under the working
// directory; only "inStore" items exist. CONSUMABLE items have type "item" and are consumable, the
// auto-renewable ones have type "subscription". It answers unpaid: startPayment reports the payment
// cancelled with no purchase unless a test called approveNextPayment() first. A paid item stays
// owned until consumed. OPERATION_MODE_TEST_FAILURE makes every request fail. Every listener is
// called synchronously, on the calling thread, before the request method returns.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IapHelper {

    private static final ErrorVo SUCCESS = new ErrorVo(HelperDefine.IAP_ERROR_NONE, "Success.");

    private static IapHelper instance;
    private static boolean paymentApproved;
    private static int purchaseCount;
    private static final List<PurchaseVo> owned = new ArrayList<>();

    private volatile HelperDefine.OperationMode operationMode =
            HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /**
     * The context is ignored in this stub, while the library uses it to reach the store app.
     */
    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test control: the next startPayment of a store item is paid. */
    public static synchronized void approveNextPayment() {
        paymentApproved = true;
    }

    /** Test control: a clean store (nothing owned, no approval, a new instance in production mode). */
    public static synchronized void reset() {
        instance = null;
        paymentApproved = false;
        owned.clear();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    /** The stand-in shows no dialogs. */
    public void setShowErrorDialog(boolean show) {
    }

    /** Owned purchases of a type: "item", "subscription" or the catalog type the caller passes. */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        // Any type other than "CONSUMABLE" or "item" is read as "subscription". So "all", which
        // the library accepts for every owned item, returns only subscriptions here.
        String type = itemType(productType);
        ArrayList<OwnedProductVo> items = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (PurchaseVo purchase : owned) {
                if (purchase.getType().equals(type)) {
                    items.add(purchase);
                }
            }
        }
        ErrorVo status = status();
        listener.onGetOwnedProducts(status, status == SUCCESS ? items : null);
        return true;
    }

    /** Store items among the comma-separated ids; an empty string asks for every item. */
    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ErrorVo status = status();
        ArrayList<ProductVo> items = null;
        if (status == SUCCESS) {
            items = new ArrayList<>();
            for (Map<String, Object> item : catalog(productIds)) {
                items.add(new ProductVo(item));
            }
        }
        listener.onGetProducts(status, items);
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                                OnPaymentListener listener) {
        // showSuccessDialog is ignored in this stub, while the library shows a success dialog
        // after a paid purchase when it is true.
        ErrorVo status = status();
        PurchaseVo purchase = null;
        if (status == SUCCESS) {
            List<Map<String, Object>> items = catalog(itemId);
            if (items.isEmpty()) {
                status = new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Item not found: " + itemId);
            } else if (!takeApproval()) {
                status = new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled.");
            } else {
                purchase = buy(items.get(0), passThroughParam);
            }
        }
        listener.onPayment(status, purchase);
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ErrorVo status = status();
        ArrayList<ConsumeVo> results = null;
        if (status == SUCCESS) {
            results = new ArrayList<>();
            for (String purchaseId : purchaseIds.split(",")) {
                results.add(consume(purchaseId));
            }
        }
        listener.onConsumePurchasedItems(status, results);
        return true;
    }

    /** Drops this instance; what the store holds (owned items) stays. */
    public void dispose() {
        synchronized (IapHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private ErrorVo status() {
        return operationMode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE
                ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Request failed (OPERATION_MODE_TEST_FAILURE).")
                : SUCCESS;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = paymentApproved;
        paymentApproved = false;
        return approved;
    }

    private static synchronized PurchaseVo buy(Map<String, Object> values, String passThroughParam) {
        int number = ++purchaseCount;
        values.put("mPaymentId", "payment-" + number);
        values.put("mPurchaseId", "purchase-" + number);
        values.put("mOrderId", "order-" + number);
        values.put("mPurchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        values.put("mPassThroughParam", passThroughParam);
        PurchaseVo purchase = new PurchaseVo(values);
        owned.add(purchase);
        return purchase;
    }

    private static synchronized ConsumeVo consume(String purchaseId) {
        return owned.removeIf(purchase -> purchase.getPurchaseId().equals(purchaseId))
                ? new ConsumeVo(0, "Consumed.")
                : new ConsumeVo(1, "Purchase not owned: " + purchaseId);
    }

    private static String itemType(String type) {
        return type.equals("CONSUMABLE") || type.equals("item") ? "item" : "subscription";
    }

    /** The store items among the comma-separated ids (all for ""), each a new map of its values. */
    private static List<Map<String, Object>> catalog(String productIds) {
        List<String> ids = Arrays.asList(productIds.split(","));
        List<Map<String, Object>> items = new ArrayList<>();
        try {
            String path = System.getProperty("catalog", "stubs/catalog.json");
            JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(path)),
                    StandardCharsets.UTF_8)).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String id = product.getString("productId");
                if (!product.getBoolean("inStore") || !(productIds.isEmpty() || ids.contains(id))) {
                    continue;
                }
                String type = itemType(product.getString("productType"));
                double price = product.getDouble("price");
                String currencyCode = product.getString("currency");
                String unit = Currency.getInstance(currencyCode).getSymbol(Locale.US);
                Map<String, Object> values = new HashMap<>();
                values.put("mItemId", id);
                values.put("mItemName", product.getString("title"));
                values.put("mItemDesc", product.getString("description"));
                values.put("mItemPrice", price);
                values.put("mItemPriceString", unit + String.format(Locale.US, "%.2f", price));
                values.put("mCurrencyUnit", unit);
                values.put("mCurrencyCode", currencyCode);
                values.put("mType", type);
                values.put("mConsumable", type.equals("item"));
                items.add(values);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the catalog", e);
        }
        return items;
    }
}
