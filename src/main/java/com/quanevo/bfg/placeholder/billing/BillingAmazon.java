/*
 * Implements the game's Billing calls with the Amazon Appstore PurchasingService, whose answers
 * come back asynchronously to the PurchasingListener callbacks in this same object. Those
 * callbacks turn Amazon's request statuses into the game's response codes and pass results on,
 * either as a message to GameActivity's native message processor or through nativeBillingPurchase.
 * onCreate has to register the listener before any request is made. Receipt ids are remembered by
 * sku so that a later consume by sku can find its receipt.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

// Billing over the Amazon Appstore SDK
public class BillingAmazon extends Billing implements PurchasingListener {
    private static final String LOG_TAG = "BillingAmazon";

    /**
     * Starts as the currency of the device's default locale and is replaced once user data reports
     * a marketplace.
     */
    private String m_Currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    // receipt ids by sku: the game consumes by sku
    private final HashMap<String, String> m_Receipts = new HashMap<String, String>();

    @Override
    public void onCreate() {
        PurchasingService.registerListener(GameActivity.getGameActivity().getApplicationContext(), this);
    }

    @Override
    public void onResume() {
        // Asked again on every resume, so the currency follows the marketplace of the current
        // user.
        PurchasingService.getUserData();
    }

    // Amazon's request status as the game's billing response code
    private static int responseCode(String status) {
        // Matches on the status enum's name; any status not listed, such as FAILED, becomes
        // RESULT_ERROR.
        switch (status) {
            case "SUCCESSFUL": return IInAppBillingResponceCode.RESULT_OK;
            case "ALREADY_PURCHASED": return IInAppBillingResponceCode.RESULT_ITEM_ALREADY_OWNED;
            case "INVALID_SKU": return IInAppBillingResponceCode.RESULT_ITEM_UNAVAILABLE;
            case "NOT_SUPPORTED": return IInAppBillingResponceCode.RESULT_BILLING_UNAVAILABLE;
            default: return IInAppBillingResponceCode.RESULT_ERROR;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(LOG_TAG, "user data: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            try {
                // The marketplace is used as a country code; if Currency cannot map it, the
                // exception is logged and the previous currency stays.
                m_Currency = Currency.getInstance(new Locale("", response.getUserData().getMarketplace())).getCurrencyCode();
            } catch (Exception e) {
                Log.e(LOG_TAG, "marketplace: " + e);
            }
        }
    }

    @Override
    public void requestDetails(String[] itemIDs) {
        // The set drops duplicate ids.
        PurchasingService.getProductData(new HashSet<String>(Arrays.asList(itemIDs)));
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        JSONArray items = new JSONArray();
        // On a failed request an empty JSON array is still pushed, with the mapped error code, so
        // the game always gets an answer.
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            try {
                for (Product product : response.getProductData().values()) {
                    items.put(new JSONObject().put("id", product.getSku()).put("title", product.getTitle())
                            .put("price", product.getPrice()).put("currency", m_Currency));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "details: " + e);
            }
        }
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                GameNativeMsgProcessor.EMsgBFG_IAPItemDetailsRequestResult,
                String.valueOf(responseCode(response.getRequestStatus().name())), items.toString());
    }

    @Override
    public void purchase(String itemID, String payload) {
        // Only the sku goes to Amazon; the outcome arrives later in onPurchaseResponse.
        PurchasingService.purchase(itemID);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        int code = responseCode(response.getRequestStatus().name());
        Receipt receipt = response.getReceipt();
        // Any failure, or a success without a receipt, is reported with a null sku and receipt.
        if (code != IInAppBillingResponceCode.RESULT_OK || receipt == null) {
            nativeBillingPurchase(BILLING_REQUEST_CODE, code, null, null);
            return;
        }
        m_Receipts.put(receipt.getSku(), receipt.getReceiptId());
        nativeBillingPurchase(BILLING_REQUEST_CODE, code, receipt.getSku(), receipt.getReceiptId());
    }

    @Override
    public void consume(String purchaseToken) {
        // A known sku is swapped for its stored receipt id; anything else is sent to Amazon
        // unchanged as a receipt id.
        String receiptId = m_Receipts.getOrDefault(purchaseToken, purchaseToken);
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    @Override
    public void getPurchases() {
        // true asks for all purchase updates from the start; the follow-up call in
        // onPurchaseUpdatesResponse passes false to continue from where the last page ended.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.d(LOG_TAG, "purchase updates: " + response.getRequestStatus());
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            // Canceled receipts are neither stored nor reported.
            if (receipt.isCanceled()) continue;
            m_Receipts.put(receipt.getSku(), receipt.getReceiptId());
            // owned purchases come back to the game as restored
            nativeBillingPurchase(BILLING_REQUEST_CODE, IInAppBillingResponceCode.RESULT_ITEM_RESTORED, receipt.getSku(), receipt.getReceiptId());
        }
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public String getCurrency() {
        return m_Currency;
    }

    @Override
    public String getName() {
        return "Amazon Appstore";
    }
}
