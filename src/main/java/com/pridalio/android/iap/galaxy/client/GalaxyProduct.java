/*
 * Holds the Galaxy Store item fields that are read later, built through a public Builder whose
 * setters follow the library's names. Two setters rename: setProductName fills title and
 * setItemDesc fills description. setProductId, setPrice and setCurrencyCode keep their names.
 * build passes the five kept values to the private constructor.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Store details of one Galaxy Store item: the id, title, description, price and currency that the
 * product details are built from.
 */
public class GalaxyProduct {

    @NonNull
    private final String productId;

    @NonNull
    private final String title;

    @Nullable
    private final String description;

    /**
     * A boxed Double, so an unset price builds as null. setPrice must therefore be called before
     * anything unboxes the value.
     */
    @NonNull
    private final Double price;

    @NonNull
    private final String currencyCode;

    /**
     * Private, so Builder.build is the only way to create one.
     */
    private GalaxyProduct(@NonNull String productId, @NonNull String title, @Nullable String description,
                          @NonNull Double price, @NonNull String currencyCode) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public Double getPrice() {
        return price;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Takes every value the library reports; the product keeps those it is read by, and the setters
     * of the others (price string, currency unit, type, consumable, show dates, URLs, reserved
     * values) accept their value without keeping it.
     */
    public static class Builder {

        /**
         * All of these start null until their setters run.
         */
        private String productId;
        private String title;
        private String description;
        private Double price;
        private String currencyCode;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The library's product name becomes the value getTitle returns.
         */
        public Builder setProductName(@NonNull String productName) {
            this.title = productName;
            return this;
        }

        /**
         * May be null, which getDescription then returns as is.
         */
        public Builder setItemDesc(@Nullable String itemDesc) {
            this.description = itemDesc;
            return this;
        }

        public Builder setPrice(@NonNull Double price) {
            this.price = price;
            return this;
        }

        public Builder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        /**
         * Each of these still returns this, so a chain of builder calls can pass every reported
         * value in any order.
         */
        public Builder setPriceString(@Nullable String priceString) { return this; }

        public Builder setCurrencyUnit(@Nullable String currencyUnit) { return this; }

        public Builder setType(@Nullable String type) { return this; }

        public Builder setConsumable(boolean consumable) { return this; }

        public Builder setShowStartDate(@Nullable String showStartDate) { return this; }

        public Builder setShowEndDate(@Nullable String showEndDate) { return this; }

        public Builder setItemImageUrl(@Nullable String itemImageUrl) { return this; }

        public Builder setItemDownloadUrl(@Nullable String itemDownloadUrl) { return this; }

        public Builder setReserved1(@Nullable String reserved1) { return this; }

        public Builder setReserved2(@Nullable String reserved2) { return this; }

        @NonNull
        public GalaxyProduct build() {
            // No check runs here, so @NonNull fields that were never set, such as productId or
            // price, come out null.
            return new GalaxyProduct(productId, title, description, price, currencyCode);
        }
    }
}
