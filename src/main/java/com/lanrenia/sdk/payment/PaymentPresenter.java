/*
 * Drives the server side of a purchase for PaymentFragment: it loads the user, creates the server
 * order and reports the completed purchase, handing each next step back to the view. Its public
 * fields hold the shared order state. orderInfo and roleInfo come from the fragment's arguments,
 * userInfo is set by fetchUser and spOrderInfo by createOrder, and the fragment reads and updates
 * them directly. Each callback drops its result once the view is no longer active.
 */
package com.lanrenia.sdk.payment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSP;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.Callbacks;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.SdkRepository;
import com.lanrenia.sdk.repository.UserSource;

/**
 * Listens to user actions from the UI ({@link PaymentFragment}), retrieves the data and updates the
 * UI as required.
 */
public class PaymentPresenter implements PaymentContract.Presenter {

    private final CachedUserSource userRepository;
    private final SdkRepository orderRepository;
    private final PaymentContract.View2 view;

    public UserInfo userInfo;
    public OrderInfo orderInfo;
    public GameRoleInfo roleInfo;
    public OrderInfoFromSP spOrderInfo;

    public PaymentPresenter(@NonNull CachedUserSource userRepository,
                            @NonNull SdkRepository orderRepository,
                            @NonNull PaymentContract.View2 view) {
        this.userRepository = userRepository;
        this.orderRepository = orderRepository;
        this.view = view;
        // Binding inside the constructor is what lets PaymentFragment.onCreate write the order
        // fields, so the presenter must be built before the fragment is created.
        this.view.setPresenter(this);
    }

    /**
     * Uses the cached user without a spinner; success moves on to setupBilling.
     */
    public void startPayment() {
        fetchUser(false, false);
    }

    public void fetchUser(boolean forceUpdate,
                          final boolean loading) {
        if (loading) {
            view.setLoadingIndicator(true);
        }

        if (forceUpdate) {
            // forceUpdate marks the cached user for refresh before it is read.
            userRepository.markRefreshNeeded();
        }

        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String msg, UserInfo user) {
                if (!view.isActive()) {
                    return;
                }
                if (loading) {
                    view.setLoadingIndicator(false);
                }
                userInfo = user;
                view.setupBilling();
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (!view.isActive()) {
                    return;
                }
                if (loading) {
                    view.setLoadingIndicator(false);
                }
                // Without a user, the payment ends at once with status 2001.
                view.showResult(2001, msg);
            }
        });
    }

    /**
     * Requires userInfo from fetchUser. The server order ID is stored on the presenter's own
     * orderInfo rather than on the parameter; every call from the fragment passes that same
     * object. launchPurchase then uses spOrderInfo's ID as the payload.
     */
    public void createOrder(final Context context, final boolean loading,
                            final OrderInfo orderInfo,
                            final GameRoleInfo gameRoleInfo) {
        if (loading) {
            view.setLoadingIndicator(true);
        }

        orderRepository.beginPay(context, userInfo.getUserID(),
                orderInfo, gameRoleInfo,
                new Callbacks.GenericCallback<OrderInfoFromSP>() {
                    @Override
                    public void onSuccess(String msg, OrderInfoFromSP info) {
                        if (!view.isActive()) {
                            return;
                        }
                        if (loading) {
                            view.setLoadingIndicator(false);
                        }
                        spOrderInfo = info;
                        PaymentPresenter.this.orderInfo.setOrderIDFromSP(
                                spOrderInfo.getOrderID());
                        view.launchPurchase();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!view.isActive()) {
                            return;
                        }
                        if (loading) {
                            view.setLoadingIndicator(false);
                        }
                        // Errors show a toast first and then end the payment with status 2001.
                        view.showToast(msg);
                        view.showResult(2001, msg);
                    }
                });
    }

    /**
     * packName receives the Play account name from the fragment. type 0 follows up with
     * consumePurchase and type 1 with remedyPurchase; any other value does neither.
     */
    public void reportPurchase(final boolean loading, final int type,
                               String orderID, String purchaseData,
                               String signature, String packName) {
        if (loading) {
            view.setLoadingIndicator(true);
        }

        orderRepository.notifyPurchase(orderID, purchaseData, signature, packName,
                new Callbacks.GenericCallback<EmptyInfo>() {
                    @Override
                    public void onSuccess(String msg, EmptyInfo emptyInfo) {
                        if (!view.isActive()) {
                            return;
                        }
                        if (loading) {
                            view.setLoadingIndicator(false);
                        }
                        if (type == 0) {
                            // consume purchase
                            view.consumePurchase();
                        } else if (type == 1) {
                            // Remedy purchase
                            view.remedyPurchase();
                        }

                        // Analytics runs right after the consume or remedy step is started, not
                        // after it completes; an info value of "1" routes to onPaySuccessTest
                        // instead of onPaySuccess.
                        if (emptyInfo.getInfo().equals("1")) {
                            AnalyticsManager.getInstance().onPaySuccessTest(
                                    userInfo.getUserID(), userInfo.getUserName(), orderInfo, roleInfo);
                        } else {
                            AnalyticsManager.getInstance().onPaySuccess(
                                    userInfo.getUserID(), userInfo.getUserName(), orderInfo, roleInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!view.isActive()) {
                            return;
                        }
                        if (loading) {
                            view.setLoadingIndicator(false);
                        }
                        view.showToast(msg);
                        view.showResult(2001, msg);
                    }
                });
    }

}
