/*
 * Parses a billing server reply from JSON text and answers questions about it. The header object
 * holds the result code, the message and the success flag, and an optional result.traceError
 * object holds extra error detail. Every accessor reads from objects captured once in the
 * constructor. The raw text is kept so that toString returns it exactly as received.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {

    private static final String HEADER = "header";
    private static final String RESULT = "result";
    private static final String TRACE_ERROR = "traceError";
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_MESSAGE = "resultMessage";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String IS_SUCCESSFUL = "isSuccessful";

    @Nullable
    private JSONObject traceError;
    @NonNull
    private final JSONObject header;
    @NonNull
    private final JSONObject json;
    @NonNull
    private final String responseText;

    /**
     * Throws JSONException when the text is not a JSON object or has no "header" object. A missing
     * or non-object "result" only leaves traceError null.
     */
    MobillResponse(@NonNull String responseText) throws JSONException {
        this.responseText = responseText;
        this.json = new JSONObject(this.responseText);
        this.header = json.getJSONObject(HEADER);

        JSONObject result = json.optJSONObject(RESULT);
        if (result != null) {
            this.traceError = result.optJSONObject(TRACE_ERROR);
        }
    }

    // Falls back to 9 when the header has no result code.
    int getResultCode() {
        // A code that is present but can't be read as an int also yields 9.
        return header.isNull(RESULT_CODE)
                ? 9
                : header.optInt(RESULT_CODE, 9);
    }

    @Nullable
    String getResultMessage() {
        return header.isNull(RESULT_MESSAGE) ? null
                : header.optString(RESULT_MESSAGE, null);
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    /**
     * Returns 0 when there is no traceError block and -1 when the block has no usable code, so
     * callers can tell the two cases apart.
     */
    int getTraceErrorCode() {
        if (traceError == null) {
            return 0;
        }
        return traceError.isNull(CODE) ? -1 : traceError.optInt(CODE, -1);
    }

    @Nullable
    String getTraceErrorMessage() {
        if (traceError == null) {
            return null;
        }
        return traceError.isNull(MESSAGE) ? null
                : traceError.optString(MESSAGE, null);
    }

    boolean isSuccessful() {
        // Both parts must hold. A missing isSuccessful flag reads as false, so a code of 0 on its
        // own still counts as failed.
        return getResultCode() == 0
                && header.optBoolean(IS_SUCCESSFUL);
    }

    boolean isFailed() {
        return !isSuccessful();
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }

    @Nullable
    public String toJsonString(final int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return responseText;
    }

}
