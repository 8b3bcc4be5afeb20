/*
 * Tests MobillClient against a BillingServer started from stubs/catalog.json, with the ALPHA-zone
 * URL property pointing at it. A reservation yields a payment sequence and an access token.
 * Verifying a store receipt against it yields a MobillPurchase, and setting its status to
 * VERIFY_COMPLETED makes it appear among the user's consumables. Server refusals arrive as
 * MobillException, which IapExceptions maps to IapResult codes. The tests also cover address
 * choice and how MobillResponse reads its header.
 */
package com.pridalio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapExceptions;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {

    private static final String URL = "pridalio.mobill.url.ALPHA";
    private static final String ACCELERATION_URL = "pridalio.mobill.acceleration.url.ALPHA";

    private BillingServer server;
    private MobillClient client;

    @Before
    public void setUp() throws Exception {
        server = BillingServer.start(Paths.get("stubs", "catalog.json"));
        // Only the normal address is set. The acceleration property stays unset, which the address
        // test relies on.
        System.setProperty(URL, server.url());
        client = new MobillClient.Builder().setAppKey("app-key").setPackageName("com.example.game")
                .setStoreCode("GALAXY").setServiceZone(ServiceZone.ALPHA).build();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(URL);
        // The acceleration property is cleared as well because one test sets it.
        System.clearProperty(ACCELERATION_URL);
    }

    private MobillReservation reserve(String productId) throws MobillException {
        // Every reservation uses the same price, currency, user, country and payloads; only the
        // product varies.
        return client.reservePurchase(ReservationParams.newBuilder().setProductId(productId).setPrice(1.99f)
                .setPriceCurrencyCode("USD").setUserId("user-1").setCountryCode("US")
                .setDeveloperPayload("developer-payload")
                .setExtras(Collections.singletonMap("gamebasePayload", "gamebase-payload")).build());
    }

    private MobillPurchase verify(MobillReservation reservation, String paymentId, String itemId)
            throws MobillException {
        // The receipt JSON carries the payment ID and item ID. itemId is also sent as the product
        // ID, so passing a product other than the reserved one gives a mismatch.
        return client.verifyReservedPurchase(ReservedVerificationParams.newBuilder().setProductId(itemId)
                .setPaymentSequence(reservation.getPaymentSequence())
                .setPurchaseData("{\"mPaymentId\":\"" + paymentId + "\",\"mItemId\":\"" + itemId + "\"}").build());
    }

    private void complete(MobillPurchase purchase) throws MobillException {
        client.changePurchaseStatus(ChangeStatusParams.newBuilder().setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED").build());
    }

    @Test
    public void callsAnswerFromTheServersState() throws Exception {
        // false lists all four catalog products; true lists only the three activated ones.
        assertEquals(4, client.queryProductDetails(false).size());
        List<MobillProductDetails> activated = client.queryProductDetails(true);
        assertEquals(3, activated.size());
        assertEquals("1000001", activated.get(0).getProductSequence());
        assertEquals("100 Gems", activated.get(0).getProductTitle());

        MobillReservation reservation = reserve("gem_100");
        assertFalse(reservation.getAccessToken().isEmpty());
        MobillPurchase purchase = verify(reservation, "payment-1", "gem_100");
        assertEquals("payment-1", purchase.getPaymentId());
        assertEquals(reservation.getPaymentSequence(), purchase.getPaymentSequence());
        assertEquals(reservation.getAccessToken(), purchase.getAccessToken());
        // The developer payload and extras given at reservation come back on the verified
        // purchase.
        assertEquals("developer-payload", purchase.getDeveloperPayload());
        assertEquals("gamebase-payload", purchase.getExtras().get("gamebasePayload"));
        assertEquals("GALAXY", purchase.getStoreCode());
        assertEquals(1.99f, purchase.getPrice(), 0);

        // A purchase that is verified but not completed is not yet listed as a consumable; it
        // appears only after the status change.
        assertTrue(client.queryConsumablePurchases("user-1").isEmpty());
        complete(purchase);
        List<MobillPurchase> consumables = client.queryConsumablePurchases("user-1");
        assertEquals(1, consumables.size());
        assertEquals("payment-1", consumables.get(0).getPaymentId());

        // Unreserved verification needs no reservation; the server still assigns an access token
        // and a product sequence.
        MobillPurchase unreserved = client.verifyUnreservedPurchase(UnreservedVerificationParams.newBuilder()
                .setProductId("gem_500").setPurchaseData("{\"mPaymentId\":\"payment-2\",\"mItemId\":\"gem_500\"}")
                .setPrice(8.99f).setPriceCurrencyCode("USD").setUserId("user-1").setCountryCode("US").build());
        assertEquals("payment-2", unreserved.getPaymentId());
        assertEquals("1000002", unreserved.getProductSeq());
        assertFalse(unreserved.getAccessToken().isEmpty());
    }

    @Test
    public void refusalsBecomeMobillExceptions() throws Exception {
        // A failure header: code and message are the header's.
        MobillException e = assertThrows(MobillException.class, () -> reserve("no_such_product"));
        // An unknown product is refused in the response header, which supplies both the code and
        // the message.
        assertEquals(MobillResult.REQUEST_REFUSED, e.getResult().getCode());
        assertEquals("Unknown product: no_such_product", e.getResult().getMessage());

        // Trace errors: code and message are the trace error's.
        MobillReservation reservation = reserve("gem_100");
        // A receipt for gem_500 against the gem_100 reservation fails verification.
        e = assertThrows(MobillException.class, () -> verify(reservation, "payment-1", "gem_500"));
        assertEquals(MobillResult.VERIFICATION_FAILED, e.getResult().getCode());

        MobillPurchase purchase = verify(reservation, "payment-1", "gem_100");
        complete(purchase);
        // Completing the same purchase a second time is refused with an "already consumed"
        // message.
        e = assertThrows(MobillException.class, () -> complete(purchase));
        assertEquals("The purchase was already consumed.", e.getResult().getMessage());
        // IapExceptions maps that refusal to IapResult code 104.
        assertEquals(104, IapExceptions.newException(e).getResult().getCode());

        server.markRefunded("payment-1");
        // After the refund, verifying the same payment again maps to code 105.
        e = assertThrows(MobillException.class, () -> verify(reservation, "payment-1", "gem_100"));
        assertEquals(105, IapExceptions.newException(e).getResult().getCode());
    }

    @Test
    public void addressComesFromTheZonesProperty() throws Exception {
        client.setEnabledAccelerationDomain(true);
        // With acceleration on and its property unset, the call fails on the client side, and the
        // message names the missing property.
        MobillException e = assertThrows(MobillException.class, () -> client.queryProductDetails(false));
        assertEquals(MobillResult.CLIENT_ERROR, e.getResult().getCode());
        assertTrue(e.getMessage().contains(ACCELERATION_URL));

        // Nothing listens on port 0: only the acceleration address reaches the server.
        System.setProperty(ACCELERATION_URL, server.url());
        System.setProperty(URL, "http://127.0.0.1:0");
        // The acceleration address is used, so the full catalog of four comes back.
        assertEquals(4, client.queryProductDetails(false).size());
        client.setEnabledAccelerationDomain(false);
        // Switching acceleration off takes effect on the next call without rebuilding the client.
        // The normal address now points where nothing listens, which gives NETWORK_ERROR.
        e = assertThrows(MobillException.class, () -> client.queryProductDetails(false));
        assertEquals(MobillResult.NETWORK_ERROR, e.getResult().getCode());
    }

    @Test
    public void responseRules() throws Exception {
        // A header with no resultCode, or one that is not a number, reads as 9.
        assertEquals(9, new MobillResponse("{\"header\":{}}").getResultCode());
        assertEquals(9, new MobillResponse("{\"header\":{\"resultCode\":\"x\"}}").getResultCode());
        // A response counts as successful only when resultCode is 0 and isSuccessful is true
        // together.
        assertFalse(new MobillResponse("{\"header\":{\"resultCode\":0}}").isSuccessful());
        assertFalse(new MobillResponse("{\"header\":{\"resultCode\":1,\"isSuccessful\":true}}").isSuccessful());
        assertTrue(new MobillResponse("{\"header\":{\"resultCode\":0,\"isSuccessful\":true}}").isSuccessful());
    }
}
