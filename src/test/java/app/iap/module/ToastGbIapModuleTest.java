/*
 * Drives the store module under Robolectric. setUp starts a BillingServer from a catalog file and
 * points the module's ALPHA URLs at it through system properties. It then resets IapHelper, sets a
 * user, and initializes a GALAXY module whose listener collects every purchase update.
 * Asynchronous answers are awaited by polling shared fields while idling the main looper, so each
 * step blocks until a listener fires or 30 seconds pass. IapHelper.approveNextPayment decides
 * whether the next payment succeeds; without it, a flow ends with code 1.
 */
package app.iap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class ToastGbIapModuleTest {

    private BillingServer server;
    private Activity activity;
    private ToastGbIapModule module;
    /**
     * A copy-on-write list, because the updated listener may add results from whichever thread the
     * module calls back on while the test thread polls and reads.
     */
    private final List<ToastGbIapPurchaseResult> updates = new CopyOnWriteArrayList<>();

    /**
     * Volatile, because request and await poll it across threads. Both listeners write it last, so
     * the lists they set first are visible once a non-null result is seen.
     */
    private volatile ToastGbIapResult result;
    private List<ToastGbIapProduct> details;
    private List<ToastGbIapProduct> products;
    private List<ToastGbIapPurchase> purchases;
    private final ToastGbIapProductDetailsResponseListener detailsListener = (s, r, d, p) -> {
        details = d;
        products = p;
        result = r;
    };
    private final ToastGbIapPurchasesResponseListener purchasesListener = (s, r, p) -> {
        purchases = p;
        result = r;
    };

    @Before
    public void setUp() throws Exception {
        // Every test starts a fresh server, and tearDown stops it.
        server = BillingServer.start(Paths.get("stubs/catalog.json"));
        // Both ALPHA properties target the local server, matching the ALPHA zone passed to the
        // module below.
        System.setProperty("pridalio.mobill.url.ALPHA", server.url());
        System.setProperty("pridalio.mobill.acceleration.url.ALPHA", server.url());
        // Clears IapHelper state so approvals and owned items from one test do not reach the next.
        IapHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the module is built, so the service initialize creates picks up player-1,
        // which initializeBuildsTheServiceOnce checks.
        ToastSdk.setUserId(activity, "player-1");
        module = new ToastGbIapModule(activity, "app-key", "GALAXY", ToastGbServiceZone.ALPHA);
        // Registered before initialize, so updates triggered during initialization are collected
        // too.
        module.setPurchasesUpdatedListener((storeCode, results) -> updates.addAll(results));
        module.initialize();
    }

    @After
    public void tearDown() {
        // dispose runs only while the service field is set, which keeps tearDown from disposing a
        // module whose service is gone.
        if (module.iapService != null) {
            module.dispose();
        }
        server.stop();
    }

    @Test
    public void initializeBuildsTheServiceOnce() {
        assertTrue(module.isInitialized());
        assertEquals("player-1", module.iapService.getUserId());
        assertThrows(IllegalStateException.class, module::initialize);
    }

    @Test
    public void productDetailsJoinServerAndStore() throws Exception {
        request(() -> module.requestProductDetails(activity, detailsListener));
        assertTrue(result.isSuccess());
        // Products the store prices come back in details, and the rest in products. The expected
        // ids come from stubs/catalog.json.
        assertEquals("[gem_100, gem_500]", ids(details));
        assertEquals(1.99f, details.get(0).getPrice(), 0f);
        // Micros are the price times one million: 1.99 gives 1990000, and 8990000 stands for 8.99
        // on gem_500.
        assertEquals(1990000L, details.get(0).getPriceAmountMicros());
        assertEquals(8990000L, details.get(1).getPriceAmountMicros());
        assertTrue(details.get(0).getLocalizedPrice().contains("1.99"));
        assertEquals("[old_coin_pack]", ids(products));

        // Called without request(), and result still holds the earlier success. The assertion
        // therefore proves the error was delivered before requestProductDetails returned.
        module.requestProductDetails(null, detailsListener);
        assertEquals(ToastGbIapResult.INVALID_PARAMETER, result.getCode());
    }

    @Test
    public void unpaidOrUserlessPurchasesFail() throws Exception {
        ToastGbIapPurchaseResult unpaid = purchase();
        assertEquals(1, unpaid.getResult().getCode()); // USER_CANCELED
        assertNull(unpaid.getPurchase());

        // The approval is given after the user is cleared, so this failure comes from the missing
        // user and not from an unpaid payment.
        ToastSdk.setUserId(activity, null);
        IapHelper.approveNextPayment();
        assertEquals(9, purchase().getResult().getCode()); // USER_ID_NOT_REGISTERED
    }

    @Test
    public void approvedPurchaseIsVerifiedConsumedAndCompleted() throws Exception {
        IapHelper.approveNextPayment();
        ToastGbIapPurchaseResult approved = purchase();
        assertTrue(approved.getResult().getMessage(), approved.getResult().isSuccess());
        ToastGbIapPurchase purchase = approved.getPurchase();
        assertEquals("gem_100", purchase.getProductId());
        assertEquals("gamebase", purchase.getGamebasePayload());
        assertEquals("developer", purchase.getDeveloperPayload());
        // Nothing stays owned in IapHelper after success, which shows the purchase was consumed in
        // the store.
        assertEquals(0, owned());

        request(() -> module.requestConsumablePurchases(activity, purchasesListener));
        // The verified purchase then appears in the consumable listing under the same payment id.
        assertEquals(purchase.getPaymentId(), purchases.get(0).getPaymentId());
    }

    @Test
    public void consumablePurchasesReprocessUnconfirmedStorePurchases() throws Exception {
        buyInStoreOnly();
        // gem_500 was paid in the store only, so this query must pick it up, list it, and leave
        // nothing owned.
        request(() -> module.requestConsumablePurchases(activity, purchasesListener));
        assertTrue(result.isSuccess());
        assertEquals("[gem_500]", ids(purchases));
        assertEquals(0, owned());
    }

    @Test
    public void activatedPurchasesAreNotSupported() throws Exception {
        request(() -> module.requestActivatedPurchases(activity, purchasesListener));
        // The error arrives through the listener with a null list, not as an exception.
        assertEquals(ToastGbIapResult.NOT_SUPPORTED_MODULE, result.getCode());
        assertNull(purchases);
    }

    @Test
    public void userIdChangeReprocessesTheUsersPurchases() throws Exception {
        buyInStoreOnly();
        // Changing the user alone, with no request, must start processing of the owned purchase.
        // await polls until nothing is owned.
        ToastSdk.setUserId(activity, "player-2");
        await(() -> owned() == 0);
        assertEquals("player-2", module.iapService.getUserId());

        request(() -> module.requestConsumablePurchases(activity, purchasesListener));
        // The reprocessed purchase is recorded under the new user, not the one active when it was
        // bought.
        assertEquals("player-2", purchases.get(0).getUserId());
    }

    @Test
    public void requestsAfterDisposeThrow() {
        module.dispose();
        assertThrows(IllegalStateException.class,
                () -> module.requestConsumablePurchases(activity, purchasesListener));
    }

    private ToastGbIapPurchaseResult purchase() throws Exception {
        // Cleared first, so await waits for this flow's outcome and not for one left over from
        // earlier.
        updates.clear();
        module.launchPurchaseFlow(activity, ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId("gem_100")
                .setGamebasePayload("gamebase")
                .setDeveloperPayload("developer")
                .build());
        // launchPurchaseFlow returns before the outcome, which arrives through the listener set in
        // setUp.
        await(() -> !updates.isEmpty());
        // Only the first update is returned, since a flow for one product is expected to yield one
        // result.
        return updates.get(0);
    }

    /** A paid store purchase that never reached the billing server. */
    private void buyInStoreOnly() throws Exception {
        // Any queued request runs after initialize's reprocessing, so that one takes nothing.
        request(() -> module.requestConsumablePurchases(activity, purchasesListener));
        IapHelper.approveNextPayment();
        // Calling IapHelper directly skips the module, so nothing is verified or consumed. The
        // empty callback ignores the outcome, and owned() checks it instead.
        IapHelper.getInstance(activity).startPayment("gem_500", null, false, (error, item) -> { });
        assertEquals(1, owned());
    }

    private int owned() {
        // The one-element array lets the lambda write the count. It is read right after the call,
        // so the callback is expected to run before getOwnedList returns.
        final int[] count = new int[1];
        IapHelper.getInstance(activity).getOwnedList("item", (error, items) -> count[0] = items.size());
        return count[0];
    }

    private void request(Runnable request) throws Exception {
        // Reset first, so a value from an earlier request cannot end the wait.
        result = null;
        request.run();
        await(() -> result != null);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Each pass idles the main looper so that posted callbacks run, then sleeps 10 ms to let
        // other threads progress. After 30 seconds the assertion fails the test.
        final long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String ids(List<?> list) {
        final List<String> ids = new ArrayList<>();
        for (Object each : list) {
            // Accepts either element type. Any other element throws ClassCastException, and a null
            // list throws NullPointerException.
            ids.add(each instanceof ToastGbIapProduct ? ((ToastGbIapProduct) each).getProductId()
                    : ((ToastGbIapPurchase) each).getProductId());
        }
        // List.toString gives the bracketed form the assertions compare against, such as [gem_100,
        // gem_500].
        return ids.toString();
    }
}
