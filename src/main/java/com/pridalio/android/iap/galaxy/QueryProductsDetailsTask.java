/*
 * Splits the registered products into those with usable store details and those that are invalid.
 * query loads the product list from the client and asks the Galaxy store for details once per
 * consumable type, sending every product id each time. The answers are merged into a map keyed by
 * product id. A product is turned into IapProductDetails only if it has details, a consumable type
 * and is activated; every other product goes to the invalid list. Both lists are logged as JSON
 * under QUERY_PRODUCTS and returned in a ProductsDetailsResult, and a failed product or detail
 * query is logged and rethrown, ending the whole query.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask extends IapTask {
    private static final String TAG = "QueryProductsDetailsTask";

    @NonNull private final GalaxyPurchaseClient store;
    @Nullable private final String userId;

    @NonNull
    @WorkerThread
    @Override
    public Object call() throws IapException {
        return query();
    }

    QueryProductsDetailsTask(@NonNull GalaxyPurchaseClient store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    // Query details of the registered products; invalid products are returned separately.
    @NonNull
    @WorkerThread
    public ProductsDetailsResult query() throws IapException {
        IapLog.d(TAG, "Execute the products details query task."
                + "\nuserId: " + userId);

        // A failure here ends the query before any store detail request is made.
        final List<IapProduct> products = getProducts();

        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();

        final Map<String, GalaxyProduct>
                productsDetailsMap = new HashMap<>();

        for (String productType : GalaxyPurchaseClient.getConsumableTypes()) {

            // The id list is built from all products on each pass, so every type query asks about
            // every registered id, whatever that product's own type is.
            final List<String> productIdList = new ArrayList<>();
            for (IapProduct product : products) {
                productIdList.add(product.getProductId());
            }

            // Query product details for the product type.
            final List<GalaxyProduct>
                    productsDetails = queryProductDetails(productType, productIdList);

            // If two types return details for the same id, the entry from the type that comes
            // later in getConsumableTypes() wins.
            for (GalaxyProduct productDetails : productsDetails) {
                productsDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }
        // Products are classified in the order of the product list. For example, product A has
        // details but is not activated, so it goes to the invalid list; product B is activated,
        // consumable and has details, so it goes to productDetailsList.
        for (IapProduct product : products) {
            final GalaxyProduct
                    productDetails = productsDetailsMap.get(product.getProductId());

            if (productDetails == null
                    || !GalaxyPurchaseClient.isConsumableType(product.getProductType())
                    || !product.isActivated()) {
                // Products without store details, with an unsupported product type
                // or not activated are invalid.
                invalidProductList.add(product);
            } else {
                // Products with details from the store.
                productDetailsList.add(GalaxyPurchaseClient.toProductDetails(product, productDetails));
            }
        }

        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        // The count in the message covers only valid products; invalid ones appear only in the
        // metadata.
        reportSuccess("Products details query was successful("
                + productDetailsList.size() + " products).", productDetailsList, invalidProductList);

        // Both lists are non-null here, even though ProductsDetailsResult accepts null.
        return new ProductsDetailsResult(productDetailsList, invalidProductList);
    }

    @NonNull
    private List<GalaxyProduct> queryProductDetails(
            @NonNull String productType, @NonNull List<String> productIdList) throws IapException {
        try {
            return store.queryGalaxyProducts(productType, productIdList);

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            reportError(exception);
            throw exception;
        }
    }

    @NonNull
    private List<IapProduct> getProducts() throws IapException {
        try {
            return store.getProducts(false, true);

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);
            reportError(exception);
            throw exception;
        }
    }

    /**
     * The details are passed to toMap, which takes an IapProduct, so only productId, productSeq
     * and productType are logged for each entry, in both lists.
     */
    private void reportSuccess(@NonNull String message,
                               @NonNull List<IapProductDetails> productDetailsList,
                               @NonNull List<IapProduct> invalidProductList) {
        final List<Map<String, String>> productDetailsMapList = new ArrayList<>();

        for (IapProductDetails currentProductDetails : productDetailsList) {
            productDetailsMapList.add(toMap(currentProductDetails));
        }

        final List<Map<String, String>> invalidProductMapList = new ArrayList<>();

        for (IapProduct currentInvalidProduct : invalidProductList) {
            invalidProductMapList.add(toMap(currentInvalidProduct));
        }

        final Map<String, Object> metadata = new HashMap<>();
        // If a conversion fails, the stack trace is printed and the log goes out with whatever
        // entries were already added; products may be present while invalidProducts is missing.
        try {
            // List of maps -> JSON -> String
            metadata.put("products", new Json(productDetailsMapList).toString());
            metadata.put("invalidProducts", new Json(invalidProductMapList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IapLogger.logDebugWithExtra(
                store,
                "QUERY_PRODUCTS",
                message,
                userId,
                metadata);
    }

    private void reportError(@NonNull IapException exception) {
        String exceptionMessage = exception.getMessage();
        // A null message is replaced with an empty string before logging.
        if (exceptionMessage == null) {
            exceptionMessage = "";
        }

        IapLogger.logError(store, "QUERY_PRODUCTS",
                exceptionMessage, userId, exception.getResult());
    }

    private Map<String, String> toMap(@NonNull IapProduct product) {
        final Map<String, String> map = new HashMap<>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());

        return map;
    }

    /**
     * Holder for the two lists returned by query; the getters return the stored references
     * unchanged.
     */
    static class ProductsDetailsResult {
        @Nullable private final List<IapProductDetails> productDetailsList;
        @Nullable private final List<IapProduct> invalidProductList;

        ProductsDetailsResult(
                @Nullable List<IapProductDetails> productDetailsList,
                @Nullable List<IapProduct> invalidProductList) {
            this.productDetailsList = productDetailsList;
            this.invalidProductList = invalidProductList;
        }

        @Nullable
        public List<IapProductDetails> getProductDetailsList() {
            return productDetailsList;
        }

        @Nullable
        public List<IapProduct> getInvalidProductList() {
            return invalidProductList;
        }
    }
}
