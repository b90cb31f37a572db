// Stand-in for Google Play Billing's BillingClient (no Play Store on this machine): connects at once, answers product
// queries from stubs/src/main/resources/billing_catalogue.json and never makes a purchase. A launched purchase flow is
// recorded in launchedFlows and ends as USER_CANCELED. The store's owned purchases are ownedPurchases, which only test code
// fills. Every answer is posted on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final String CATALOGUE = "billing_catalogue.json";

    /** Purchases the store holds for the user. Only test code adds to it; consumeAsync removes from it. */
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();
    /** One JSON object per launchBillingFlow: productId, offerToken, obfuscatedAccountId, obfuscatedProfileId. */
    public static final List<JSONObject> launchedFlows = new CopyOnWriteArrayList<>();
    /** Tokens acknowledged / consumed with an OK answer. */
    public static final List<String> acknowledgedTokens = new CopyOnWriteArrayList<>();
    public static final List<String> consumedTokens = new CopyOnWriteArrayList<>();

    private static JSONArray catalogue;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to connect to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /**
     * Only four codes exist in this stub; the real BillingResponseCode also has others, such as
     * ERROR and ITEM_ALREADY_OWNED.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the real library this call turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check is made here; the real build throws IllegalArgumentException when no listener
         * was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Setup always ends OK here, one main-looper pass later, and onBillingServiceDisconnected is
     * never called. The real connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        if (!isReady()) connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult answer = ready();
        if (answer.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                JSONObject entry = findInCatalogue(product.productId);
                if (entry == null || !product.productType.equals(entry.optString("type"))) continue;
                try {
                    found.add(new ProductDetails(entry.toString()));
                } catch (JSONException e) {
                    Log.e(TAG, "bad catalogue entry " + product.productId, e);
                }
            }
        }
        Log.d(TAG, "queryProductDetailsAsync: " + found.size() + " of " + params.productList.size() + " found");
        mainHandler.post(() -> responseListener.onProductDetailsResponse(answer, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        BillingResult answer = ready();
        if (answer.getResponseCode() == BillingResponseCode.OK) {
            for (Purchase purchase : ownedPurchases) {
                if (params.productType.equals(productTypeOf(purchase))) found.add(purchase);
            }
        }
        Log.d(TAG, "queryPurchasesAsync(" + params.productType + "): " + found.size() + " owned");
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(answer, found));
    }

    /**
     * The activity is unused here; the real client shows the Play purchase screen on it and can
     * report a completed purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult answer = ready();
        if (answer.getResponseCode() != BillingResponseCode.OK) return answer;
        BillingFlowParams.ProductDetailsParams first = params.productDetailsParamsList.get(0);
        JSONObject flow = new JSONObject();
        try {
            flow.put("productId", first.productDetails.getProductId());
            flow.put("offerToken", first.offerToken);
            flow.put("obfuscatedAccountId", params.obfuscatedAccountId);
            flow.put("obfuscatedProfileId", params.obfuscatedProfileId);
        } catch (JSONException e) {
            Log.e(TAG, "launchBillingFlow", e);
        }
        launchedFlows.add(flow);
        Log.d(TAG, "launchBillingFlow: " + flow + " -> no store here, the purchase is not made");
        mainHandler.post(() -> listener.onPurchasesUpdated(
            result(BillingResponseCode.USER_CANCELED, "No Play Store: the purchase was not made."), null));
        return answer;
    }

    /**
     * Only the token list changes here; the owned Purchase is left as it was, whereas the real
     * store would report it as acknowledged afterwards.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer = ready();
        if (answer.getResponseCode() == BillingResponseCode.OK) {
            if (findOwned(params.purchaseToken) != null) {
                acknowledgedTokens.add(params.purchaseToken);
            } else {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            }
        }
        Log.d(TAG, "acknowledgePurchase(" + params.purchaseToken + "): " + answer.getResponseCode());
        BillingResult finalAnswer = answer;
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(finalAnswer));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult answer = ready();
        if (answer.getResponseCode() == BillingResponseCode.OK) {
            Purchase owned = findOwned(params.purchaseToken);
            if (owned != null) {
                ownedPurchases.remove(owned);
                consumedTokens.add(params.purchaseToken);
            } else {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            }
        }
        Log.d(TAG, "consumeAsync(" + params.purchaseToken + "): " + answer.getResponseCode());
        BillingResult finalAnswer = answer;
        mainHandler.post(() -> responseListener.onConsumeResponse(finalAnswer, params.purchaseToken));
    }

    private BillingResult ready() {
        return isReady() ? result(BillingResponseCode.OK, "")
            : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    /** The catalogue type of the purchase's first product; products not in the catalogue count as in-app. */
    private static String productTypeOf(Purchase purchase) {
        List<String> products = purchase.getProducts();
        JSONObject entry = products.isEmpty() ? null : findInCatalogue(products.get(0));
        return entry == null ? ProductType.INAPP : entry.optString("type");
    }

    private static synchronized JSONObject findInCatalogue(String productId) {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream(CATALOGUE)) {
                if (in == null) throw new IOException(CATALOGUE + " is not on the class path");
                catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "cannot read " + CATALOGUE, e);
                return null;
            }
        }
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject entry = catalogue.optJSONObject(i);
            if (entry != null && entry.optString("productId").equals(productId)) return entry;
        }
        return null;
    }
}
