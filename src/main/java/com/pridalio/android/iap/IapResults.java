package com.pridalio.android.iap;

/**
 * Shared {@link IapResult} instances, each with its code's message from
 * {@link IapResult#getResultMessages(int)}.
 */
public final class IapResults {

    public static final IapResult FEATURE_NOT_SUPPORTED = of(IapResult.FEATURE_NOT_SUPPORTED);

    public static final IapResult USER_ID_NOT_REGISTERED = of(IapResult.USER_ID_NOT_REGISTERED);

    private IapResults() {
    }

    private static IapResult of(int code) {
        return new IapResult(code, IapResult.getResultMessages(code));
    }
}
