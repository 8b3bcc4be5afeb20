// Stand-in for the Galaxy store IAP library's item details (billing stand-in, see IapHelper). The
// values are kept under the receipt's "m..." keys; a key that is absent reads as null.
package com.samsung.android.sdk.iap.lib.vo;

import java.util.Map;

public class ProductVo {

    protected final Map<String, Object> values;

    public ProductVo(Map<String, Object> values) {
        this.values = values;
    }

    protected String get(String key) {
        return (String) values.get(key);
    }

    public String getItemId() {
        return get("mItemId");
    }

    public String getItemName() {
        return get("mItemName");
    }

    public Double getItemPrice() {
        return (Double) values.get("mItemPrice");
    }

    public String getItemPriceString() {
        return get("mItemPriceString");
    }

    public String getCurrencyUnit() {
        return get("mCurrencyUnit");
    }

    public String getCurrencyCode() {
        return get("mCurrencyCode");
    }

    public String getItemDesc() {
        return get("mItemDesc");
    }

    /** "item" or "subscription". */
    public String getType() {
        return get("mType");
    }

    public boolean getIsConsumable() {
        return (Boolean) values.get("mConsumable");
    }

    public String getShowStartDate() {
        return get("mShowStartDate");
    }

    public String getShowEndDate() {
        return get("mShowEndDate");
    }

    public String getItemImageUrl() {
        return get("mItemImageUrl");
    }

    public String getItemDownloadUrl() {
        return get("mItemDownloadUrl");
    }

    public String getReserved1() {
        return get("mReserved1");
    }

    public String getReserved2() {
        return get("mReserved2");
    }
}
