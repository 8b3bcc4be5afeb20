/*
 * Sends each billing-server request as one blocking HTTP POST on the caller's thread. A public
 * method picks a path, passes a JSON body, and gives call a reader that turns the answer's
 * "result" object into the return type. call builds the address from a system property, adds the
 * client's identity fields to the body, writes it, and parses the answer with MobillResponse. It
 * throws MobillException on a refused answer, on I/O trouble or on unreadable JSON. The
 * acceleration flag is the only mutable state and is read once per call, and each call opens and
 * closes its own connection.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the game's billing server: each call POSTs a JSON body (the params plus appKey,
 * packageName and storeCode) to the server's address followed by the call's path, and reads the
 * answer through {@link MobillResponse}. The address is the Java system property
 * {@code pridalio.mobill.url.<ZONE>}, or {@code pridalio.mobill.acceleration.url.<ZONE>} once the
 * acceleration domain is enabled.
 */
public class MobillClient {

    /**
     * The prefixes end in a dot because call appends the service zone's name() to form the full
     * property key.
     */
    private static final String URL_PROPERTY = "pridalio.mobill.url.";
    private static final String ACCELERATION_URL_PROPERTY = "pridalio.mobill.acceleration.url.";
    /**
     * Applied to connecting and to reading separately, and the read limit holds for each blocking
     * read rather than for the whole answer.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    @NonNull
    private final String appKey;
    @NonNull
    private final String packageName;
    @NonNull
    private final String storeCode;
    @NonNull
    private final ServiceZone serviceZone;
    /**
     * Read at the start of call, so a change takes effect on the next request and not on one
     * already running.
     */
    private boolean accelerationDomainEnabled;

    /**
     * The builder's fields are copied without checks, so a field never set stays null here.
     */
    private MobillClient(@NonNull Builder builder) {
        appKey = builder.appKey;
        packageName = builder.packageName;
        storeCode = builder.storeCode;
        serviceZone = builder.serviceZone;
    }

    public void setEnabledAccelerationDomain(boolean enabled) {
        accelerationDomainEnabled = enabled;
    }

    /**
     * @param activatedOnly leaves out the products that are not activated
     */
    @NonNull
    @WorkerThread
    public List<MobillProductDetails> queryProductDetails(final boolean activatedOnly)
            throws MobillException {
        // The body starts empty and call adds the identity fields to it.
        return call("/products", new JSONObject(), result -> {
            List<MobillProductDetails> products = new ArrayList<>();
            for (JSONObject item : items(result, "products")) {
                MobillProductDetails product = new MobillProductDetails(item);
                // With activatedOnly false every listed product is kept. With true, a product
                // whose "activated" field is false or missing is dropped.
                if (!activatedOnly || product.isActivated()) {
                    products.add(product);
                }
            }
            return products;
        });
    }

    /**
     * @return the user's completed purchases
     */
    @NonNull
    @WorkerThread
    public List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException {
        // A fresh JSONObject is built from the map because call adds appKey, packageName and
        // storeCode to whatever body it gets.
        JSONObject body = new JSONObject(Collections.singletonMap("userId", userId));
        return call("/purchases/consumable", body, result -> {
            List<MobillPurchase> purchases = new ArrayList<>();
            for (JSONObject item : items(result, "purchases")) {
                purchases.add(new MobillPurchase(item));
            }
            return purchases;
        });
    }

    @NonNull
    @WorkerThread
    public MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException {
        // The params' own JSON object is the body, so after this call it also holds the identity
        // fields. Sending the same params again overwrites them with the same values.
        return call("/purchases/reserve", params.json, MobillReservation::new);
    }

    @NonNull
    @WorkerThread
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params)
            throws MobillException {
        return call("/purchases/verify/reserved", params.json, MobillPurchase::new);
    }

    @NonNull
    @WorkerThread
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params)
            throws MobillException {
        return call("/purchases/verify/unreserved", params.json, MobillPurchase::new);
    }

    @WorkerThread
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        // The reader passes the result through unused; only the failure path matters to this
        // method.
        call("/purchases/status", params.json, result -> result);
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Reads the "result" object of a successful answer.
     */
    private interface ResultReader<T> {
        @NonNull
        T read(@NonNull JSONObject result) throws JSONException;
    }

    /**
     * Order matters here: the address check comes before the connection is opened, the body is
     * fully written and its stream closed before the answer is read, and the finally block
     * disconnects on every path.
     */
    @NonNull
    private <T> T call(@NonNull String path, @NonNull JSONObject body, @NonNull ResultReader<T> reader)
            throws MobillException {
        String property = (accelerationDomainEnabled ? ACCELERATION_URL_PROPERTY : URL_PROPERTY)
                + serviceZone.name();
        String serverUrl = System.getProperty(property);
        // A missing or empty property fails with CLIENT_ERROR before any connection is attempted.
        if (TextUtil.isEmpty(serverUrl)) {
            throw new MobillException(new MobillResult(MobillResult.CLIENT_ERROR,
                    "The billing server's address is not set: " + property));
        }

        HttpURLConnection connection = null;
        try {
            // Added after the params' fields, so these three names overwrite any value a params
            // builder put under the same names.
            body.put("appKey", appKey).put("packageName", packageName).put("storeCode", storeCode);

            // The path is joined with no separator, so an address ending in "/" gives a doubled
            // slash in the request URL.
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Without this the connection would not accept a request body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            // For an HTTP error status getInputStream throws IOException, so such an answer
            // becomes NETWORK_ERROR and its body is never parsed.
            MobillResponse response = new MobillResponse(readText(connection.getInputStream()));
            if (response.isFailed()) {
                // A trace error in the answer takes precedence over the header's result code and
                // message.
                throw response.hasTraceError()
                        ? failure(response.getTraceErrorCode(), response.getTraceErrorMessage())
                        : failure(response.getResultCode(), response.getResultMessage());
            }
            // optJSONObject returns null both when "result" is absent and when it is not an
            // object.
            JSONObject result = response.getJson().optJSONObject("result");
            return reader.read(result == null ? new JSONObject() : result);
        } catch (IOException e) {
            throw new MobillException(new MobillResult(MobillResult.NETWORK_ERROR,
                    "The billing server could not be reached: " + e), e);
        } catch (JSONException e) {
            throw new MobillException(new MobillResult(MobillResult.CLIENT_ERROR,
                    "The billing server's answer could not be read: " + e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    private static MobillException failure(int code, @Nullable String message) {
        return new MobillException(new MobillResult(code,
                message == null ? "The billing server refused the call." : message));
    }

    @NonNull
    private static List<JSONObject> items(@NonNull JSONObject result, @NonNull String name)
            throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = result.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    @NonNull
    private static String readText(@NonNull InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * build checks nothing, so each setter has to be called before build for the client to hold
     * non-null fields.
     */
    public static class Builder {
        private String appKey;
        private String packageName;
        private String storeCode;
        private ServiceZone serviceZone;

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public MobillClient build() {
            return new MobillClient(this);
        }
    }
}
