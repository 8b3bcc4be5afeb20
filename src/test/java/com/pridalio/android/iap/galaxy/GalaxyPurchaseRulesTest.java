/*
 * Builds a BillingServer from stubs/catalog.json and points both REAL-zone URL properties at it,
 * so clients built for ServiceZone.REAL talk to it. IapHelper state is reset before each test.
 * Purchases come from pay, which runs a store payment carrying a given payload, or from buy, which
 * first reserves on the server and then pays with the matching reserved payload. Server and store
 * calls go through bg on one worker thread. tearDown stops the server, shuts down the worker and
 * clears the properties.
 */
package com.pridalio.android.iap.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchaseRequest;
import com.pridalio.android.iap.galaxy.client.PurchaseClientHelper;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.BillingServer;

/**
 * The rules the Galaxy purchase flows rest on, against the billing server and store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyPurchaseRulesTest {

    private static final String APP_KEY = "app-key";
    private static final String USER = "user-1";
    /**
     * Both the normal and the acceleration address are set, so the server is reached whichever one
     * the client chooses.
     */
    private static final String[] URL_PROPERTIES = {
            "pridalio.mobill.url.REAL", "pridalio.mobill.acceleration.url.REAL"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One worker serves every bg call, so background calls run strictly in the order they are
     * submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private BillingServer server;
    private GalaxyPurchaseClient client;
    /**
     * Written by the purchase callback. pay reads it as soon as startPayment returns, so the
     * callback must have run by then.
     */
    private GalaxyPurchase paid;

    @Before
    public void setUp() throws Exception {
        // IapHelper keeps static state, so this stops an approved payment from an earlier test
        // from carrying over.
        IapHelper.reset();
        server = BillingServer.start(Paths.get("stubs/catalog.json"));
        for (String property : URL_PROPERTIES) {
            System.setProperty(property, server.url());
        }
        client = newClient(APP_KEY);
    }

    @After
    public void tearDown() {
        server.stop();
        worker.shutdownNow();
        for (String property : URL_PROPERTIES) {
            System.clearProperty(property);
        }
    }

    @Test
    public void payloadsEncodeParseAndTellKindsApart() throws Exception {
        // A reserved payload round-trips through the store purchase: product type, payment
        // sequence, app key and user all come back as encoded.
        GalaxyPurchase reserved = pay(PayloadFactory.createReservedPayload(APP_KEY, "CONSUMABLE", "42", USER).encode());
        ReservedPurchasePayload parsed = PayloadFactory.parseReservedPayloadFromPurchase(reserved);
        assertEquals("CONSUMABLE", parsed.getProductType());
        assertEquals("42", parsed.getPaymentSeq());
        assertTrue(parsed.isAppKey(APP_KEY) && parsed.isUserId(USER) && !parsed.isUserId("user-2"));
        // The non-reserved parser returns null for a reserved payload, and the reserved parser
        // does the same for a non-reserved one below, so each parser accepts only its own kind.
        assertNull(PayloadFactory.parsePayloadFromPurchase(reserved));

        GalaxyPurchase nonReserved = pay(PayloadFactory.createPayload("CONSUMABLE", 1.99, USER).encode());
        assertNull(PayloadFactory.parseReservedPayloadFromPurchase(nonReserved));
        NonReservedPurchasePayload parsedNonReserved = PayloadFactory.parsePayloadFromPurchase(nonReserved);
        assertEquals(1.99, parsedNonReserved.getPrice(), 0);
        assertTrue(parsedNonReserved.isUserId(USER));

        // A payload that is not Base64 gives null from both parsers rather than an exception.
        GalaxyPurchase notBase64 = pay("not base64");
        assertNull(PayloadFactory.parseReservedPayloadFromPurchase(notBase64));
        assertNull(PayloadFactory.parsePayloadFromPurchase(notBase64));
    }

    @Test
    public void payloadOfAnotherUserOrAppKeyFailsWithCode6BeforeAnyServerCall() throws Exception {
        GalaxyPurchase reserved = buy();
        ReservedPurchasePayload payload = PayloadFactory.parseReservedPayloadFromPurchase(reserved);
        GalaxyPurchase nonReserved = pay(PayloadFactory.createPayload("CONSUMABLE", 1.99, USER).encode());
        // Same store and server, but a different app key, which the reserved payload's app-key
        // check must reject.
        GalaxyPurchaseClient otherApp = newClient("other-app-key");
        // A server call would now fail with NETWORK_NOT_CONNECTED instead of 6.
        server.stop();

        // The user does not match the payload's user. The expected code is 6, which the comment
        // above shows comes before any server call.
        assertCode(6, () -> new ReservedVerifyPurchaseTask(client, reserved, "user-2", payload).execute());
        assertCode(6, () -> new ReservedVerifyPurchaseTask(otherApp, reserved, USER, payload).execute());
        // The non-reserved task applies the same user check to its own payload kind.
        assertCode(6, () -> new NonReservedVerifyPurchaseTask(client, nonReserved, "user-2",
                PayloadFactory.parsePayloadFromPurchase(nonReserved)).execute());
    }

    @Test
    public void verifyPurchaseTaskConsumesOnRefundAndTolerates104Only() throws Exception {
        // 105 from verification: the consumable purchase is still consumed, and the error rethrown.
        GalaxyPurchase refunded = buy();
        // Marking the payment as refunded before verification makes verification itself fail.
        server.markRefunded(refunded.getPaymentId());
        assertCode(IapResult.PURCHASE_ALREADY_REFUNDED, () -> reservedTask(refunded).execute());
        // No consumables are left, so the task consumed the purchase on the store even though it
        // threw.
        assertEquals(0, owned());

        // 104 from the status change: tolerated, the purchase is consumed and returned.
        GalaxyPurchase completed = buy();
        // Verifies and completes the purchase directly before the task runs, so the task's own
        // status change meets an already completed purchase.
        bg(() -> {
            String seq = PayloadFactory.parseReservedPayloadFromPurchase(completed).getPaymentSeq();
            client.changePurchaseStatus(client.verifyReservedPurchase(completed, seq).getAccessToken(),
                    "VERIFY_COMPLETED");
            return null;
        });
        // The task returns the verified purchase, matched here by payment ID.
        assertEquals(completed.getPaymentId(), bg(() -> reservedTask(completed).execute()).getPaymentId());
        assertEquals(0, owned());

        // Any other status error (a refund after verification): thrown before consuming.
        final GalaxyPurchase late = buy();
        // Overrides verify to mark the refund only after verification succeeds, so the error comes
        // from the status-change step instead.
        assertCode(IapResult.PURCHASE_ALREADY_REFUNDED, () -> new VerifyPurchaseTask<ReservedPurchasePayload>(
                client, late, USER, PayloadFactory.parseReservedPayloadFromPurchase(late)) {
            @Override
            IapPurchase verify(GalaxyPurchaseClient store, GalaxyPurchase purchase, String userId,
                               ReservedPurchasePayload payload) throws IapException {
                IapPurchase verified = store.verifyReservedPurchase(purchase, payload.getPaymentSeq());
                server.markRefunded(purchase.getPaymentId());
                return verified;
            }
        }.execute());
        // One consumable is still owned, so that status error was thrown before the task consumed
        // anything.
        assertEquals(1, owned());
    }

    @Test
    public void productLookupAndStoreDetails() throws Exception {
        IapProduct product = bg(() -> client.getProduct("GEM_100", false));
        // Asked for "GEM_100", the client returns "gem_100", so product IDs match regardless of
        // case.
        assertEquals("gem_100", product.getProductId());
        IapException unknown = assertThrows(IapException.class, () -> bg(() -> client.getProduct("gem_999", false)));
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, unknown.getResult().getCode());
        // The message must mention "not registered" as well as carry the PRODUCT_UNAVAILABLE code.
        assertTrue(unknown.getMessage().contains("not registered"));

        // Combines the server's product with the store's own product record, which supplies the
        // price fields.
        IapProductDetails details = GalaxyPurchaseClient.toProductDetails(product,
                bg(() -> client.getGalaxyProduct("CONSUMABLE", "gem_100")));
        assertEquals(1.99f, details.getPrice(), 0);
        // Price in micros: 1.99 × 1,000,000 = 1,990,000.
        assertEquals(1990000, details.getPriceAmountMicros());
        assertEquals("USD", details.getPriceCurrencyCode());
        assertEquals("$1.99", details.getLocalizedPrice());
    }

    @Test
    public void iapServicesServesGalaxyOnly() {
        // The builder is reused, so the two service requests differ only in store code.
        IapConfiguration.Builder builder = IapConfiguration.newBuilder(app).setAppKey(APP_KEY)
                .setServiceZone(ServiceZone.REAL).setPurchasesUpdatedListener(results -> { });
        // Only store code GALAXY yields a service; ONESTORE is refused, and the exception message
        // must name the code it refused.
        assertTrue(IapServices.newService(builder.setStoreCode("GALAXY").build()) instanceof GalaxyIapService);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> IapServices.newService(builder.setStoreCode("ONESTORE").build()));
        assertTrue(refused.getMessage().contains("ONESTORE"));
    }

    private GalaxyPurchaseClient newClient(String appKey) {
        // The client's listener writes into the same paid field as pay's helper does.
        return new GalaxyPurchaseClient(app, appKey, ServiceZone.REAL, (result, purchase) -> paid = purchase);
    }

    /** A paid store purchase of gem_100 whose payload carries the payload given. */
    private GalaxyPurchase pay(String payload) {
        // Without this approval the payment is not completed, and the callback sets paid to null.
        IapHelper.approveNextPayment();
        new PurchaseClientHelper(app, (result, purchase) -> paid = purchase).startPayment(
                new GalaxyPurchaseRequest.Builder().setProductId("gem_100").setPayload(payload).build());
        return paid;
    }

    /** A paid purchase of gem_100 reserved on the billing server for USER, as the purchase flow makes it. */
    private GalaxyPurchase buy() throws Exception {
        // The reservation's payment sequence must go into the payload so that verification can
        // find the reservation. The last two arguments are null.
        String seq = bg(() -> client.reservePurchase("CONSUMABLE", "gem_100", 1.99f, "USD", USER, null, null))
                .getPaymentSeq();
        return pay(PayloadFactory.createReservedPayload(APP_KEY, "CONSUMABLE", seq, USER).encode());
    }

    private ReservedVerifyPurchaseTask reservedTask(GalaxyPurchase purchase) {
        // The payload is parsed back from the purchase, so the task checks exactly what the store
        // recorded.
        return new ReservedVerifyPurchaseTask(client, purchase, USER,
                PayloadFactory.parseReservedPayloadFromPurchase(purchase));
    }

    private int owned() throws Exception {
        // Counts the consumables the store still holds for this app; a consumed purchase drops
        // out.
        return bg(() -> client.queryGalaxyPurchases("CONSUMABLE")).size();
    }

    private void assertCode(int code, Callable<?> task) {
        // bg rethrows the task's own exception, so assertThrows sees the IapException directly
        // rather than a wrapper.
        IapException e = assertThrows(IapException.class, () -> bg(task));
        assertEquals(code, e.getResult().getCode());
    }

    /** Runs on a worker thread, as the service does (store and server calls refuse the UI thread). */
    private <T> T bg(Callable<T> task) throws Exception {
        try {
            // The 10-second cap turns a hung call into a TimeoutException instead of blocking the
            // run.
            return worker.submit(task).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so callers see the exception the task itself threw.
            throw (Exception) e.getCause();
        }
    }
}
