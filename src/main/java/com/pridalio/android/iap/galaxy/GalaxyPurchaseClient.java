/*
 * Wraps two backends for Galaxy Store in-app purchases. A MobillClient holds the product
 * catalogue, reserves purchases, verifies receipts and changes purchase status. A
 * PurchaseClientHelper queries Galaxy products and owned purchases, and it starts and consumes
 * payments. Catalogue products are kept in a cache that getProducts refreshes under a lock, and
 * getProduct reads through it. startPurchase needs a payment sequence from reservePurchase, and
 * each backend's exceptions are turned into IapException before they leave this class.
 */
package com.pridalio.android.iap.galaxy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapProductFactory;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFactory;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchaseRequest;
import com.pridalio.android.iap.galaxy.client.PurchaseClientHelper;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.util.GalaxyExceptions;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class GalaxyPurchaseClient {

    /**
     * Product types treated as consumable; isConsumableType compares against these ignoring case.
     */
    private static final String[] CONSUMABLE_TYPES = { "CONSUMABLE" };

    /**
     * One currency unit is a million micros, so 1.5 becomes 1500000 in toMicros.
     */
    private static final long MICROS_PER_UNIT = 1000000;

    @NonNull
    private final Context applicationContext;

    /**
     * Catalogue from the MobillClient converted to IapProduct. It is also the lock for refreshing,
     * and an empty cache is refilled on the next read even when a cached read is asked for.
     */
    @NonNull
    private final List<IapProduct> productCache = new CopyOnWriteArrayList<>();

    @NonNull
    private final MobillClient mobillClient;

    @NonNull
    private final PurchaseClientHelper galaxyClient;

    /**
     * Same key as the one given to the MobillClient; it goes into the purchase payload built in
     * startPurchase.
     */
    @NonNull
    private final String appKey;

    GalaxyPurchaseClient(@NonNull Context context, @NonNull String appKey,
                         @NonNull ServiceZone serviceZone,
                         @NonNull PurchaseClientHelper.PaymentCallback listener) {
        // Only the application context is kept, so an Activity passed in is not retained by this
        // client.
        this.applicationContext = context.getApplicationContext();

        mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GALAXY")
                .setServiceZone(serviceZone)
                .build();
        this.appKey = appKey;

        // The acceleration domain is switched on for every resolved country except KR and JP,
        // compared ignoring case; an unknown region resolves to ZZ and so gets it too.
        String countryCode = getCountryCode();
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // The listener is handed to the helper, which reports Galaxy payment results to it; this
        // class does not keep it.
        galaxyClient = new PurchaseClientHelper(context, listener);
    }

    @UiThread
    void initialize(@NonNull IapService.SetupFinishedListener listener) {
        // Must run on the UI thread; the listener is then called with OK before this method
        // returns, since no backend is contacted here.
        Validate.runningOnUiThread();

        listener.onSetupFinished(new IapResult(IapResult.OK, "initialize succeed."));
    }

    void dispose() {
        // Releases only the Galaxy helper; the MobillClient and the product cache are left as they
        // are.
        galaxyClient.dispose();
    }

    /**
     * With cached=false the MobillClient is always queried; with cached=true it is queried only
     * when the cache is empty. The cache is cleared only after a successful query, so a
     * MobillException leaves the previous entries in place.
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(boolean cached, boolean activatedOnly) throws IapException {
        // The lock keeps two threads from refreshing and clearing the cache at the same time, and
        // the copy taken under it keeps a reader from seeing a cache that is being refilled.
        List<IapProduct> cachedProducts;
        synchronized (productCache) {
            if (!cached || productCache.isEmpty()) {
                try {
                    List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(false);
                    productCache.clear();
                    for (MobillProductDetails productDetails : productDetailsList) {
                        productCache.add(IapProductFactory.newProduct(productDetails));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
            cachedProducts = new ArrayList<>(productCache);
        }

        List<IapProduct> products = new ArrayList<>();
        for (IapProduct product : cachedProducts) {
            // Filtering works on the copy, so the cache keeps inactive products for later calls
            // with activatedOnly=false. Example: of three cached products with one inactive,
            // activatedOnly=true returns two.
            if (activatedOnly && !product.isActivated()) {
                continue;
            }

            products.add(product);
        }

        return products;
    }

    /**
     * Convenience form that always prefers the cache.
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(boolean activatedOnly) throws IapException {
        return getProducts(true, activatedOnly);
    }

    /**
     * Looks up the cached catalogue, matching ids ignoring case, so Gem_100 finds gem_100. A
     * product that exists but is inactive counts as not registered when activatedOnly is true.
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean activatedOnly) throws IapException {
        List<IapProduct> products = getProducts(activatedOnly);
        for (IapProduct product : products) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * Asks the Galaxy store directly, with no caching, and converts a GalaxyStoreException into an
     * IapException.
     */
    @NonNull
    @WorkerThread
    List<GalaxyProduct> queryGalaxyProducts(@NonNull String productType, @NonNull List<String> productIds)
            throws IapException {
        try {
            return galaxyClient.getProductsDetails(productType, productIds);
        } catch (GalaxyStoreException e) {
            throw GalaxyExceptions.toIapException(e);
        }
    }

    /**
     * Queries a single id and still scans the answer, matching ids ignoring case. An empty or
     * non-matching answer ends in the product-not-registered error, as in getProduct.
     */
    @NonNull
    @WorkerThread
    GalaxyProduct getGalaxyProduct(@NonNull String productType, @NonNull String productId)
            throws IapException {
        List<String> productIds = Collections.singletonList(productId);
        List<GalaxyProduct> galaxyProducts = queryGalaxyProducts(productType, productIds);

        for (GalaxyProduct galaxyProduct : galaxyProducts) {
            if (productId.equalsIgnoreCase(galaxyProduct.getProductId())) {
                return galaxyProduct;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * Maps every consumable MobillPurchase for the user into an IapPurchase in the server's order;
     * an empty answer gives an empty list.
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId) throws IapException {
        try {
            List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(userId);
            List<IapPurchase> purchases = new ArrayList<>();
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                purchases.add(IapPurchaseFactory.newPurchase(mobillPurchase));
            }

            return purchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * Reserves on the MobillClient with the current country code. It returns an IapReservation
     * that joins the server's payment sequence and access token to the product type, which is not
     * sent in the reservation.
     */
    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull String productType,
                                   @NonNull String productId,
                                   float price,
                                   @NonNull String priceCurrencyCode,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extra) throws IapException {
        try {
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(price)
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extra)
                    .build();

            MobillReservation reservation = mobillClient.reservePurchase(params);
            String paymentSequence = reservation.getPaymentSequence();
            String accessToken = reservation.getAccessToken();

            // A reservation is usable only with both values. An empty payment sequence is reported
            // first, before the access token is checked.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            }

            if (TextUtil.isEmpty(accessToken)) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }

            return IapReservation.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    List<GalaxyPurchase> queryGalaxyPurchases(@NonNull String productType) throws IapException {
        try {
            return galaxyClient.getOwnedPurchases(productType);
        } catch (GalaxyStoreException e) {
            throw GalaxyExceptions.toIapException(e);
        }
    }

    /**
     * Start the Galaxy purchase flow.
     *
     * @param productDetails   a product details to purchase
     * @param paymentSequence  a payment sequence
     * @param userId           a user id
     * @throws IapException if there is an error on the purchase flow launching
     */
    void startPurchase(@NonNull IapProductDetails productDetails,
                       @NonNull String paymentSequence,
                       @NonNull String userId) throws IapException {
        // The payload carries the app key, product type, payment sequence and user id. Its JSON
        // encoding is the step inside the try, and a JSONException there becomes a JSON parsing
        // IapException.
        PurchasePayload payload = PayloadFactory.createReservedPayload(
                appKey,
                productDetails.getProductType(),
                paymentSequence,
                userId);
        try {
            GalaxyPurchaseRequest request = new GalaxyPurchaseRequest.Builder()
                    .setProductId(productDetails.getProductId())
                    .setPayload(payload.encode())
                    .build();
            // Returns without a purchase; any payment result comes back through the helper's
            // callback.
            galaxyClient.startPayment(request);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Consumes the purchase on the Galaxy store through the helper, turning a GalaxyStoreException
     * into an IapException.
     */
    @WorkerThread
    void completeGalaxyPurchase(@NonNull GalaxyPurchase galaxyPurchase) throws IapException {
        try {
            galaxyClient.consumePurchase(galaxyPurchase);
        } catch (GalaxyStoreException e) {
            throw GalaxyExceptions.toIapException(e);
        }
    }

    /**
     * Sends the new status for the reservation named by its access token; the status string is
     * passed through as given.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String status) throws IapException {
        ChangeStatusParams changeParams = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(status)
                .build();
        try {
            mobillClient.changePurchaseStatus(changeParams);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * Verifies a purchase that has a reservation. The Galaxy receipt is sent with the payment
     * sequence from reservePurchase, and the MobillClient's answer becomes the returned
     * IapPurchase.
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyReservedPurchase(@NonNull GalaxyPurchase galaxyPurchase,
                                       @NonNull String paymentSequence) throws IapException {
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(galaxyPurchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(galaxyPurchase.getReceipt())
                .build();
        try {
            MobillPurchase mobillPurchase = mobillClient.verifyReservedPurchase(params);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * Verifies a purchase made without a reservation, so price, currency, user and country are
     * sent in place of a payment sequence. price must not be null, since it is unboxed to a float.
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyUnreservedPurchase(@NonNull GalaxyPurchase galaxyPurchase,
                                         Double price,
                                         @NonNull String userId) throws IapException {
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(galaxyPurchase.getProductId())
                .setPurchaseData(galaxyPurchase.getReceipt())
                .setPrice(price.floatValue())
                .setPriceCurrencyCode(galaxyPurchase.getCurrencyCode())
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        try {
            MobillPurchase mobillPurchase = mobillClient.verifyUnreservedPurchase(params);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @NonNull
    Context getContext() {
        return applicationContext;
    }

    /**
     * These getters read the configuration back from the MobillClient rather than from fields of
     * this class.
     */
    @NonNull
    String getAppKey() {
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * Prefers the SIM country, then the locale's country, then ZZ, so the result is never empty.
     * It is read anew on each call, so reservations and verifications use the value current at
     * that moment.
     */
    @NonNull
    private String getCountryCode() {
        String countryCode = TelephonyInfo.getSimCountryIso(applicationContext);
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ"; // Code for an unknown region.
        }

        return countryCode;
    }

    /**
     * Combines the cached IapProduct with Galaxy's store data, which supplies the id, title,
     * price, currency and, when non-empty, the description. Example: a price of 8.99 in USD gives
     * 8990000 micros and, in a US locale, the localized price $8.99.
     */
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct iapProduct, @NonNull GalaxyProduct product) {
        float price = product.getPrice().floatValue();
        String currencyCode = product.getCurrencyCode();

        IapProductDetails.Builder builder = new IapProductDetails.Builder(iapProduct)
                .setProductId(product.getProductId())
                .setProductTitle(product.getTitle())
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currencyCode)
                .setLocalizedPrice(formatPrice(price, currencyCode));

        String productDescription = product.getDescription();
        if (!TextUtil.isEmpty(productDescription)) {
            builder.setProductDescription(productDescription);
        }

        return builder.build();
    }

    /**
     * Formats with the device's default locale and the product's currency, allowing up to five
     * decimals so that small prices are not rounded away.
     */
    @NonNull
    private static String formatPrice(float price, @NonNull String currencyCode) {
        String formattedPrice;

        Currency currency = Currency.getInstance(currencyCode);
        if (currency == null) {
            formattedPrice = String.valueOf(price);
        } else {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setMaximumFractionDigits(5);
            format.setCurrency(currency);

            formattedPrice = format.format(price);
        }

        return formattedPrice;
    }

    /**
     * Rounds to the nearest micro, so a widened float such as 8.99f (8.989999771118164) gives
     * 8990000.
     */
    private static long toMicros(double price) {
        return Math.round(price * MICROS_PER_UNIT);
    }

    static String[] getConsumableTypes() {
        return CONSUMABLE_TYPES;
    }

    /**
     * Matches ignoring case, so both consumable and CONSUMABLE count as consumable; any other type
     * returns false.
     */
    static boolean isConsumableType(@NonNull String type) {
        for (String consumableType : CONSUMABLE_TYPES) {
            if (consumableType.equalsIgnoreCase(type)) {
                return true;
            }
        }

        return false;
    }

}
