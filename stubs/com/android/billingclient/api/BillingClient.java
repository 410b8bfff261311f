// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing 5-7): a client on a device without the Play Store; it connects at once, prices products from catalogue.json and ends every purchase unpaid unless a test sets testPaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Every answer arrives on the main looper. Purchases made and not yet consumed are kept in the
 * preferences file "billing_standin" (purchase token -> {"json", "signature"}).
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /**
     * Test-only switch: code among the tests sets it to true to make the purchase flow end paid
     * (OK with one Purchase). The app never sets it; while false, every flow ends as
     * USER_CANCELED, as it does when nobody can pay.
     */
    public static volatile boolean testPaid;

    private static JSONObject catalogue;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted; no purchase here is ever pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("A context and a PurchasesUpdatedListener are required");
            }
            return new BillingClient(context, listener);
        }
    }

    /** Connects at once: onBillingSetupFinished(OK) on the main looper. */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** This client knows no feature names, so every string is an unknown feature. */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature: " + feature);
    }

    /**
     * Returns OK and then answers the listener: USER_CANCELED with no purchases, or, with
     * testPaid set, OK with one new Purchase that stays owned until consumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.size() != 1) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Exactly one product per purchase");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!catalogue().has(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Not in the catalogue: " + productId);
        }
        for (Purchase owned : ownedPurchases()) {
            if (owned.getProducts().contains(productId)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Owned and not consumed: " + productId);
            }
        }
        if (!testPaid) {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid: no Play Store on this device"), null));
        } else {
            final Purchase purchase = mintPurchase(productId);
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, "paid"), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK, "flow started");
    }

    /** Answers the catalogue entries of the asked INAPP products; unknown ids are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>()));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            JSONObject entry = catalogue().optJSONObject(product.productId);
            if (entry != null && ProductType.INAPP.equals(product.productType)) {
                found.add(new ProductDetails(product.productId, new ProductDetails.OneTimePurchaseOfferDetails(
                        entry.optLong("priceAmountMicros"), entry.optString("priceCurrencyCode"), entry.optString("formattedPrice"))));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, "found " + found.size()), found));
    }

    /** OK for the token of an owned purchase made here (it is then no longer owned), else ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (token != null && prefs().contains(token)) {
            prefs().edit().remove(token).commit();
            result = new BillingResult(BillingResponseCode.OK, "consumed");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
        }
        main.post(() -> responseListener.onConsumeResponse(result, token));
    }

    /** Answers the purchases made here and not yet consumed (all are INAPP). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "owned") : disconnected();
        final List<Purchase> owned = ready && ProductType.INAPP.equals(params.productType)
                ? ownedPurchases() : new ArrayList<Purchase>();
        main.post(() -> responseListener.onQueryPurchasesResponse(result, owned));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected: call startConnection first");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("billing_standin", Context.MODE_PRIVATE);
    }

    private List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        for (Object kept : prefs().getAll().values()) {
            try {
                JSONObject entry = new JSONObject((String) kept);
                owned.add(new Purchase(entry.getString("json"), entry.getString("signature")));
            } catch (JSONException e) {
                throw new IllegalStateException("Unreadable kept purchase", e);
            }
        }
        return owned;
    }

    /** A new purchase, kept as owned. Its signature is the Base64 SHA-256 digest of its JSON. */
    private Purchase mintPurchase(String productId) {
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                            RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)))
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .toString();
            String signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            prefs().edit().putString(token, new JSONObject().put("json", json).put("signature", signature).toString()).commit();
            return new Purchase(json, signature);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** catalogue.json next to this class: product id -> priceAmountMicros, priceCurrencyCode, formattedPrice. */
    private static synchronized JSONObject catalogue() {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
                if (in == null) {
                    throw new IllegalStateException("catalogue.json is not on the class path");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read the billing catalogue", e);
            }
        }
        return catalogue;
    }
}
