// Stand-in for the Galaxy store IAP library's payment outcome (billing stand-in, see IapHelper).
// It stays owned after the payment, so it is also an OwnedProductVo.
package com.samsung.android.sdk.iap.lib.vo;

import java.util.Map;

public class PurchaseVo extends OwnedProductVo {

    public PurchaseVo(Map<String, Object> values) {
        super(values);
    }

    public String getOrderId() {
        return get("mOrderId");
    }

    public String getVerifyUrl() {
        return get("mVerifyUrl");
    }

    public String getUdpSignature() {
        return get("mUdpSignature");
    }
}
