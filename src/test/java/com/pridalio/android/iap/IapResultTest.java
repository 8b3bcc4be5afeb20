/*
 * Checks IapResult's static table from codes to messages, the split between success and failure,
 * and the two JSON forms. A pending purchase counts as a failure, not a success. The JSON always
 * carries code and message, and carries a cause key only when a cause was given.
 */
package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapResultTest {

    @Test
    public void codesMessagesAndJson() throws Exception {
        assertEquals("User ID is not registered.",
                IapResult.getResultMessages(IapResult.USER_ID_NOT_REGISTERED));
        assertEquals("Galaxy purchase failed.",
                IapResult.getResultMessages(IapResult.GALAXY_PURCHASE_FAILED));
        // A code without a message of its own, pending included, is an unknown error.
        assertEquals("Unknown error.", IapResult.getResultMessages(IapResult.PURCHASE_PENDING));
        assertEquals("Undefined error.", IapResult.getResultMessages(IapResult.UNDEFINED_ERROR));

        IapResult success = IapResult.newSuccess();
        assertTrue(success.isSuccess());
        assertFalse(success.isFailure());
        // newSuccess takes its message from the table entry for OK; the JSON below shows that
        // entry is "Success." with code 0.
        assertEquals(IapResult.getResultMessages(IapResult.OK), success.getMessage());
        IapResult pending = new IapResult(IapResult.PURCHASE_PENDING, "pending");
        assertTrue(pending.isFailure());
        assertFalse(pending.isSuccess());

        JSONObject plain = new JSONObject(success.toJsonString());
        assertEquals(0, plain.getInt("code"));
        assertEquals("Success.", plain.getString("message"));
        // With no cause, the key is left out entirely rather than written as null.
        assertFalse(plain.has("cause"));

        Exception cause = new IllegalStateException("store down");
        JSONObject failed = new JSONObject(
                new IapResult(IapResult.SERVICE_TIMEOUT, "timeout", cause).toJsonPrettyString());
        assertEquals(IapResult.SERVICE_TIMEOUT, failed.getInt("code"));
        assertEquals("timeout", failed.getString("message"));
        // The cause is stored as its toString(), which here is the exception class name followed
        // by "store down".
        assertEquals(cause.toString(), failed.getString("cause"));
    }
}
