/*
 * Robolectric tests of the entries OneStoreLogger writes to the Android log under the tag
 * "toast-iap". Each entry's text is "msg " followed by a JSON object. The object holds base fields
 * taken from the config, the action and the user id. A map of extras can override those fields,
 * and a product, an IapResult's cause or a PurchaseData adds more fields. Each check logs once and
 * then reads back the newest entry through lastEntry, so assertions always concern the call just
 * made.
 */
package com.pridalio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.util.Log;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneStoreLoggerTest {

    /**
     * The base fields every entry is checked against come from here: appKey "app-key", storeCode
     * "ONESTORE" and serviceZone "BETA".
     */
    private final OneStoreConfig config = new OneStoreConfig(
            RuntimeEnvironment.getApplication(), "app-key", "ONESTORE", ServiceZone.BETA);

    /** The fields of the last "toast-iap" entry, checking its priority and message. */
    private static JSONObject lastEntry(int priority) throws Exception {
        // ShadowLog captures every android.util.Log call made under Robolectric. Filtering by tag
        // keeps other tags' output out of the check. If nothing was logged under this tag, get(-1)
        // throws and the test fails.
        final List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("toast-iap");
        final ShadowLog.LogItem item = items.get(items.size() - 1);
        assertEquals(priority, item.type);
        // The message argument in these tests is "msg", so the logged text must be that word, a
        // space, then a JSON object. substring(4) drops those four characters, turning "msg {...}"
        // into "{...}".
        assertTrue(item.msg.startsWith("msg {"));
        return new JSONObject(item.msg.substring(4));
    }

    @Test
    public void entryCarriesBaseFieldsAndExtrasOverride() throws Exception {
        // The fourth argument is the user id, logged as userID; the action goes into the entry as
        // "action".
        OneStoreLogger.debug(config, "Query", "msg", "user-1");
        JSONObject entry = lastEntry(Log.DEBUG);
        assertEquals("Query", entry.getString("action"));
        assertEquals("app-key", entry.getString("appKey"));
        assertEquals("BETA", entry.getString("serviceZone"));
        assertEquals("ONESTORE", entry.getString("storeCode"));
        assertEquals("user-1", entry.getString("userID"));

        // A null user id leaves userID out entirely. The extras map replaces the base "action",
        // which shows that extras are written after the base fields.
        OneStoreLogger.debug(config, "Query", "msg", null,
                Collections.<String, Object>singletonMap("action", "Override"));
        entry = lastEntry(Log.DEBUG);
        assertFalse(entry.has("userID"));
        assertEquals("Override", entry.getString("action"));

        // The product's id, sequence, type and activated flag each become their own field
        // (productID, productSeq, productType, productActivated). The null before it means no
        // IapResult is logged.
        final IapProduct product = new IapProduct.Builder().setProductId("gem")
                .setProductSequence("1000").setProductType("CONSUMABLE").setActivated(true).build();
        OneStoreLogger.error(config, "Buy", "msg", "user-1", null, product);
        entry = lastEntry(Log.ERROR);
        assertEquals("gem", entry.getString("productID"));
        assertEquals("1000", entry.getString("productSeq"));
        assertEquals("CONSUMABLE", entry.getString("productType"));
        assertTrue(entry.getBoolean("productActivated"));
    }

    @Test
    public void errorCauseGivesDetailAndSource() throws Exception {
        // errorCode and errorMessage come from the IapResult itself. The detail fields come from
        // the MobillResult inside the MobillException cause, and source names that cause's kind,
        // here "MOBILL".
        OneStoreLogger.error(config, "Buy", "msg", "user-1", new IapResult(IapResult.ERROR, "failed",
                new MobillException(new MobillResult(MobillResult.ALREADY_CONSUMED, "consumed"))));
        JSONObject entry = lastEntry(Log.ERROR);
        assertEquals(IapResult.ERROR, entry.getInt("errorCode"));
        assertEquals("failed", entry.getString("errorMessage"));
        assertEquals(MobillResult.ALREADY_CONSUMED, entry.getInt("detailErrorCode"));
        assertEquals("consumed", entry.getString("detailErrorMessage"));
        assertEquals("MOBILL", entry.getString("source"));

        // A OneStoreException cause is read the same way, but from its OneStoreResult, and gives
        // source "ONESTORE". The code 3 only has to come back unchanged.
        OneStoreLogger.error(config, "Buy", "msg", "user-1", new IapResult(IapResult.ERROR, "failed",
                new OneStoreException(new OneStoreResult(3, "unavailable"))));
        entry = lastEntry(Log.ERROR);
        assertEquals(3, entry.getInt("detailErrorCode"));
        assertEquals("unavailable", entry.getString("detailErrorMessage"));
        assertEquals("ONESTORE", entry.getString("source"));

        // A cause that is neither exception type still keeps the IapResult's own errorMessage, but
        // adds no detail fields and no source.
        OneStoreLogger.error(config, "Buy", "msg", "user-1", new IapResult(IapResult.ERROR, "failed",
                new IllegalStateException("other")));
        entry = lastEntry(Log.ERROR);
        assertEquals("failed", entry.getString("errorMessage"));
        assertFalse(entry.has("detailErrorCode") || entry.has("source"));
    }

    @Test
    public void purchaseDataAddsPaymentFieldsAndDecodedPayload() throws Exception {
        // The developer payload travels as Base64 without line breaks (NO_WRAP). The logger
        // decodes it and re-indents the JSON with two spaces, so {"seq":"7"} is expected as "{\n
        // \"seq\": \"7\"\n}".
        final String payload = Base64.encodeToString("{\"seq\":\"7\"}".getBytes(), Base64.NO_WRAP);
        OneStoreLogger.debug(config, "Buy", "msg", "user-1",
                new PurchaseData("pay-1", "gem", "receipt", payload));
        JSONObject entry = lastEntry(Log.DEBUG);
        assertEquals("pay-1", entry.getString("paymentID"));
        assertEquals("gem", entry.getString("productID"));
        assertEquals("receipt", entry.getString("txtReceipt"));
        assertEquals("{\n  \"seq\": \"7\"\n}", entry.getString("developerPayload"));

        // This payload decodes to "plain", which is not JSON. The entry then leaves
        // developerPayload out, while the other purchase fields, such as paymentID, are still
        // logged.
        final String notJson = Base64.encodeToString("plain".getBytes(), Base64.NO_WRAP);
        OneStoreLogger.error(config, "Buy", "msg", "user-1", null,
                new PurchaseData("pay-2", "gem", "receipt", notJson));
        entry = lastEntry(Log.ERROR);
        assertEquals("pay-2", entry.getString("paymentID"));
        assertFalse(entry.has("developerPayload"));
    }
}
