// Stands in for the game's billing server that MobillClient (com.pridalio.android.iap.mobill) talks
// to: an HTTP server on 127.0.0.1, port chosen at start, state in memory, products from a catalog
// file (stubs/catalog.json). Every call is a POST of a JSON body; every answer is
// {"header":{"isSuccessful","resultCode","resultMessage"},"result":{...}}, a refused purchase with
// result.traceError {"code","message"}. A purchase is recorded only from a store receipt.
package stubs;

import com.pridalio.android.iap.mobill.MobillResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServer {

    private static final String COMPLETED = "VERIFY_COMPLETED";

    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    /** By payment sequence. */
    private final Map<String, JSONObject> reservations = new HashMap<>();
    /** By the store's payment id. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Set<String> refunded = new HashSet<>();
    private final HttpServer server;
    private int sequence;

    private BillingServer(Path catalogFile) throws IOException, JSONException {
        JSONArray products = new JSONObject(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8))
                .getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            catalog.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BillingServer start(Path catalogFile) throws IOException, JSONException {
        return new BillingServer(catalogFile);
    }

    /** The address to set as pridalio.mobill.url.ZONE. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The store refunded this payment: its purchase is answered "refunded" from now on. */
    public synchronized void markRefunded(String paymentId) {
        refunded.add(paymentId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath(), request).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        try {
            return new JSONObject().put("header", header(0, "SUCCESS")).put("result", result(path, request));
        } catch (Refusal r) {
            if (r.code == MobillResult.REQUEST_REFUSED) {
                return new JSONObject().put("header", header(r.code, r.getMessage()));
            }
            JSONObject traceError = new JSONObject().put("code", r.code).put("message", r.getMessage());
            return new JSONObject().put("header", header(MobillResult.REQUEST_REFUSED, "The purchase was refused."))
                    .put("result", new JSONObject().put("traceError", traceError));
        }
    }

    private static JSONObject header(int code, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", code == 0).put("resultCode", code).put("resultMessage", message);
    }

    private JSONObject result(String path, JSONObject request) throws JSONException, Refusal {
        switch (path) {
            case "/products":
                return new JSONObject().put("products", new JSONArray(catalog.values()));
            case "/purchases/consumable":
                JSONArray completed = new JSONArray();
                for (JSONObject purchase : purchases.values()) {
                    if (purchase.getString("userId").equals(request.optString("userId"))
                            && COMPLETED.equals(purchase.optString("purchaseStatus"))
                            && !refunded.contains(purchase.getString("paymentId"))) {
                        completed.put(purchase);
                    }
                }
                return new JSONObject().put("purchases", completed);
            case "/purchases/reserve":
                return reserve(request);
            case "/purchases/verify/reserved":
                JSONObject reservation = reservations.get(request.optString("paymentSeq"));
                if (reservation == null) {
                    throw new Refusal(MobillResult.REQUEST_REFUSED, "Unknown reservation: " + request.optString("paymentSeq"));
                }
                return verify(request, reservation);
            case "/purchases/verify/unreserved":
                return verify(request, reserve(request));
            case "/purchases/status":
                for (JSONObject purchase : purchases.values()) {
                    if (purchase.getString("accessToken").equals(request.optString("accessToken"))) {
                        checkNotRefunded(purchase.getString("paymentId"));
                        if (COMPLETED.equals(purchase.optString("purchaseStatus"))) {
                            throw new Refusal(MobillResult.ALREADY_CONSUMED, "The purchase was already consumed.");
                        }
                        purchase.put("purchaseStatus", request.getString("purchaseStatus"));
                        return new JSONObject();
                    }
                }
                throw new Refusal(MobillResult.REQUEST_REFUSED, "Unknown access token.");
            default:
                throw new Refusal(MobillResult.REQUEST_REFUSED, "Unknown call: " + path);
        }
    }

    /** A new payment sequence and access token; the request's payload and extras are kept. */
    private JSONObject reserve(JSONObject request) throws JSONException, Refusal {
        JSONObject product = catalog.get(request.optString("productId"));
        if (product == null) {
            throw new Refusal(MobillResult.REQUEST_REFUSED, "Unknown product: " + request.optString("productId"));
        }
        String paymentSeq = String.valueOf(++sequence);
        JSONObject reservation = new JSONObject(request.toString())
                .put("productSeq", product.getString("productSeq"))
                .put("productType", product.getString("productType"))
                .put("paymentSeq", paymentSeq)
                .put("accessToken", UUID.randomUUID().toString());
        reservations.put(paymentSeq, reservation);
        return reservation;
    }

    /** Records the purchase the receipt backs, or answers the one recorded for its payment id. */
    private JSONObject verify(JSONObject request, JSONObject reservation) throws JSONException, Refusal {
        String paymentId = "";
        String itemId = "";
        try {
            JSONObject receipt = new JSONObject(request.optString("purchaseData"));
            paymentId = receipt.optString("mPaymentId");
            itemId = receipt.optString("mItemId");
        } catch (JSONException e) {
            // Not a receipt: refused below.
        }
        if (paymentId.isEmpty() || !itemId.equals(reservation.getString("productId"))) {
            throw new Refusal(MobillResult.VERIFICATION_FAILED, "The store's receipt does not back this purchase.");
        }
        checkNotRefunded(paymentId);
        JSONObject purchase = purchases.get(paymentId);
        if (purchase == null) {
            purchase = new JSONObject(reservation.toString())
                    .put("paymentId", paymentId)
                    .put("purchaseTime", System.currentTimeMillis());
            purchases.put(paymentId, purchase);
        }
        return purchase;
    }

    private void checkNotRefunded(String paymentId) throws Refusal {
        if (refunded.contains(paymentId)) {
            throw new Refusal(MobillResult.REFUNDED, "The purchase was refunded.");
        }
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
