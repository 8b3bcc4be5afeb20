// Stand-in for the Galaxy store IAP library's per-purchase consume outcome (billing stand-in, see
// IapHelper). Status 0 is consumed; the stand-in reports 1 for a purchase it does not hold.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {

    private final int statusCode;
    private final String statusString;

    public ConsumeVo(int statusCode, String statusString) {
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusString() {
        return statusString;
    }
}
