// Stand-in for the Galaxy store IAP library's owned item (billing stand-in, see IapHelper): the
// item's values plus the purchase's, all of them in the JSON receipt.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

import java.util.Map;

public class OwnedProductVo extends ProductVo {

    public OwnedProductVo(Map<String, Object> values) {
        super(values);
    }

    public String getPaymentId() {
        return get("mPaymentId");
    }

    public String getPurchaseId() {
        return get("mPurchaseId");
    }

    public String getPurchaseDate() {
        return get("mPurchaseDate");
    }

    public String getPassThroughParam() {
        return get("mPassThroughParam");
    }

    public String getJsonString() {
        return new JSONObject(values).toString();
    }
}
