/*
 * Runs one Robolectric test that starts a BillingServer on a catalog file and points the ALPHA
 * zone's billing URLs at it through system properties. It then sets a user id and drives a
 * ToastGbIapModule for store code "GALAXY" through these steps in order: initialize, a product
 * query, a purchase flow, two purchase queries, and a product query with a null Activity. Every
 * step goes through await, which watches the shared callback counter and idles the main looper
 * until the count rises by one. Steps therefore never overlap. The server is stopped in the
 * finally block whether or not a step fails.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.iap.module.ToastGbIapModule;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BillingServer;

/**
 * Plays the game SDK: drives ToastGbIapModule for store "GALAXY" against the billing server's
 * stand-in and the Galaxy store's stand-in, and prints every callback. No payment is approved, so
 * the purchase comes back USER_CANCELED.
 * <p>
 * mvn -q -B -Pexample test -Dtest=GalaxyIapExample [-Dcatalog=PATH] [-Duser=ID] [-Dproduct=ID]
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyIapExample {

    /**
     * Limit for each await step: 60_000 ms, one minute, before an AssertionError ends the test.
     */
    private static final long TIMEOUT_MILLIS = 60_000;

    /**
     * Shared by every listener below. Each response must add exactly one, or await either times
     * out or moves on too early.
     */
    private final AtomicInteger callbacks = new AtomicInteger();

    @Test
    public void play() throws Exception {
        // Read from -Dcatalog; the default is a path relative to the working directory.
        final Path catalog = Paths.get(System.getProperty("catalog", "stubs/catalog.json"));
        // The catalog is read and parsed even when -Dproduct is given, because the default
        // argument is evaluated first. Without -Dproduct, the product is the productId of the
        // first entry in "products". An empty or missing array throws JSONException here.
        final String product = System.getProperty("product", new JSONObject(
                new String(Files.readAllBytes(catalog), "UTF-8"))
                .getJSONArray("products").getJSONObject(0).getString("productId"));
        final BillingServer server = BillingServer.start(catalog);
        try {
            // Both properties are set before the module is built; the module is created below with
            // zone ALPHA.
            System.setProperty("pridalio.mobill.url.ALPHA", server.url());
            System.setProperty("pridalio.mobill.acceleration.url.ALPHA", server.url());
            // setup() takes the activity through create, start and resume, so it is a live
            // Activity for the module calls.
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // setUserId posts USER_ID_CHANGED_ACTION to the main looper. Receivers get it only
            // when the looper is idled, which first happens inside await.
            ToastSdk.setUserId(activity, System.getProperty("user", "player-1"));
            System.out.println("Billing server " + server.url() + ", catalog " + catalog
                    + ", user " + ToastSdk.getUserId());

            final ToastGbIapModule module = new ToastGbIapModule(activity, "example-app-key",
                    "GALAXY", ToastGbServiceZone.ALPHA);
            // The purchase result arrives here, not through launchPurchaseFlow, so this listener
            // is what the second await waits for. It counts once per update, however many results
            // the update carries.
            module.setPurchasesUpdatedListener((storeCode, results) -> {
                for (ToastGbIapPurchaseResult each : results) {
                    print("launchPurchaseFlow(" + product + ")", each.getResult());
                    print(each.getPurchase());
                }
                callbacks.incrementAndGet();
            });
            module.initialize();
            System.out.println("initialize: isInitialized=" + module.isInitialized());

            // Each lambda only issues the call; await waits for the one callback that answers it.
            await(() -> module.requestProductDetails(activity, productListener("requestProductDetails")));
            await(() -> module.launchPurchaseFlow(activity, ToastGbIapPurchaseFlowParams.newBuilder()
                    .setProductId(product)
                    .setGamebasePayload("example-gamebase-payload")
                    .setDeveloperPayload("example-developer-payload")
                    .build()));
            await(() -> module.requestConsumablePurchases(activity,
                    purchasesListener("requestConsumablePurchases")));
            await(() -> module.requestActivatedPurchases(activity,
                    purchasesListener("requestActivatedPurchases")));
            // await still needs one callback here. If the module answers a null Activity without
            // calling the listener, this step ends with an AssertionError after TIMEOUT_MILLIS.
            await(() -> module.requestProductDetails(null,
                    productListener("requestProductDetails(null Activity)")));

            // Runs only after every awaited callback has arrived.
            module.dispose();
            System.out.println("dispose: done");
        } finally {
            server.stop();
        }
    }

    /** Runs the call, then idles the main looper until one more callback has arrived. */
    private void await(Runnable call) throws InterruptedException {
        // The target is taken before the call runs, so a callback delivered inside call.run() is
        // still counted. For example, a count of 3 gives an expected value of 4.
        final int expected = callbacks.get() + 1;
        call.run();
        final long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (callbacks.get() < expected) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No callback within " + TIMEOUT_MILLIS + " ms");
            }
            // Robolectric's main looper runs posted work only when idled, so callbacks posted
            // there run on this line. The sleep gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ToastGbIapProductDetailsResponseListener productListener(String call) {
        // productDetails holds the store's products. products holds the ones printed as absent
        // from the store. Either may be null and is then skipped.
        return (storeCode, result, productDetails, products) -> {
            print(call, result);
            if (productDetails != null) {
                for (ToastGbIapProduct each : productDetails) {
                    System.out.println("  product " + each.getProductId() + " \"" + each.getProductName()
                            + "\" " + each.getPrice() + " " + each.getCurrency() + " ("
                            + each.getLocalizedPrice() + ", " + each.getPriceAmountMicros() + " micros)");
                }
            }
            if (products != null) {
                for (ToastGbIapProduct each : products) {
                    System.out.println("  not in the store: " + each.getProductId() + " \""
                            + each.getProductName() + "\"");
                }
            }
            // Counted after printing, so the output of this step is complete before await returns.
            callbacks.incrementAndGet();
        };
    }

    private ToastGbIapPurchasesResponseListener purchasesListener(String call) {
        return (storeCode, result, purchases) -> {
            print(call, result);
            if (purchases != null) {
                for (ToastGbIapPurchase each : purchases) {
                    print(each);
                }
            }
            callbacks.incrementAndGet();
        };
    }

    /**
     * result must not be null; both listeners pass the one they receive.
     */
    private static void print(String call, ToastGbIapResult result) {
        System.out.println(call + ": code " + result.getCode() + ", " + result.getMessage());
    }

    private static void print(ToastGbIapPurchase purchase) {
        // A purchase result may carry no purchase; nothing is printed then.
        if (purchase != null) {
            System.out.println("  purchase " + purchase.getProductId() + " payment "
                    + purchase.getPaymentId() + " (seq " + purchase.getPaymentSequence() + ") "
                    + purchase.getPrice() + " " + purchase.getPriceCurrencyCode() + " for "
                    + purchase.getUserId() + ", gamebasePayload " + purchase.getGamebasePayload()
                    + ", developerPayload " + purchase.getDeveloperPayload());
        }
    }
}
