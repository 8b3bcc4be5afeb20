// Stand-in for the Galaxy store IAP library's listener (billing stand-in, see IapHelper).
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {

    void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> items);
}
