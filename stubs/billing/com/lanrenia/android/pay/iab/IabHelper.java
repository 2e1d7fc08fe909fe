/*
 * Stand-in for the client of Google Play's in-app billing service, which can't be had here.
 * Only the members that PaymentFragment and IabException call. It answers unpaid: it knows no
 * product and makes no purchase unless a test's own call says so (addProduct, and the purchase
 * that a test hands back as the activity result of the purchase flow).
 */
package com.lanrenia.android.pay.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates the in-app billing helper with static product and ownership maps shared by every
 * instance; setup, queries and consumption answer at once on the calling thread, unlike the real
 * helper, which binds to the billing service and reports asynchronously.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** The intent the purchase flow starts; its result carries the purchase. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    // 商品：只有测试自己的调用会加入
    private static final Map<String, SkuDetails> products = new HashMap<>();
    // 已购买未消耗的商品
    private static final Map<String, Purchase> owned = new HashMap<>();

    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    static void addProduct(String sku, long priceAmountMicros, String currencyCode, String title) {
        products.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode, title));
    }

    static void reset() {
        products.clear();
        owned.clear();
    }

    /**
     * The public key is ignored, and handleActivityResult accepts purchase data without checking
     * its signature, unlike the real helper, which verifies it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory(owned);
        if (querySkuDetails && itemSkus != null) {
            for (String sku : itemSkus) {
                inventory.addSkuDetails(products.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        // Starts a plain intent rather than the buy intent the real helper obtains from the
        // billing service.
        Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            owned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        IabResult result = owned.remove(purchase.getSku()) != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku());
        listener.onConsumeFinished(purchase, result);
    }

    public void dispose() {
        purchaseListener = null;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
