/*
 * Null-safe emptiness check. Whitespace counts as content, so a single space is not empty.
 */
package com.pridalio.android.util;

import androidx.annotation.Nullable;

public final class TextUtil {

    private TextUtil() {
    }

    /**
     * @return true when the text is null or has no characters
     */
    public static boolean isEmpty(@Nullable final CharSequence text) {
        return text == null || text.length() == 0;
    }
}
