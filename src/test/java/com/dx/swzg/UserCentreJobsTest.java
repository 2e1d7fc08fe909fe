/*
 * Runs the SDK's user-centre features inside a started game and checks each against what the
 * backend serves. The features are the navigation grid and its web page, the float ball across
 * pause, resume and logout, claiming and copying a gift code, the help contacts and QR save, the
 * login screen's marquee, and the exit dialog. Most tests first log in as a guest through
 * LoginJobsTest.guestLogin. The two static helpers at the end build list rows and read view text
 * for the assertions.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.android.app.web.BrowserFragment;
import com.lanrenia.sdk.android.widget.FloatView;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.exit.ExitModel;
import com.lanrenia.sdk.giftbag.GiftbagDetailFragment;
import com.lanrenia.sdk.giftbag.GiftbagListFragment;
import com.lanrenia.sdk.help.HelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user centre after a login: float ball and its menu, gift bags, help, the ad marquee, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    @Test
    public void floatBallShowsItsMenuFromTheServerHidesOnPauseAndGoesOnLogout() {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            // openUserCentre is given a menu title and returns the grid. The grid holds four
            // navigation items, and the first is checked by its NavigationInfo title.
            GridView grid = app.openUserCentre("粉丝团");
            assertEquals(4, grid.getAdapter().getCount());
            assertEquals("个人中心", ((NavigationInfo) grid.getAdapter().getItem(0)).getTitle());
            // a web item opens the browser with its URL
            BrowserFragment browser = app.waitFor(BrowserFragment.class);
            assertEquals("https://api.example/fans",
                    shadowOf((WebView) browser.getView().findViewById(R.id.acehand_webview)).getLastLoadedUrl());
            // Finishing the browser activity must land back on the game before the float ball is
            // checked.
            app.top().finish();
            app.waitUntil(() -> app.top() == app.main(), "back to the game");

            // The ball is only inspected once it exists and is on screen.
            app.waitUntil(() -> app.floatView() != null && app.floatView().isShown(), "float ball");
            FloatView ball = app.floatView();
            // Pausing hides the ball at once, since GONE is asserted without waiting.
            app.main().onPause();
            assertEquals(View.GONE, ball.getVisibility());
            app.main().onResume();
            // Resuming gives a different FloatView instance, which is why the wait compares
            // against the old reference instead of checking ball again.
            app.waitUntil(() -> app.floatView() != ball && app.floatView().isShown(), "float ball again");

            // Logout follows a committed role, and after it and pump() no float view may remain.
            app.exec("commitRoleInfo", LoginJobsTest.role("1"));
            app.exec("logout", "[]");
            app.pump();
            assertNull(app.floatView());
        }
    }

    @Test
    public void aClaimedGiftShowsItsCodeAndTheListThenShowsItTaken() {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            app.openUserCentre("礼包");
            GiftbagListFragment list = app.waitFor(GiftbagListFragment.class);
            assertEquals(1, ((ViewGroup) app.view(R.id.acehand_actionbar_fl_container)).getChildCount()); // one close button
            final ListView listView = (ListView) list.getView().findViewById(R.id.acehand_lv_container);
            // The list loads asynchronously, so the test waits for an adapter holding exactly two
            // gift bags.
            app.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2, "gift bags");
            // item() builds a fresh row from the adapter, so the click goes to that row's operate
            // button for position 0.
            item(listView, 0).findViewById(R.id.acehand_btn_operate).performClick();

            app.waitFor(GiftbagDetailFragment.class);
            // The backend hands out each pool's codes in order and keeps one per user, so
            // repeating the request for this user gives the same code again.
            app.waitUntil(() -> "NEWBIE-7Q2K".equals(text(app.view(R.id.acehand_tv_cardid))), "the code");
            app.click(R.id.acehand_btn_operate);
            // The claim counts as answered once no dialog is showing, whether none was created or
            // it was dismissed.
            app.waitUntil(() -> app.dialog() == null || !app.dialog().isShowing(), "claim answered");

            app.top().onBackPressed();
            app.waitFor(GiftbagListFragment.class);
            // The wait polls the adapter's data until the first bag reports isOpened, since the
            // list reloads after back.
            app.waitUntil(() -> ((GiftbagInfo) listView.getAdapter().getItem(0)).isOpened(), "taken");
            // A freshly built row for the taken bag must show the code, and its button then copies
            // it. Both the toast and the clipboard's first item are checked.
            View taken = item(listView, 0);
            assertEquals("NEWBIE-7Q2K", text(taken.findViewById(R.id.acehand_tv_code)));
            taken.findViewById(R.id.acehand_btn_operate).performClick();
            app.pump();
            app.waitUntil(() -> "已复制到剪贴板".equals(AppRun.toast()), "toast 已复制到剪贴板");
            ClipboardManager clipboard = (ClipboardManager) app.main().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("NEWBIE-7Q2K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void helpShowsTheServersContacts() {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            app.openUserCentre("帮助");
            app.waitFor(HelpFragment.class);
            // The hotline is matched only by its ending, so the label before the number is free.
            // The QQ and WeChat lines are compared whole.
            app.waitUntil(() -> text(app.view(R.id.acehand_tv_call)).endsWith("0800-000-063"), "hotline");
            assertEquals("客服QQ:800063063", text(app.view(R.id.acehand_tv_qq)));
            assertEquals("微信公众号:tfppbgp", text(app.view(R.id.acehand_tv_wechat)));

            // A long press on the QR image opens a confirm dialog, and its positive button saves
            // the image, which the toast confirms.
            app.view(R.id.acehand_img_qrcode).performLongClick();
            app.pump();
            app.dialog().findViewById(R.id.acehand_btn_positive).performClick();
            app.waitUntil(() -> "图片已保存到相册".equals(AppRun.toast()), "QR code saved");
        }
    }

    @Test
    public void theChoosersMarqueeShowsTheServersAd() {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            // No login happens here, so the marquee on the login screen must already show the
            // backend's ad text.
            app.waitUntil(() -> "新服「星辰」今日开启，登录即送新手礼包！".equals(text(app.view(R.id.acehand_tv_marquee))), "marquee");
        }
    }

    @Test
    public void exitConfirmedFinishesTheGameAndCancelledDoesNot() {
        try (AppRun app = AppRun.start()) {
            LoginJobsTest.guestLogin(app);
            // A back key-down on the game opens the exit dialog instead of finishing the activity.
            app.main().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.waitFor(ExitModel.class);
            // Cancelling returns to the game, which must not be finishing.
            app.click(R.id.acehand_btn_negative);
            app.waitUntil(() -> app.top() == app.main(), "back to the game");
            assertFalse(app.main().isFinishing());

            // The sleep is wrapped because this test method declares no checked exceptions.
            try {
                Thread.sleep(600); // the SDK ignores a second call within 500 ms
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            app.main().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.waitFor(ExitModel.class);
            // Confirming with the operate button finishes the game activity.
            app.click(R.id.acehand_btn_operate);
            app.waitUntil(() -> app.main().isFinishing(), "the game finishing");
        }
    }

    /**
     * Builds the row for position by calling the adapter's getView with no view to reuse. The
     * result reflects the adapter's current data even when the row is not on screen.
     */
    static View item(ListView listView, int position) {
        ListAdapter adapter = listView.getAdapter();
        return adapter.getView(position, null, listView);
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
