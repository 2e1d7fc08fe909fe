/*
 * Runs one Google Play in-app purchase for a game order and reports the outcome to the game. Once
 * startPayment has loaded the user, setupBilling connects the billing helper and queries the
 * ordered product. The inventory listener copies price, currency and title into the order, then
 * either repairs an earlier unconsumed purchase or asks the presenter for a server order.
 * launchPurchase opens the purchase flow, whose result comes back through onActivityResult to
 * purchaseListener, and the purchase is reported to the server. The presenter then calls
 * consumePurchase or remedyPurchase. Outcomes are reported through showResult, which notifies the
 * game and closes the activity.
 */
package com.lanrenia.sdk.payment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.android.pay.iab.IabBroadcastReceiver;
import com.lanrenia.android.pay.iab.IabHelper;
import com.lanrenia.android.pay.iab.IabResult;
import com.lanrenia.android.pay.iab.Inventory;
import com.lanrenia.android.pay.iab.Purchase;
import com.lanrenia.android.pay.iab.SkuDetails;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.PrefsUtils;

import java.util.ArrayList;

public class PaymentFragment extends ChildFragment
        implements PaymentContract.View2 {

    private PaymentPresenter presenter;

    /**
     * Shared by every async billing callback; each callback checks it for null, which onDestroy
     * sets, so work stops after teardown.
     */
    private IabHelper billingHelper;
    // Provides purchase notification while this app is running
    private IabBroadcastReceiver billingReceiver;

    private SkuDetails skuDetails;
    /**
     * Both are filled by the inventory query, and purchaseListener replaces purchase on a new
     * purchase. consumePurchase and remedyPurchase consume whatever purchase holds at that moment.
     */
    private Purchase purchase;

    /**
     * Play account name taken from the last purchase-flow result. It is sent to the server as the
     * last reportPurchase argument and is also saved under PAY_ACCOUNT for the remedy path.
     */
    private String accountName = "";

    @Override
    public void setPresenter(PaymentPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Packs the order and role into the arguments; onCreate hands them on to the presenter.
     */
    public static PaymentFragment newInstance(OrderInfo orderInfo,
                                              GameRoleInfo roleInfo) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_ORDERINFO", orderInfo);
        arguments.putParcelable("ARG_GAMEROLEINFO", roleInfo);
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Writes straight into the presenter, so the presenter must already be bound before
            // this fragment's onCreate runs, as the PaymentPresenter constructor does through
            // setPresenter.
            presenter.orderInfo = getArguments().getParcelable("ARG_ORDERINFO");
            presenter.roleInfo = getArguments().getParcelable("ARG_GAMEROLEINFO");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_empty;
    }

    @Override
    protected void init() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_payment);

        // Starts the chain that loads the user and then calls setupBilling.
        presenter.startPayment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when billing was never set up or was already disposed.
        if (billingHelper == null) {
            return;
        }
        accountName = data == null ? null : data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
        // The stored value is null when the result carries no data.
        PrefsUtils.putString(mContext, "PAY_ACCOUNT", accountName);
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }

    /**
     * Unregisters the receiver registered in setupBilling and disposes the helper; nulling
     * billingHelper makes any late billing callback return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingReceiver != null) {
            mActivity.unregisterReceiver(billingReceiver);
        }

        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setLoadingIndicator(boolean show) {
        if (show) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            showTipToast(msg);
        }
    }

    /**
     * Called by the presenter after the user loads. The helper is built with the SDK's Google Play
     * key, and setup runs asynchronously and continues in the listener below.
     */
    @Override
    public void setupBilling() {
        showLoading(getString(R.string.acehand_loading));
        billingHelper = new IabHelper(mContext,
                AcehandSDK.getInstance().getGooglePayKey(mContext));
        billingHelper.enableDebugLogging(false, "AcehandSDK");
        // Start setup.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup ends the payment with status 2001. The null check after it stops
                // work if the fragment was destroyed while setup ran.
                if (!result.isSuccess()) {
                    showResult(2001,
                            getString(R.string.acehand_setting_up_iab_error)
                                    + result.getMessage());
                    return;
                }
                if (billingHelper == null) {
                    return;
                }

                // registered while the fragment is alive, unregistered in onDestroy
                billingReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.Listener() {
                    @Override
                    public void onBroadcastReceived() {
                        // A purchase took place
                        try {
                            // Any purchase update re-runs the inventory query into the same
                            // inventoryListener, which decides again between a remedy and a new
                            // order.
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException ex) {
                            ex.printStackTrace();
                            showResult(2001,
                                    getString(R.string.acehand_querying_inventory_error)
                                            + ex.getMessage());
                        }
                    }
                });
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mActivity.registerReceiver(billingReceiver, filter);

                try {
                    // query the product, its price is needed for the order
                    ArrayList<String> skuList = new ArrayList<>();
                    // The same single-item list is passed for both SKU lists, with details
                    // requested, so the inventory carries the price and title the order needs.
                    skuList.add(presenter.orderInfo.getProductID());
                    billingHelper.queryInventoryAsync(true, skuList, skuList, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException ex) {
                    ex.printStackTrace();
                    showResult(2001,
                            getString(R.string.acehand_querying_inventory_error)
                                    + ex.getMessage());
                }
            }
        });
    }

    // Listener that's called when we finish querying the inventory(getting product information)
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // have we been disposed of in the meantime? Exit
            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                showResult(2001, getString(
                        R.string.acehand_query_inventory_failed) + result.getMessage());
                return;
            }

            // The spinner is removed here; createOrder and reportPurchase both put it back,
            // because the listener calls them with loading true.
            removeLoading();

            // Check if purchase has gone through and not consumed
            purchase = inventory.getPurchase(presenter.orderInfo.getProductID());

            // Get product information;
            skuDetails = inventory.getSkuDetails(presenter.orderInfo.getProductID());
            // Without details for the ordered product there is no price, so the payment ends with
            // status 2001 naming the product ID.
            if (skuDetails == null) {
                showResult(2001,
                        getString(R.string.acehand_unable_get_product_information)
                                + presenter.orderInfo.getProductID());
                return;
            }
            // Prices come in micros, so 4990000 micros becomes 4.99 in the currency set below.
            double price = skuDetails.getPriceAmountMicros() / 1000000.0;
            presenter.orderInfo.setAmount(price);
            // ISO-4217 currency code
            presenter.orderInfo.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            presenter.orderInfo.setProductName(skuDetails.getTitle());

            // If nothing is owned for the ordered product, the SKU saved by purchaseListener from
            // the last completed purchase is checked, so a leftover purchase of a different
            // product is also found.
            if (purchase == null) {
                // fall back to the sku of the last purchase
                String sku = PrefsUtils.getString(mContext, "com.google.sdk.sku");
                purchase = inventory.getPurchase(sku);
            }
            // A purchase still owned here is reported with type 1, so the presenter follows with
            // remedyPurchase, which consumes it and then creates a fresh order. The account comes
            // from PAY_ACCOUNT because no purchase flow has run yet for this order.
            if (purchase != null && isPurchaseValid(purchase)) {
                // an earlier purchase was left unconsumed
                LogUtils.info("Remedy OrderIDFromSP: " + purchase.getOrderId());
                String account = PrefsUtils.getString(mContext, "PAY_ACCOUNT");
                presenter.reportPurchase(true, 1, purchase.getOrderId(),
                        UrlUtils.urlEncode(purchase.getOriginalJson()), purchase.getSignature(), account);
            } else {
                // Be able to buy the product
                presenter.createOrder(mContext, true, presenter.orderInfo, presenter.roleInfo);
                LogUtils.debug("Initial inventory query finished; enabling main UI.");
            }
        }
    };

    @Override
    public void launchPurchase() {
        try {
            // Needs the server order from createOrder, whose ID is passed as the developer
            // payload. Request code 10001 tags the result that onActivityResult later hands to the
            // helper.
            billingHelper.launchPurchaseFlow(mActivity, presenter.orderInfo.getProductID(),
                    10001, purchaseListener, presenter.spOrderInfo.getOrderID());
        } catch (IabHelper.IabAsyncInProgressException ex) {
            ex.printStackTrace();
            showResult(2001, getString(R.string.acehand_purchase_error));
        }
    }

    // Callback for when a purchase is finished; notify server to record;
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtils.debug("Purchase finished: " + result.toString());

            // have we been disposed of in the meantime? Exit
            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                // IABHELPER_BAD_RESPONSE gets a permission message, and any other failure passes
                // on the helper's message. Both end with status 2001; showResult is never called
                // with 2002 in this class.
                if (result.getResponse() == IabHelper.IABHELPER_BAD_RESPONSE) {
                    showResult(2001,
                            getString(R.string.acehand_please_grant_the_permission));
                } else {
                    showResult(2001, result.getMessage());
                }
                return;
            }

            if (!isPurchaseValid(purchase)) {
                showResult(2001,
                        getString(R.string.acehand_authenticity_verification_failed));
                return;
            }

            LogUtils.debug("Purchase successful," + purchase.toString());
            // The new purchase replaces the one from the inventory query, since consumePurchase
            // consumes this field. Its SKU is saved for the fallback lookup in inventoryListener.
            PaymentFragment.this.purchase = purchase;
            PrefsUtils.putString(mContext, "com.google.sdk.sku", purchase.getSku());
            // Post purchase to server for verification
            presenter.reportPurchase(true, 0,
                    presenter.spOrderInfo.getOrderID(),
                    UrlUtils.urlEncode(purchase.getOriginalJson()),
                    purchase.getSignature(), accountName);
        }
    };

    boolean isPurchaseValid(Purchase purchase) {
        // no local verification is done, every purchase is accepted
        String orderID = purchase.getOrderId();
        return true;
    }

    @Override
    public void consumePurchase() {
        try {
            // It will callback onConsumeFinished
            billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    LogUtils.debug("Consumption finished."
                            + "Purchase: " + purchase.toString()
                            + ", result: " + result.toString());
                    // have we been disposed of in the meantime? Exit
                    if (billingHelper == null) {
                        return;
                    }
                    // consumed successfully
                    if (result.isSuccess()) {
                        LogUtils.debug("Consumption successful. Provisioning.");
                        showResult(2000, result.toString());
                    } else {
                        showResult(2000,
                                getString(R.string.acehand_consuming_error_) + result.toString());
                    }
                    LogUtils.debug("End consumption flow.");
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            ex.printStackTrace();
            showResult(2001, getString(R.string.acehand_consuming_error));
        }
    }

    @Override
    public void remedyPurchase() {
        try {
            // It will callback onConsumeFinished
            billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    LogUtils.debug("Remedy finished. Purchase: " + purchase.toString()
                            + ", result: " + result.toString());
                    // have we been disposed of in the meantime? Exit
                    if (billingHelper == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        LogUtils.debug("Remedy successful. Provisioning.");
                    } else {
                        LogUtils.warn("Remedy fail, OrderID: " + purchase.getOrderId()
                                + "\nresult: " + result.toString());
                    }
                    LogUtils.debug("End remedy flow.");
                    // Need: back to request purchase once again.
                    presenter.createOrder(mContext, true, presenter.orderInfo, presenter.roleInfo);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            ex.printStackTrace();
            showResult(2001, getString(R.string.acehand_consuming_error));
        }
    }

    /**
     * Clears the loading overlay and maps 2000, 2001 and 2002 to the pay notifier's success,
     * failure and cancel callbacks, keyed by the game's order ID. It finishes the activity for
     * every status, including unknown ones.
     */
    @Override
    public void showResult(int status, String description) {
        removeLoading();
        LogUtils.debug("status: " + status + ",message: " + description);
        switch (status) {
            case 2000:
                // Success also passes the game's extra data and the server order ID that
                // createOrder stored.
                AcehandNotifier.getInstance().getPayNotifier().onSuccess(
                        presenter.orderInfo.getOrderIDFromCP(),
                        presenter.orderInfo.getExtraData(),
                        presenter.orderInfo.getOrderIDFromSP());
                break;
            case 2001:
                LogUtils.error("fail notifier message: " + description);
                AcehandNotifier.getInstance().getPayNotifier().onFailed(
                        presenter.orderInfo.getOrderIDFromCP(), description, "");
                break;
            case 2002:
                AcehandNotifier.getInstance().getPayNotifier().onCancel(
                        presenter.orderInfo.getOrderIDFromCP());
                break;
            default:
        }
        finishActivity();
    }

    public void bindPresenter(PaymentPresenter presenter) {
        this.presenter = presenter;
    }
}
