/*
 * Abstract billing front end. create picks an Amazon or a Google implementation based on which
 * store installed the package. Subclasses implement item details lookup, purchase, consume,
 * purchase listing, currency and name. The static nativeBillingPurchase callback forwards a
 * purchase result to the game activity's nativeCheckPurchase.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;

import com.quanevo.bfg.placeholder.GameActivity;

public abstract class Billing extends ActivityObserver {
    public static final int BILLING_REQUEST_CODE = 1001;

    public class IInAppBillingResponceCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_BILLING_UNAVAILABLE = 3;
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        public static final int RESULT_DEVELOPER_ERROR = 5;
        public static final int RESULT_ERROR = 6;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int RESULT_ITEM_RESTORED = 12;
    }

    /// check purchase callback (purchase information in string array)
    public static void nativeBillingPurchase(int code, int purchaseCode, String purchaseData, String signature) {
        String[] purchaseInfo = null;
        // Purchase data, when present, is wrapped in a one-element array, and null data is passed
        // on as a null array; code and signature are not forwarded.
        if(purchaseData != null) {purchaseInfo = new String[1]; purchaseInfo[0] = purchaseData;}
        GameActivity.getGameActivity().nativeCheckPurchase(purchaseCode, purchaseInfo);
    }

    public static Billing create (Activity activity) {
        // Only an installer package of com.amazon.venezia selects Amazon; any other installer, or
        // none at all, gets Google.
        if("com.amazon.venezia".equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName()))) {
            return new BillingAmazon();
        } else {
            return new BillingGoogle();
        }
    }

    abstract public void requestDetails(String[] itemIDs);
    abstract public void purchase(String itemID, String payload);
    abstract public void consume(String purchaseToken);
    abstract public void getPurchases();

    abstract public String getCurrency();
    abstract public String getName();
}
