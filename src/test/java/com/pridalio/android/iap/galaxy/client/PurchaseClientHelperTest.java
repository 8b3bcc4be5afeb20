/*
 * Tests PurchaseClientHelper against the IapHelper store library as it runs under Robolectric:
 * catalog lookups, payment outcomes and the mapping from store failures to IapResult codes. The
 * helper's payment callback records the last result and purchase in fields, which tests read right
 * after startPayment. The catalog comes from the file named by the "catalog" system property,
 * which tearDown clears. An operation mode in the app's manifest metadata makes every later
 * request fail.
 */
package com.pridalio.android.iap.galaxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.result.ResultMapper;
import com.pridalio.android.iap.galaxy.util.GalaxyExceptions;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseClientHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private GalaxyStoreResult paymentResult;
    private GalaxyPurchase payment;
    private PurchaseClientHelper helper;

    @Before
    public void setUp() {
        // Clears IapHelper's static state, so an approval or purchase from another test cannot
        // leak in.
        IapHelper.reset();
        helper = newHelper();
    }

    @After
    public void tearDown() {
        System.clearProperty("catalog");
    }

    private PurchaseClientHelper newHelper() {
        // Each payment overwrites both fields, so a cancelled payment leaves payment null.
        return new PurchaseClientHelper(app, (result, purchase) -> {
            paymentResult = result;
            payment = purchase;
        });
    }

    private void pay(String productId, String payload) {
        helper.startPayment(new GalaxyPurchaseRequest.Builder().setProductId(productId).setPayload(payload).build());
    }

    /** Runs off the main thread, as consumePurchase requires. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        // A new executor per call, shut down in finally even when the call fails or times out.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // This does not unwrap failures: an assertion failing inside the call arrives as an
            // ExecutionException, which still fails the test.
            return executor.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private static List<String> ids(List<GalaxyProduct> products) {
        List<String> ids = new ArrayList<>();
        for (GalaxyProduct product : products) {
            ids.add(product.getProductId());
        }
        return ids;
    }

    @Test
    public void productDetailsKeepOnlyTheRequestedType() throws Exception {
        File catalog = folder.newFile("catalog.json");
        // Two products that differ in type: "gem" is CONSUMABLE and "vip" is AUTO_RENEWABLE, and
        // both are in the store.
        Files.write(catalog.toPath(), ("{\"products\":["
                + "{\"productId\":\"gem\",\"productType\":\"CONSUMABLE\",\"title\":\"Gem\",\"description\":\"A gem\","
                + "\"price\":1.5,\"currency\":\"EUR\",\"inStore\":true},"
                + "{\"productId\":\"vip\",\"productType\":\"AUTO_RENEWABLE\",\"title\":\"VIP\",\"description\":\"Monthly\","
                + "\"price\":4.99,\"currency\":\"USD\",\"inStore\":true}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("catalog", catalog.getPath());
        List<String> both = Arrays.asList("gem", "vip");

        // Both IDs are requested, but only the product whose type matches comes back.
        List<GalaxyProduct> items = helper.getProductsDetails("CONSUMABLE", both);
        assertEquals(Collections.singletonList("gem"), ids(items));
        GalaxyProduct gem = items.get(0);
        // Joining the fields lets one comparison cover title, description, price and currency; the
        // price 1.5 prints as "1.5".
        assertEquals("Gem|A gem|1.5|EUR", gem.getTitle() + "|" + gem.getDescription() + "|" + gem.getPrice() + "|" + gem.getCurrencyCode());
        assertEquals(Collections.singletonList("vip"), ids(helper.getProductsDetails("AUTO_RENEWABLE", both)));
    }

    @Test
    public void unpaidPaymentIsCancelledAndMapsToUserCanceled() {
        // No approveNextPayment beforehand, so this payment is not paid.
        pay("gem_100", "payload");

        assertTrue(paymentResult.isFailure());
        assertNull(payment);
        IapResult mapped = ResultMapper.toIapResult(paymentResult);
        assertEquals(IapResult.USER_CANCELED, mapped.getCode());
        // The mapped result's cause wraps the very same store result object, not a copy.
        assertSame(paymentResult, ((GalaxyStoreException) mapped.getCause()).getResult());
    }

    @Test
    public void storeFailuresMapOntoIapCodes() {
        // Each row pairs a store code with the IapResult code it must map to. The check also
        // requires the result's cause to be the same exception object.
        int[][] codes = {{-1011, IapResult.SERVICE_TIMEOUT}, {HelperDefine.IAP_ERROR_NEED_APP_UPGRADE, IapResult.GALAXY_NOT_UPDATED},
                {-9999, IapResult.GALAXY_PURCHASE_FAILED}};
        for (int[] code : codes) {
            GalaxyStoreException failure = new GalaxyStoreException(new GalaxyStoreResult(code[0], "failed"));
            IapResult result = GalaxyExceptions.toIapException(failure).getResult();
            assertEquals(code[1], result.getCode());
            assertSame(failure, result.getCause());
        }
    }

    @Test
    public void approvedPaymentIsOwnedUntilConsumed() throws Exception {
        IapHelper.approveNextPayment();
        pay("gem_100", "payload-1");

        assertEquals(0, paymentResult.getCode());
        final GalaxyPurchase purchase = payment;
        // The request's payload comes back as the pass-through parameter.
        assertEquals("gem_100|payload-1", purchase.getProductId() + "|" + purchase.getPassThroughParam());
        // The receipt is JSON whose mPurchaseId equals the purchase ID.
        assertEquals(purchase.getPurchaseId(), new JSONObject(purchase.getReceipt()).getString("mPurchaseId"));

        onWorker(() -> {
            List<GalaxyPurchase> owned = helper.getOwnedPurchases("CONSUMABLE");
            assertEquals(1, owned.size());
            assertEquals(purchase.getPurchaseId(), owned.get(0).getPurchaseId());
            // Consuming removes the purchase from the owned list, as the next assertion checks.
            helper.consumePurchase(purchase);
            assertTrue(helper.getOwnedPurchases("CONSUMABLE").isEmpty());
            // Consumed, the purchase is unknown to the store.
            GalaxyStoreException e = assertThrows(GalaxyStoreException.class, () -> helper.consumePurchase(purchase));
            // A second consume must fail with store code -9999.
            assertEquals(-9999, e.getResult().getCode());
            return null;
        });
    }

    @Test
    public void failureModeFromManifestMakesEveryRequestFail() throws Exception {
        IapHelper.approveNextPayment();
        // A null payload is accepted for a paid purchase.
        pay("gem_100", null);
        // Captured while requests still succeed, so the consume attempt below has a real purchase
        // to try.
        final GalaxyPurchase purchase = payment;
        Bundle metaData = new Bundle();
        metaData.putString("com.pridalio.sdk.iap.galaxy.operation_mode", "OPERATION_MODE_TEST_FAILURE");
        // Writes the operation-mode key into the app's manifest metadata through the
        // package-manager shadow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The helper is rebuilt after the metadata change, so it is created with the failure mode
        // already in place.
        helper = newHelper();

        onWorker(() -> {
            assertThrows(GalaxyStoreException.class, () -> helper.getProductsDetails("CONSUMABLE", Collections.singletonList("gem_100")));
            assertThrows(GalaxyStoreException.class, () -> helper.getOwnedPurchases("CONSUMABLE"));
            assertThrows(GalaxyStoreException.class, () -> helper.consumePurchase(purchase));
            return null;
        });
        // In this mode even an approved payment ends as a failure with no purchase.
        IapHelper.approveNextPayment();
        pay("gem_100", null);
        assertTrue(paymentResult.isFailure());
        assertNull(payment);
    }
}
