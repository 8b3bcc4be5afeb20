/*
 * Holds one immutable Galaxy Store purchase record, which can only be created through the nested
 * Builder. The Builder's build method runs Validate checks on the required fields and only then
 * calls the private constructor. PurchaseClientHelper fills the builder from the Samsung SDK's
 * OwnedProductVo in getOwnedPurchases and from PurchaseVo in startPayment. Only the payment path
 * sets orderId, the image, download and verify URLs, reserved1, reserved2 and udpSignature, so
 * those stay null for owned-list results. Every field is final and there are no setters, so a
 * built instance never changes.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * The constructor is private, so Builder.build is the only way to get an instance. Each getter
 * returns the stored reference directly.
 */
public class GalaxyPurchase {

    @NonNull
    private final String productId;

    @NonNull
    private final String productName;

    /**
     * Boxed Double that build only checks for null. The display form comes separately in
     * priceString, which both builder call sites take from the SDK's getItemPriceString.
     */
    @NonNull
    private final Double price;

    @NonNull
    private final String priceString;

    @NonNull
    private final String currencyUnit;

    @NonNull
    private final String currencyCode;

    @Nullable
    private final String itemDesc;

    @NonNull
    private final String type;

    /**
     * Stored boxed even though the constructor takes a primitive boolean, so the value is
     * autoboxed on the way in and unboxed again by isConsumable.
     */
    @NonNull
    private final Boolean consumable;

    @NonNull
    private final String paymentId;

    @NonNull
    private final String purchaseId;

    /**
     * Only PurchaseClientHelper.startPayment sets this. Purchases built in getOwnedPurchases
     * always have a null orderId.
     */
    @Nullable
    private final String orderId;

    @NonNull
    private final String purchaseDate;

    @Nullable
    private final String passThroughParam;

    @Nullable
    private final String itemImageUrl;

    @Nullable
    private final String itemDownloadUrl;

    @Nullable
    private final String verifyUrl;

    @Nullable
    private final String reserved2;

    @Nullable
    private final String reserved1;

    @Nullable
    private final String udpSignature;

    /**
     * Both builder call sites fill this with the SDK object's getJsonString output. build rejects
     * it when null or empty.
     */
    @NonNull
    private final String receipt;

    /**
     * The parameter order must match the argument order in Builder.build exactly. Many adjacent
     * parameters are Strings, so swapping two of them would still compile and silently store
     * values in the wrong fields.
     */
    private GalaxyPurchase(@NonNull String productId, @NonNull String productName, @NonNull Double price, @NonNull String priceString, @NonNull String currencyUnit, @NonNull String currencyCode, @Nullable String itemDesc,
               @NonNull String type, boolean consumable, @NonNull String paymentId,  @NonNull String purchaseId, @Nullable String orderId, @NonNull String purchaseDate, @Nullable String passThroughParam,
                 @Nullable String itemImageUrl, @Nullable String itemDownloadUrl, @Nullable String verifyUrl, @Nullable String reserved2, @Nullable String reserved1, @Nullable String udpSignature, @NonNull String receipt) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.itemDesc = itemDesc;
        this.type = type;
        this.consumable = consumable;
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
        this.itemImageUrl = itemImageUrl;
        this.itemDownloadUrl = itemDownloadUrl;
        this.verifyUrl = verifyUrl;
        this.reserved2 = reserved2;
        this.reserved1 = reserved1;
        this.udpSignature = udpSignature;
        this.receipt = receipt;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    @NonNull
    public Double getPrice() {
        return price;
    }

    @NonNull
    public String getPriceString() {
        return priceString;
    }

    @NonNull
    public String getCurrencyUnit() {
        return currencyUnit;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Nullable
    public String getItemDesc() { return itemDesc; }

    @NonNull
    public String getType() {
        return type;
    }

    public boolean isConsumable() { return consumable; }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getPurchaseId() {
        return purchaseId;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public String getPurchaseDate() {
        return purchaseDate;
    }

    @Nullable
    public String getPassThroughParam() {
        return passThroughParam;
    }

    @Nullable
    public String getItemImageUrl() { return itemImageUrl; }

    @Nullable
    public String getItemDownloadUrl() { return itemDownloadUrl; }

    @Nullable
    public String getVerifyUrl() { return verifyUrl; }

    @Nullable
    public String getReserved2() {
        return reserved2;
    }

    @Nullable
    public String getReserved1() {
        return reserved1;
    }

    @NonNull
    public String getReceipt() {
        return receipt;
    }

    @Nullable
    public String getUdpSignature() {
        return udpSignature;
    }

    /**
     * Collects values through chained setters that only store and return this. Calling a setter
     * again overwrites the earlier value, and nothing is checked until build.
     */
    public static class Builder {

        @Nullable
        private String productId;

        @Nullable
        private String productName;

        @Nullable
        private Double price;

        @Nullable
        private String priceString;

        @Nullable
        private String currencyUnit;

        @Nullable
        private String currencyCode;

        @Nullable
        private String itemDesc;

        @Nullable
        private String type;

        /**
         * Defaults to true, so a builder that never calls setConsumable produces a consumable
         * purchase. The setter takes a primitive boolean, so this field cannot become null through
         * it.
         */
        @Nullable
        private Boolean consumable = true;

        @Nullable
        private String paymentId;

        @Nullable
        private String purchaseId;

        @Nullable
        private String orderId;

        @Nullable
        private String purchaseDate;

        @Nullable
        private String passThroughParam;

        @Nullable
        private String itemImageUrl;

        @Nullable
        private String itemDownloadUrl;

        @Nullable
        private String verifyUrl;

        @Nullable
        private String reserved2;

        @Nullable
        private String reserved1;

        @Nullable
        private String udpSignature;

        @Nullable
        private String receipt;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Unlike the other required setters, this one is not annotated NonNull. A null price is
         * accepted here and only checked later by Validate.notNull in build.
         */
        public Builder setPrice(Double price) {
            this.price = price;
            return this;
        }

        public Builder setPriceString(@NonNull String priceString) {
            this.priceString = priceString;
            return this;
        }

        public Builder setCurrencyUnit(@NonNull String currencyUnit) {
            this.currencyUnit = currencyUnit;
            return this;
        }

        public Builder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        public Builder setConsumable(boolean consumable) {
            this.consumable = consumable;
            return this;
        }

        public Builder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setPurchaseId(@NonNull String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        public Builder setOrderId(@Nullable String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setPurchaseDate(@NonNull String purchaseDate) {
            this.purchaseDate = purchaseDate;
            return this;
        }

        public Builder setPassThroughParam(@Nullable String passThroughParam) {
            this.passThroughParam = passThroughParam;
            return this;
        }

        public Builder setItemDesc(@Nullable String itemDesc) { this.itemDesc = itemDesc; return this; }

        public Builder setItemImageUrl(@Nullable String itemImageUrl) { this.itemImageUrl = itemImageUrl; return this; }

        public Builder setItemDownloadUrl(@Nullable String itemDownloadUrl) {
            this.itemDownloadUrl = itemDownloadUrl;   return this;
        }

        public Builder setVerifyUrl(@Nullable String verifyUrl) { this.verifyUrl = verifyUrl; return this;}

        public Builder setReserved2(@Nullable String reserved2) { this.reserved2 = reserved2; return this; }

        public Builder setReserved1(@Nullable String reserved1) { this.reserved1 = reserved1; return this; }

        public Builder setUdpSignature(@Nullable String udpSignature) {  this.udpSignature = udpSignature;  return this; }

        /**
         * The receipt is required by build. The helper passes the SDK object's JSON string here.
         */
        public Builder setReceipt(@NonNull String receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * Checks the twelve required fields in a fixed order, so when several are missing, the
         * first failing check decides which message is reported. Price and consumable are not
         * Strings, so they only get a null check. The optional fields (itemDesc, orderId,
         * passThroughParam, the URLs, reserved1, reserved2 and udpSignature) pass through
         * unchecked, matching their Nullable annotations.
         */
        @NonNull
        public GalaxyPurchase build() {

            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product Name cannot be null or empty.");
            Validate.notNullOrEmpty(type, "ProductType cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseId, "PurchaseId cannot be null or empty.");
            Validate.notNullOrEmpty(paymentId, "PaymentId cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseDate, "PurchaseDate cannot be null or empty.");
            Validate.notNull(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(priceString, "PriceString cannot be null or empty.");
            Validate.notNullOrEmpty(currencyCode, "CurrencyCode cannot be null or empty.");
            Validate.notNullOrEmpty(currencyUnit, "CurrencyUnit cannot be null or empty.");
            Validate.notNull(consumable, "IsConsumable cannot be null or empty.");
            Validate.notNullOrEmpty(receipt, "mReceipt cannot be null or empty.");

            // consumable is unboxed here into the constructor's primitive parameter, after the
            // notNull check just above.
            return new GalaxyPurchase(productId, productName, price, priceString, currencyUnit, currencyCode, itemDesc, type, consumable, paymentId, purchaseId, orderId, purchaseDate, passThroughParam, itemImageUrl, itemDownloadUrl, verifyUrl, reserved2, reserved1, udpSignature, receipt);
        }
    }
}
