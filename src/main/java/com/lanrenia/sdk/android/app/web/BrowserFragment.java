/*
 * Shows one web page inside the SDK host, with optional top and bottom bars set by string flags.
 * newInstance stores the title, start URL and flags in the arguments, and onCreate reads them
 * back. init binds the views, and onViewCreated applies the bar visibility, wires the buttons and
 * loads the URL with JavaScript enabled. Back navigation walks the WebView history first and
 * leaves the press to the activity only when no history is left.
 */
package com.lanrenia.sdk.android.app.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;

/**
 * 网页：MyCard支付页、用户协议、悬浮球的网页菜单
 */
public class BrowserFragment extends ChildFragment {

    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private WebView webView;
    private String homeUrl;
    private boolean isShowTopBar;
    private boolean isShowBomBar;

    /**
     * @param isShowTopBar "1" 显示标题栏
     * @param isShowBomBar "1" 显示底部返回栏
     */
    public static BrowserFragment newInstance(String title, String homeUrl, String isShowTopBar, String isShowBomBar) {
        // The flags stay strings in the Bundle and become booleans in onCreate, so only the exact
        // value "1" shows a bar.
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString("ARG_HOME_URL", homeUrl);
        args.putString("ARG_ISSHOWTOPBAR", isShowTopBar);
        args.putString("ARG_ISSHOWBOMBAR", isShowBomBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title and URL stay null and both bars stay hidden.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            homeUrl = getArguments().getString("ARG_HOME_URL");
            // Any value other than "1" hides the bar: "0", "true" and a missing key all give
            // false.
            isShowTopBar = "1".equals(getArguments().getString("ARG_ISSHOWTOPBAR"));
            isShowBomBar = "1".equals(getArguments().getString("ARG_ISSHOWBOMBAR"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_browser;
    }

    @Override
    protected void init() {
        topBar = findViewById(R.id.acehand_actionbar_root);
        bottomBar = findViewById(R.id.acehand_ll_menu);
        titleView = (TextView) findViewById(R.id.acehand_tv_title);
        closeButton = (ImageButton) findViewById(R.id.acehand_ib_close);
        backButton = (ImageButton) findViewById(R.id.acehand_actionbar_ib_back);
        webView = (WebView) findViewById(R.id.acehand_webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar.setVisibility(isShowTopBar ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(isShowBomBar ? View.VISIBLE : View.GONE);
        titleView.setText(mTitle);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the whole hosting activity, not just this page, even when
                // web history exists.
                finishActivity();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through this fragment's own back handling first, so the top-bar back button
                // steps back through web history just like the system back key.
                if (!onBackPressed()) {
                    mActivity.onBackPressed();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(homeUrl);
    }

    /**
     * 网页能后退时后退，否则关闭
     */
    @Override
    public boolean onBackPressed() {
        // Returning true tells the host that the press was used up by the page history.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // Replaces the title taken from the arguments with the one the host passes in.
        titleView.setText(title);
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }
}
