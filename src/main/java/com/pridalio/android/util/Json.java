/*
 * Checks once, at construction, that the value wraps to a JSON array or object, and keeps that
 * wrapped form. toString then serializes it again on every call.
 */
package com.pridalio.android.util;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * JSON text of a list or a map (nested lists and maps included).
 */
public final class Json {

    @NonNull
    private final Object json;

    /**
     * @param listOrMap a {@link Collection} or a {@link Map}
     * @throws JSONException when the value is neither or holds something JSON cannot represent
     */
    public Json(@NonNull final Object listOrMap) throws JSONException {
        // JSONObject.wrap turns a Collection into a JSONArray and a Map into a JSONObject. Any
        // other type skips wrap and yields null.
        final Object wrapped = (listOrMap instanceof Collection || listOrMap instanceof Map)
                ? JSONObject.wrap(listOrMap) : null;
        // A null from either path fails this instanceof test too, so non-containers and failed
        // wraps both throw here.
        if (!(wrapped instanceof JSONArray || wrapped instanceof JSONObject)) {
            throw new JSONException("Not a list or a map: " + listOrMap);
        }
        this.json = wrapped;
    }

    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }
}
