/*
 * Implements the game's Billing calls with Google Play's BillingClient, created in onCreate and
 * closed in onDestroy. Each request goes through connect, which runs it at once when the client is
 * ready and otherwise after a new connection attempt finishes. Product details are pushed to
 * GameActivity's native message processor as JSON; purchase results, failures and restored
 * purchases go to nativeBillingPurchase. Purchase tokens are kept by product id so that consume
 * can be called with a product id.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// Billing over Google Play's billing library
public class BillingGoogle extends Billing implements PurchasesUpdatedListener {
    private static final String LOG_TAG = "BillingGoogle";

    /**
     * Null until onCreate, so every other method depends on onCreate having run.
     */
    private BillingClient m_Client;
    private String m_Currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    // purchase tokens by product id: the game consumes by product id
    private final HashMap<String, String> m_Tokens = new HashMap<String, String>();

    @Override
    public void onCreate() {
        m_Client = BillingClient.newBuilder(GameActivity.getGameActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Starts connecting right away so the first real request can usually run without waiting.
        connect(null);
    }

    @Override
    public void onDestroy() {
        m_Client.endConnection();
    }

    // runs the request once connected; when the store can't be reached, the request gets the library's own error
    private void connect(final Runnable request) {
        // When ready, the request runs synchronously on the caller's thread; otherwise it runs in
        // the setup callback.
        if (m_Client.isReady()) {
            if (request != null) request.run();
            return;
        }
        m_Client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(LOG_TAG, "setup finished: " + result.getResponseCode() + " " + result.getDebugMessage());
                // Runs whatever the setup result was; after a failed setup the request's own call
                // gets an error response from the library, and that is what the game sees.
                if (request != null) request.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: the next connect call finds the client not ready and starts a new
                // connection.
                Log.d(LOG_TAG, "service disconnected");
            }
        });
    }

    private static QueryProductDetailsParams detailsParams(String[] itemIDs) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String id : itemIDs) {
            // Every id is queried as a one-time INAPP product.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    private static void reportFailure(BillingResult result) {
        Log.d(LOG_TAG, "billing failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        // Play's response code is passed to the game as it is, with no product and no signature.
        nativeBillingPurchase(BILLING_REQUEST_CODE, result.getResponseCode(), null, null);
    }

    @Override
    public void requestDetails(final String[] itemIDs) {
        connect(new Runnable() {
            @Override
            public void run() {
                m_Client.queryProductDetailsAsync(detailsParams(itemIDs), (result, detailsList) -> {
                    JSONArray items = new JSONArray();
                    try {
                        for (ProductDetails details : detailsList) {
                            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                            JSONObject item = new JSONObject().put("id", details.getProductId()).put("title", details.getTitle());
                            if (offer != null) {
                                // m_Currency ends as the currency of the last product with a
                                // one-time offer; products without one are sent with id and title
                                // only.
                                m_Currency = offer.getPriceCurrencyCode();
                                item.put("price", offer.getFormattedPrice()).put("currency", m_Currency);
                            }
                            items.put(item);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "details: " + e);
                    }
                    // The query's response code goes to the game unchanged, together with whatever
                    // items were built.
                    GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                            GameNativeMsgProcessor.EMsgBFG_IAPItemDetailsRequestResult,
                            String.valueOf(result.getResponseCode()), items.toString());
                });
            }
        });
    }

    @Override
    public void purchase(final String itemID, final String payload) {
        connect(new Runnable() {
            @Override
            public void run() {
                // launchBillingFlow needs a ProductDetails, so the single item is looked up first
                // and the first result is used.
                m_Client.queryProductDetailsAsync(detailsParams(new String[]{itemID}), (result, detailsList) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList.isEmpty()) {
                        reportFailure(result);
                        return;
                    }
                    BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detailsList.get(0)).build()));
                    if (payload != null && !payload.isEmpty()) params.setObfuscatedAccountId(payload);
                    BillingResult launch = m_Client.launchBillingFlow(GameActivity.getGameActivity(), params.build());
                    // Only a failed launch is reported here; the outcome of a launched flow
                    // arrives in onPurchasesUpdated.
                    if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        reportFailure(launch);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel or error, or an OK without a purchase list, is reported as a failure.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            reportFailure(result);
            return;
        }
        reportPurchases(result.getResponseCode(), purchases);
    }

    private void reportPurchases(int responseCode, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // One call per product in each purchase: a purchase holding two products gives two
            // calls, and both products map to the same token. The signature, not the token, is
            // what the game receives.
            for (String productId : purchase.getProducts()) {
                m_Tokens.put(productId, purchase.getPurchaseToken());
                nativeBillingPurchase(BILLING_REQUEST_CODE, responseCode, productId, purchase.getSignature());
            }
        }
    }

    @Override
    public void consume(final String purchaseToken) {
        connect(new Runnable() {
            @Override
            public void run() {
                // A product id seen in a purchase becomes its stored token; anything else is used
                // unchanged as a token.
                String token = m_Tokens.getOrDefault(purchaseToken, purchaseToken);
                // The consume result is only logged; the game is not told.
                m_Client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                        (result, consumedToken) -> Log.d(LOG_TAG, "consume " + purchaseToken + ": " + result.getResponseCode()));
            }
        });
    }

    @Override
    public void getPurchases() {
        connect(new Runnable() {
            @Override
            public void run() {
                m_Client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> {
                            // Owned purchases are reported whatever the query's response code,
                            // each as RESULT_ITEM_RESTORED, and their tokens are stored again.
                            Log.d(LOG_TAG, "owned purchases: " + result.getResponseCode() + ", " + purchases.size());
                            // owned purchases come back to the game as restored
                            reportPurchases(IInAppBillingResponceCode.RESULT_ITEM_RESTORED, purchases);
                        });
            }
        });
    }

    @Override
    public String getCurrency() {
        return m_Currency;
    }

    @Override
    public String getName() {
        return "Google Play";
    }
}
