/*
 * Wraps a store product type as an integer code from 0 to 3. It can be built from its name or from
 * a JSON object under key "pt", and turned back into a name, JSON text or Base64 of that JSON.
 * toJson is the one place the JSON shape is built, and toBase64, toJsonString and
 * toPrettyJsonString all go through it, so a subclass that overrides toJson changes all three. The
 * static hex helpers convert number strings between bases and don't use the type field.
 */
package com.pridalio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

class ProductType {

    private static final String KEY_PRODUCT_TYPE = "pt";

    private static final int CONSUMABLE = 0;
    private static final int NON_CONSUMABLE = 1;
    private static final int AUTO_RENEWABLE = 2;
    private static final int NON_RENEWABLE = 3;

    private final int type;

    // region : [Constructor]

    ProductType(@NonNull String productType) {
        this.type = parseType(productType);
    }

    ProductType(@NonNull JSONObject json) throws JSONException {
        // Throws JSONException when "pt" is missing or can't be read as an int.
        this.type = json.getInt(KEY_PRODUCT_TYPE);
    }

    // endregion

    // region : [Public Methods]

    @NonNull
    public String getTypeName() {
        // Throws IllegalArgumentException if the stored code is outside 0 to 3. Such a code can
        // only come from the JSON constructor.
        return toTypeName(this.type);
    }

    // endregion

    // region : [Private Methods]

    private static int parseType(@NonNull String productType) {
        int type;

        // Matching is exact and case-sensitive, so any other name, such as "consumable", throws
        // IllegalArgumentException.
        switch (productType) {
            // consumable product
            case "CONSUMABLE":
                type = CONSUMABLE;
                break;

            // non-consumable product
            case "NON_CONSUMABLE":
                type = NON_CONSUMABLE;
                break;

            // auto-renewable product
            case "AUTO_RENEWABLE":
                type = AUTO_RENEWABLE;
                break;

            // non-renewable product
            case "NON_RENEWABLE":
                type = NON_RENEWABLE;
                break;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }

        return type;
    }

    @NonNull
    private static String toTypeName(int type) {
        String typeName;
        switch (type) {
            case CONSUMABLE:
                typeName = "CONSUMABLE";
                break;
            case NON_CONSUMABLE:
                typeName = "NON_CONSUMABLE";
                break;
            case AUTO_RENEWABLE:
                typeName = "AUTO_RENEWABLE";
                break;
            case NON_RENEWABLE:
                typeName = "NON_RENEWABLE";
                break;
            default:
                throw new IllegalArgumentException("Unknown product number.");
        }
        return typeName;
    }

    // Converts a decimal number string to its hexadecimal form.
    @Nullable
    static String toHexString(@NonNull String sourceString) {
        try {
            // For example, "255" becomes "ff". Input that is not a decimal integer is logged and
            // yields null.
            return (new BigInteger(sourceString)).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Converts a hexadecimal number string to its decimal form.
    @Nullable
    static String fromHexString(@NonNull String sourceString) {
        try {
            // For example, "ff" becomes "255", and the parse accepts either letter case.
            return (new BigInteger(sourceString, 16)).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    String toBase64() throws JSONException {
        // For example, a consumable type encodes the text {"pt":0} as Base64 with no line breaks.
        return Base64.encodeToString(
                toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_PRODUCT_TYPE, this.type);
    }

    @Nullable
    String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // endregion

}
