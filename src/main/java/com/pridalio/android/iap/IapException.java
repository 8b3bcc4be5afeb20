/*
 * Checked exception that carries an IapResult. Both constructors end in the one taking a result,
 * which hands the result's message and cause to Throwable, so stack traces show them.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

/**
 * 인앱결제 처리 실패를 알리는 예외. 실패 내용은 {@link IapResult} 로 전달된다.
 */
public class IapException extends Exception {

    /**
     * Always the instance given to the constructor; getResult returns it unchanged.
     */
    @NonNull
    private final IapResult result;

    /**
     * The exception's message and cause are the result's.
     *
     * @param result 실패 결과
     */
    public IapException(@NonNull IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    /**
     * @param code    {@link IapResult} 의 결과 코드
     * @param message 결과 메시지
     */
    public IapException(int code, @NonNull String message) {
        this(new IapResult(code, message));
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }
}
