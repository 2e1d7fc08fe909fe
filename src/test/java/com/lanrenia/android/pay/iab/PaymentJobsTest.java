/*
 * Runs the game's pay call end to end. Each test logs in, commits a role and sends an order
 * through app.exec, then reads the result strings collected in app.pays, shaped as
 * status:cpOrderId:detail. Only the two purchase tests add diamond60 to the billing helper, so the
 * other guest test finds no product. purchaseFlow hands back the purchase intent so a test can
 * answer it with a result. An account login is instead sent to the MyCard web page.
 */
package com.lanrenia.android.pay.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dx.swzg.AppRun;
import com.dx.swzg.LoginJobsTest;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.app.web.BrowserFragment;
import com.lanrenia.sdk.bootstrap.Urls;
import com.lanrenia.sdk.data.model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's pay action from the app against the stand-in backend and the billing stand-in.
 * Only this test, in the billing stand-in's package, gives it a product and hands back a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Before
    public void noProductYet() {
        // Runs before every test, so a test that does not call addProduct finds no diamond60.
        IabHelper.reset();
    }

    @Test
    public void payAfterLogoutFailsAsNotLoggedIn() throws Exception {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            app.exec("commitRoleInfo", LoginJobsTest.role("1"));
            app.exec("logout", "[]");
            // There is no wait here: the not-logged-in failure must already be in app.pays once
            // pay has run.
            pay(app, "cp-1");
            assertEquals("failed:cp-1:尚未登录", app.pays.get(0));
        }
    }

    @Test
    public void unpaidByDefaultEndsInOnFailed() throws Exception {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            pay(app, "cp-2");
            app.waitUntil(() -> !app.pays.isEmpty(), "pay result");
            // The failure text ends with the product id that could not be found.
            assertEquals("failed:cp-2:无法获取商品信息diamond60", app.pays.get(0));
        }
    }

    @Test
    public void aPurchaseGoesThroughBeginPayNotifyAndConsume() throws Exception {
        // The price is in millionths, so 6990000 becomes paymoney 6.99 in the pay report checked
        // at the end.
        IabHelper.addProduct("diamond60", 6990000L, "TWD", "60钻石");
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            pay(app, "cp-3");
            Intent purchaseFlow = purchaseFlow(app);
            // The purchase intent carries the backend's order id as developerPayload, and the
            // purchase JSON built below echoes it back so the notify step can match it.
            String spOrderId = purchaseFlow.getStringExtra("developerPayload");
            JSONObject purchase = new JSONObject().put("orderId", "GPA.0001").put("productId", "diamond60")
                    .put("developerPayload", spOrderId);
            shadowOf(app.top()).receiveResult(purchaseFlow, Activity.RESULT_OK, new Intent()
                    .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase.toString())
                    .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmVk"));
            app.waitUntil(() -> !app.pays.isEmpty(), "pay result");
            // Success carries the order's extraInfo and the backend order id. The backend's
            // beginPay builds that id as SP plus the current time in milliseconds plus the number
            // of orders.
            assertEquals("success:cp-3:extra-1:" + spOrderId, app.pays.get(0));
            assertTrue(spOrderId.startsWith("SP"));
            app.waitUntil(() -> app.top() == app.main(), "the payment screen closed");
            app.waitUntil(() -> !AppRun.reports("/pay/paylog").isEmpty(), "the pay report");
            assertEquals("6.99", AppRun.reports("/pay/paylog").get(0).optString("paymoney"));
        }
    }

    @Test
    public void aRefusedOrderEndsInOnFailedWithTheServersMessage() throws Exception {
        IabHelper.addProduct("diamond60", 6990000L, "TWD", "60钻石");
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            pay(app, "cp-4");
            shadowOf(app.top()).receiveResult(purchaseFlow(app), Activity.RESULT_CANCELED, null); // Google Play gives no data on cancel
            app.waitUntil(() -> app.pays.size() == 1, "first result");
            assertEquals("failed:cp-4:User canceled.", app.pays.get(0));
            // the same game order again: the server refuses it
            pay(app, "cp-4");
            // The first try's begin_pay already stored an order with out_orderid cp-4, and
            // cancelling does not remove it. beginPay's duplicate check therefore refuses the
            // second try with ret 13.
            app.waitUntil(() -> app.pays.size() == 2, "second result");
            assertEquals("failed:cp-4:订单号重复", app.pays.get(1));
        }
    }

    @Test
    public void myCardIsChosenForAnAccountWithItsToken() throws Exception {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.accountLogin(app, "tom01", "right123");
            UserInfo user = LoginJobsTest.storedUser();
            pay(app, "cp-5");
            BrowserFragment page = app.waitFor(BrowserFragment.class);
            // The page URL appends the stored user's access token, then appid 63, sid from the
            // order's serverId s1, and cp_role_id from its roleId r1.
            assertEquals(Urls.cardPageUrl + "&token=" + user.getAccessToken() + "&appid=63&sid=s1&cp_role_id=r1",
                    shadowOf((WebView) page.getView().findViewById(R.id.acehand_webview)).getLastLoadedUrl());
        }
    }

    /** The game commits its role, then calls pay through Cordova. */
    static void pay(AppRun app, String cpOrderId) throws Exception {
        // A role must be committed before pay, and for a guest this can raise a dialog that is
        // closed before paying.
        app.exec("commitRoleInfo", LoginJobsTest.role("0"));
        if (app.dialog() != null && app.dialog().isShowing()) {
            app.dialog().dismiss(); // a tourist's safety tip
        }
        Thread.sleep(600); // the SDK ignores a second call within 500 ms
        // The pay argument is a one-element JSON array whose element is the order as JSON text,
        // not a nested object.
        app.exec("pay", new org.json.JSONArray().put(order(cpOrderId).toString()).toString());
    }

    /**
     * Gives a fixed diamond60 order at 6.99 for server s1 and role r1, where only the game's order
     * id varies. JSONException is turned into AssertionError, so callers need not declare it.
     */
    static JSONObject order(String cpOrderId) {
        try {
            return new JSONObject().put("productId", "diamond60").put("nPrice", "6.99").put("productName", "60钻石")
                    .put("productDesc", "60颗钻石").put("orderId", cpOrderId).put("serverId", "s1").put("serverName", "S1")
                    .put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "3").put("extraInfo", "extra-1");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Google Play's purchase screen, which the billing stand-in starts for a result. */
    static Intent purchaseFlow(final AppRun app) {
        app.waitUntil(() -> !app.otherIntents.isEmpty(), "the purchase flow");
        // Removing the intent makes a later call wait for the next one instead of seeing this one
        // again.
        Intent intent = app.otherIntents.remove(0);
        assertEquals(IabHelper.ACTION_PURCHASE, intent.getAction());
        return intent;
    }
}
