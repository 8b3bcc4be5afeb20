package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 처리 결과 객체
 */
public class IapResult {

    // @formatter:off
    /**
     * 처리 성공
     */
    public static final int OK                                    = 0;

    /**
     * 사용자가 취소
     */
    public static final int USER_CANCELED                         = 1;

    /**
     * 서비스 사용 불가
     */
    public static final int SERVICE_UNAVAILABLE                   = 2;

    /**
     * 사용 할 수 없는 API 버전
     */
    public static final int BILLING_UNAVAILABLE                   = 3;

    /**
     * 상품 판매 불가능
     */
    public static final int PRODUCT_UNAVAILABLE                   = 4;

    /**
     * 개발자 설정 에러
     */
    public static final int DEVELOPER_ERROR                       = 5;

    /**
     * API의 처리 진행 중 치명적인 에러 발생
     */
    public static final int ERROR                                 = 6;

    /**
     * 이미 구매한 아이템 중복 구매 시도
     */
    public static final int PRODUCT_ALREADY_OWNED                 = 7;

    /**
     * 구매한 아이템이 아닌데 소비 시도
     */
    public static final int PRODUCT_NOT_OWNED                     = 8;

    /**
     * 서비스 사용에 필요한 유저 아이디가 등록되지 않음
     */
    public static final int USER_ID_NOT_REGISTERED                = 9;

    /**
     * 모종의 사유로 인해 결제가 완료되지 않았거나 처리 중임
     */
    public static final int PURCHASE_PENDING                      = 10;

    /**
     * 알 수 없는 오류
     */
    public static final int UNDEFINED_ERROR                       = 9999;
    // @formatter:on

    // @formatter:off
    /**
     * Store 서비스에 접속할 수 없음
     */
    public static final int SERVICE_DISCONNECTED = -1;

    /**
     * API의 요청 기능을 이용할 수 없음
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * Store 서비스 접속 시도 시 Timeout 발생
     */
    public static final int SERVICE_TIMEOUT = -3;

    /**
     * 앱이 비활성화 상태임
     */
    public static final int INACTIVATED_APP  = 101;

    /**
     * 네트워크에 연결되지 않음
     */
    public static final int NETWORK_NOT_CONNECTED = 102;

    /**
     * 결제 후 유효성 검증 처리 실패
     */
    public static final int VERIFY_PURCHASE_FAILED = 103;

    /**
     * 해당 결제는 이미 소비 처리됨
     */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;

    /**
     * 해당 결제는 이미 환불 완료됨
     */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;

    /**
     * OneStore 서비스 로그인 불가능
     */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN         = 301;

    /**
     * OneStore 서비스가 최신버전으로 업데이트되지 않았거나 설치되지 않음
     */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;

    /**
     * 정상적이지 않은 구매 요청 발생
     */
    public static final int ONESTORE_SECURITY_ERROR = 303;

    /**
     * OneStore 결제 요청 실패
     */
    public static final int ONESTORE_PURCHASE_FAILED = 304;

    /**
     * Redbean 서비스 로그인 불가능
     */
    public static final int REDBEAN_NOT_LOGGED_IN = 401;

    /**
     * Redbean 서비스가 최신버전으로 업데이트되지 않았거나 설치되지 않음
     */
    public static final int REDBEAN_NOT_UPDATED           = 402;

    /**
     * Redbean 결제 요청 실패
     */
    public static final int REDBEAN_PURCHASE_FAILED       = 404;

    /**
     * Redbean 결제요청 Callback 도달하지 않음
     */
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;

    /**
     * Galaxy 서비스 로그인 불가능
     */
    public static final int GALAXY_NOT_LOGGED_IN = 501;

    /**
     * Galaxy 서비스가 최신버전으로 업데이트되지 않았거나 설치되지 않음
     */
    public static final int GALAXY_NOT_UPDATED           = 502;

    /**
     * Galaxy 결제 요청 실패
     */
    public static final int GALAXY_PURCHASE_FAILED       = 504;

    /**
     * Galaxy 서비스 거부 응답을 받음
     */
    public static final int GALAXY_SERVICE_DENIED       = 505;
    // @formatter:on

    private final int code;
    /**
     * Not checked at runtime; callers must pass a non-null message, and getMessage returns it as
     * is.
     */
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * Creates new instance of {@link IapResult}.
     *
     * @param code 처리에 대한 결과코드
     * @param message 결과 메시지
     * @param cause 에러의 원인이 되는 예외 객체를 유지하고 있는 {@link Throwable} 객체
     */
    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        // The code is stored without checking that it matches one of the constants above. Values
        // are grouped as 0 to 10 and 9999 for general results, negatives for store connection, 1xx
        // for server checks, and 3xx, 4xx and 5xx for each store.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Creates new instance of {@link IapResult}.
     *
     * @param code 처리에 대한 결과코드
     * @param message 결과 메시지
     */
    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * 결과코드를 얻음
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과 메시지를 얻음
     *
     * @return 결과 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 에러의 원인이 되는 예외 객체를 유지하고 있는 {@link Throwable} 객체를 얻음
     *
     * @return 원인 예외 객체 또는 null
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드가 {@link #OK}일 경우에만 {@code true}
     *
     * @return 성공 시 {@code true}, 그 이외의 경우 {@code false}
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success. PURCHASE_PENDING (10), the negative connection codes and
        // every other value count as failures.
        return code == OK;
    }

    /**
     * 결과 코드가 {@link #OK} 아닐경우에만 {@code true}
     *
     * @return 성공하지 않았을 시 {@code true}, 그 이외의 경우 {@code false}
     */
    public boolean isFailure() {
        // Always the exact complement of isSuccess(), so each result is either a success or a
        // failure.
        return !isSuccess();
    }

    /**
     * JSON 객체로 변환
     *
     * @return {@link IapResult} 객체의 정보가 포함된 {@link JSONObject} 객체
     * @throws JSONException JSON 객체 변환 실패 시
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt leaves out null values, so "cause" is absent when there is no cause. A cause that
        // is present is written out as its toString() text.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    /**
     * {@link JSONObject} 형식의 문자열로 변환. 내부적으로 {@link JSONObject#toString()} 호출.
     *
     * @return {@link IapResult} 객체의 정보가 포함된 {@link JSONObject} 형식의 문자열
     */
    @Nullable
    public String toJsonString() {
        try {
            // A JSONException becomes null rather than being thrown, so callers must handle a null
            // string.
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {@link JSONObject} 형식의 문자열로 변환. 내부적으로 {@link JSONObject#toString(int)} 호출.
     *
     * @return {@link IapResult} 객체의 정보가 포함된 {@link JSONObject} 형식의 문자열
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents nested values by 2 spaces; the output spans several lines.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * LogCat 용 String 반환. 내부적으로 {@link #toJsonPrettyString()} 호출.
     *
     * @return {@link IapResult} 객체의 정보가 포함된 String
     */
    @NonNull
    @Override
    public String toString() {
        // Never null, but prints "IapResult: null" when JSON conversion fails.
        return "IapResult: " + toJsonPrettyString();
    }

    /**
     * OK 인스턴스 생성
     *
     * @param message 결과 메시지
     * @return 생성된 {@link IapResult} 객체
     */
    public static IapResult newSuccess(@NonNull String message) {
        return new IapResult(IapResult.OK, message);
    }

    /**
     * OK 인스턴스 생성
     *
     * @return 생성된 {@link IapResult} 객체
     */
    public static IapResult newSuccess() {
        // Uses the same text that getResultMessages(OK) returns.
        return new IapResult(IapResult.OK, "Success.");
    }

    /**
     * 주어진 코드에 대한 메시지 문자열 얻기
     *
     * @param code 결과 코드
     * @return 결과 메시지
     */
    public static String getResultMessages(int code) {
        // Codes without a case, including PURCHASE_PENDING (10) and any value outside the
        // constants, return "Unknown error.". That text differs from the one for UNDEFINED_ERROR
        // (9999).
        switch (code) {
            case OK:
                return "Success.";
            case USER_CANCELED:
                return "User canceled.";
            case SERVICE_UNAVAILABLE:
                return "Service is unavailable.";
            case BILLING_UNAVAILABLE:
                return "API version is not supported.";
            case PRODUCT_UNAVAILABLE:
                return "Requested product is unavailable.";
            case DEVELOPER_ERROR:
                return "Developer error.";
            case ERROR:
                return "Fatal error during the API action.";
            case PRODUCT_ALREADY_OWNED:
                return "Failure to purchase since product is already owned.";
            case PRODUCT_NOT_OWNED:
                return "Failure to consume since product is not owned.";
            case USER_ID_NOT_REGISTERED:
                return "User ID is not registered.";
            case INACTIVATED_APP:
                return "App is not active.";
            case NETWORK_NOT_CONNECTED:
                return "Network not connected.";
            case VERIFY_PURCHASE_FAILED:
                return "Failure to verify purchase.";
            case PURCHASE_ALREADY_CONSUMED:
                return "Purchase already consumed.";
            case PURCHASE_ALREADY_REFUNDED:
                return "Purchase already refunded.";
            case FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported.";
            case SERVICE_DISCONNECTED:
                return "Store service is not connected.";
            case SERVICE_TIMEOUT:
                return "Timeout communicating with service.";
            case ONESTORE_SERVICE_NOT_LOGGED_IN:
                return "OneStore service is not logged in.";
            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                return "OneStore service is not updated or installed.";
            case ONESTORE_SECURITY_ERROR:
                return "Abnormal purchase request.";
            case ONESTORE_PURCHASE_FAILED:
                return "Purchase request failed.";
            case REDBEAN_NOT_LOGGED_IN:
                return "Redbean service is not logged in.";
            case REDBEAN_NOT_UPDATED:
                return "Redbean service is not updated or installed.";
            case REDBEAN_PURCHASE_FAILED:
                return "Redbean purchase failed.";
            case REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED:
                return "Redbean purchase callback not arrived.";
            case GALAXY_NOT_LOGGED_IN:
                return "Galaxy service is not logged in.";
            case GALAXY_NOT_UPDATED:
                return "Galaxy service is not updated or installed.";
            case GALAXY_PURCHASE_FAILED:
                return "Galaxy purchase failed.";
            case GALAXY_SERVICE_DENIED:
                return "Galaxy service denied.";
            case UNDEFINED_ERROR:
                return "Undefined error.";
            default:
                return "Unknown error.";
        }
    }
}
