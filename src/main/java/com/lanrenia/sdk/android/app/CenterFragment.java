/*
 * Hosts an account-center screen: an action bar with back button, logo, title and an options-menu
 * slot, above a stack of child fragments. A CenterPresenter must be bound before onViewCreated,
 * which asks it to navigate to the tag from the arguments. The presenter answers by calling one of
 * the goto methods, and each of those sends a message whose first argument is a child tag.
 * onChildMessage turns that message into a child fragment wired to its own presenter, or into a
 * new SDKActivity for the browser tag. savedState, fragmentTag and childFragment carry state
 * between these steps.
 */
package com.lanrenia.sdk.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.android.app.NestedFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.account2.AccountLoginPresenter;
import com.lanrenia.sdk.account2.AfterInFragment;
import com.lanrenia.sdk.account2.AfterInPresenter;
import com.lanrenia.sdk.account2.FastInFragment;
import com.lanrenia.sdk.account2.FastInPresenter;
import com.lanrenia.sdk.account2.ForgotPwdFragment;
import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.account2.LoginFragment2;
import com.lanrenia.sdk.account2.LoginPresenter;
import com.lanrenia.sdk.account2.RegisterFragment;
import com.lanrenia.sdk.account2.RegisterPresenterImpl;
import com.lanrenia.sdk.account2.SplashPresenter;
import com.lanrenia.sdk.account3.ActiveFragment;
import com.lanrenia.sdk.account3.ActivePresenter;
import com.lanrenia.sdk.account3.BindEmailFragment;
import com.lanrenia.sdk.account3.BindEmailPresenter;
import com.lanrenia.sdk.account3.ChangePwdFragment;
import com.lanrenia.sdk.account3.ChangePwdPresenter;
import com.lanrenia.sdk.account3.PersonalFragment;
import com.lanrenia.sdk.account3.PersonalPresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.giftbag.GiftbagDetailFragment;
import com.lanrenia.sdk.giftbag.GiftbagDetailPresenter;
import com.lanrenia.sdk.giftbag.GiftbagListFragment;
import com.lanrenia.sdk.giftbag.GiftbagListPresenter;
import com.lanrenia.sdk.help.HelpFragment;
import com.lanrenia.sdk.help.HelpPresenter;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.exit.ExitModel;
import com.lanrenia.sdk.exit.ExitPresenter;
import com.lanrenia.sdk.util2.LogUtils;

public class CenterFragment extends NestedFragment implements CenterContract.View2 {

    /**
     * Filled in by init() from the layout ids; the presenter callbacks, onChildReady and
     * setActionBarVisible use them without null checks.
     */
    private LinearLayout actionBarRoot;
    private ImageButton backButton;
    private ImageView logoView;
    private TextView titleView;
    private FrameLayout containerView;

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_center;
    }

    /**
     * Set only through setPresenter or bindPresenter; onViewCreated and onActivityResult call it
     * directly.
     */
    private CenterPresenter presenter;

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast makes any other BasePresenter fail with a ClassCastException, and bindPresenter
        // then rejects null.
        bindPresenter((CenterPresenter) presenter);
    }

    /**
     * Writes the title and tag into the bundle the caller passes and uses that same bundle as the
     * arguments, so savedState must not be null. Extra keys the caller put in it, such as
     * ARG_SCENETAG, stay available to gotoActive and gotoBindEmail.
     */
    public static CenterFragment newInstance(String title, String fragmentTag, Bundle savedState) {
        CenterFragment fragment = new CenterFragment();
        savedState.putString(TITLE, title);
        savedState.putString("KEY_FRAGMENT_TAG", fragmentTag);
        fragment.setArguments(savedState);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole arguments bundle is kept as savedState so that later goto calls can read keys
        // the caller supplied.
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            fragmentTag = getArguments().getString("KEY_FRAGMENT_TAG");
            savedState = getArguments();
        }
    }

    @Override
    protected void init() {
        actionBarRoot = (LinearLayout) findViewById(R.id.acehand_actionbar_root);
        backButton = (ImageButton) findViewById(R.id.acehand_actionbar_ib_back);
        logoView = (ImageView) findViewById(R.id.acehand_actionbar_img_logo);
        titleView = (TextView) findViewById(R.id.acehand_actionbar_tv_title);
        containerView = (FrameLayout) findViewById(R.id.acehand_actionbar_fl_container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActivityTitle(mTitle);

        actionBarRoot.setVisibility(View.VISIBLE);//can be changed by 'onChildMessage'
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child gets the first chance to handle back; only when it declines does the
                // host pop its own child stack. With an empty stack the click is only logged.
                if (childFragment != null && childFragment.onBackPressed()) {
                } else {
                    if (isBackStackEmpty()) {
                        LogUtils.debug("finishActivity");
                    } else {
                        popChildBackStack();
                        LogUtils.debug("popChildFragment");
                    }
                }
            }
        });

        // The logo shows and the title view starts gone; onTitleChanged only sets the text, so it
        // does not make the title visible.
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        // start() runs before navigate(). Any exception from either, including a
        // NullPointerException when no presenter was bound, is printed, and the screen is left
        // without a child.
        try {
            presenter.start();
            presenter.navigate(mContext, fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView.setText(title);
    }

    /**
     * Saves the reference of the newly added child fragment and updates the
     * back button and the options menu of the action bar.
     */
    @Override
    public void onChildReady(ChildFragment childFragment) {
        LogUtils.debug(childFragment);
        this.childFragment = childFragment;

        // The back button is hidden while the child back stack is empty and shown once there is
        // something to pop.
        backButton.setVisibility(isBackStackEmpty()?View.GONE:View.VISIBLE);

        View menu = this.childFragment.createOptionsMenu();
        // The slot is cleared first, so a child without a menu leaves it empty instead of keeping
        // the previous child's menu.
        containerView.removeAllViews();
        if (menu != null) {
            containerView.addView(menu);
        }
    }

    /**
     * Handles the back action for the child fragments.
     *
     * @return true, the back action is always consumed here
     */
    @Override
    public boolean onBackPressed() {
        // Uses the same order as the back button's handler. Because it returns true, the host
        // never falls back to its own back handling, even when the stack is empty and nothing is
        // popped.
        if (childFragment != null && childFragment.onBackPressed()) {
        } else {
            if (isBackStackEmpty()) {
                LogUtils.debug("finishActivity");
            } else {
                popChildBackStack();
                LogUtils.debug("popChildFragment");
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees the result before the current child does.
        presenter.onResult(requestCode, resultCode);
        if (childFragment != null) {
            childFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns early when the bar is already in the requested state, so the repeated calls from
     * onChildMessage change nothing. Otherwise it starts the alpha animation toward 1 or 0 and
     * sets VISIBLE or GONE at once.
     */
    private void setActionBarVisible(boolean isVisible) {
        if(isVisible && actionBarRoot.getVisibility()==View.VISIBLE){
            return;
        }
        if(!isVisible && actionBarRoot.getVisibility()!=View.VISIBLE){
            return;
        }
        int visibility=isVisible?View.VISIBLE:View.GONE;
        float target=isVisible?1:0;
        actionBarRoot.animate().alpha(target);
        actionBarRoot.setVisibility(visibility);
    }

    @Override
    public boolean isAttached() {
        // Presenter callbacks check this so they leave the screen alone once the fragment is no
        // longer added.
        return isAdded();
    }

    @Override
    public void setLoading(boolean visibility) {
        if (visibility) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    @Override
    public void showToast(String message) {
        // Empty messages are dropped, so callers can pass a repository message without checking
        // it.
        if (StringUtils.isNotEmpty(message)) {
            showTipToast(message);
        }
    }

    /**
     * Each goto method sends arguments in the layout onChildMessage reads: args[0] is the tag,
     * args[1] is the flag for showChildFragment, and any further entries go to the child's
     * factory.
     */
    @Override
    public void gotoCategory() {
        // The CateoptFragment tag is shown as a LoginFragment driven by a SplashPresenter.
        mListener.onMessage("CateoptFragment", "0");
    }

    @Override
    public void gotoFastIn() {
        mListener.onMessage("FastInFragment", "0");
    }

    @Override
    public void gotoLogin() {
        mListener.onMessage("LoginFragment", "0");
    }

    @Override
    public void gotoPersonal() {
        mListener.onMessage("PersonalFragment", "0");
    }

    @Override
    public void gotoExit() {
        mListener.onMessage("ExitFragment", "0");
    }

    @Override
    public void gotoActive() {
        // The scene comes from the arguments bundle. SCENE_NORMAL gives the flag "1", and any
        // other or missing scene gives "0". The scene itself reaches ActiveFragment.newInstance as
        // args[2].
        String inScene = savedState.getString("ARG_SCENETAG");
        String isRoot = "SCENE_NORMAL".equals(inScene) ? "1" : "0";
        mListener.onMessage("ActiveFragment", isRoot, inScene);
    }

    @Override
    public void gotoBindEmail() {
        String inScene = savedState.getString("ARG_SCENETAG");
        // Arrives in onChildMessage as BindEmailFragment.newInstance(inScene, "1"), shown with the
        // flag "1".
        mListener.onMessage("BindEmailFragment", "1", inScene, "1");
    }

    @Override
    public void gotoChangePwd() {
        mListener.onMessage("ChangePwdFragment", "1");
    }

    @Override
    public void gotoGiftbag() {
        // The trailing "1" is parsed into the int 1 for GiftbagListFragment.newInstance.
        mListener.onMessage("GiftbagFragment", "0", "1");
    }

    @Override
    public void gotoHelp() {
        mListener.onMessage("HelpFragment", "0");
    }

    public void bindPresenter(CenterPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onChildMessage(String... args) {
        // The tag is stored as the current one before dispatching. Most branches create the child
        // and build its presenter around it from ComponentProvider sources, without keeping the
        // presenter here. They then show the child with "1".endsWith(args[1]), which is true for
        // "1" and for an empty string. A tag that matches no branch changes nothing but
        // fragmentTag.
        fragmentTag = args[0];
        // The fast-in and after-login screens hide the action bar, and most other children show
        // it.
        if ("FastInFragment".equals(fragmentTag)) {
            setActionBarVisible(false);

            FastInFragment fragment = FastInFragment.newInstance("");
            new FastInPresenter(ComponentProvider.getUserRepo(mContext), fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("CateoptFragment".equals(fragmentTag)) {
            setActionBarVisible(true);

            LoginFragment fragment = LoginFragment.newInstance();
            new SplashPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getStatusRepo(mContext),
                    ComponentProvider.getAdCache(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("LoginFragment".equals(fragmentTag)) {
            setActionBarVisible(true);

            LoginFragment2 fragment = LoginFragment2.newInstance();
            new LoginPresenter(ComponentProvider.getUserRepo(mContext), fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("ForgotPwdFragment".equals(fragmentTag)) {
            setActionBarVisible(true);

            ForgotPwdFragment fragment = ForgotPwdFragment.newInstance(args[2], args[3]);
            new AccountLoginPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getEmailService(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("RegisterFragment".equals(fragmentTag)) {
            setActionBarVisible(true);

            RegisterFragment fragment = RegisterFragment.newInstance(args[2]);
            new RegisterPresenterImpl(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getEmailService(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("BrowserFragment".equals(fragmentTag)) {
            Intent intent = new Intent(mContext, SDKActivity.class);
            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", fragmentTag);
            intent.putExtra("KEY_TITLE", args[1]);
            Bundle bundle = new Bundle();
            bundle.putString("ARG_HOME_URL", args[2]);
            bundle.putString("ARG_ISSHOWTOPBAR", args[3]);
            bundle.putString("ARG_ISSHOWBOMBAR", args[4]);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if ("AfterInFragment".equals(fragmentTag)) {
            setActionBarVisible(false);

            // Clears the child stack first, so the after-login screen starts a fresh stack and
            // back has nothing earlier to pop. args[2] must parse as an int, or parseInt throws.
            clearChildBackStack();

            AfterInFragment fragment = AfterInFragment.newInstance(Integer.parseInt(args[2]));
            new AfterInPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getAdCache(mContext),
                    ComponentProvider.getAppRepo(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("PersonalFragment".equals(fragmentTag)) {
            // Also starts a fresh stack. This child is always shown with the flag false and leaves
            // the action bar as it was.
            clearChildBackStack();

            PersonalFragment fragment = PersonalFragment.newInstance();
            new PersonalPresenter(ComponentProvider.getUserRepo(mContext), fragment);
            showChildFragment(fragment, fragmentTag, false);

        } else if("ActiveFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            ActiveFragment fragment = ActiveFragment.newInstance(args[2]);
            new ActivePresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getEmailService(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if("BindEmailFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            BindEmailFragment fragment = BindEmailFragment.newInstance(args[2], args[3]);
            new BindEmailPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getEmailService(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if("ChangePwdFragment".equals(fragmentTag)){
            // Uses the two-argument showChildFragment and leaves the action bar untouched; args[1]
            // is not read.
            ChangePwdFragment fragment = ChangePwdFragment.newInstance();
            new ChangePwdPresenter(ComponentProvider.getUserRepo(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag);
        }  else if("GiftbagFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            // args[2] is parsed as the int for GiftbagListFragment, and gotoGiftbag sends "1".
            GiftbagListFragment fragment = GiftbagListFragment.newInstance(Integer.parseInt(args[2]));
            new GiftbagListPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getGiftbagCache(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if("GiftFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            // args[2] and args[3] go to the detail factory unchanged.
            GiftbagDetailFragment fragment = GiftbagDetailFragment.newInstance(args[2], args[3]);
            new GiftbagDetailPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getGiftbagCache(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if("HelpFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            HelpFragment fragment = HelpFragment.newInstance();
            new HelpPresenter(ComponentProvider.getHelpCache(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if("ExitFragment".equals(fragmentTag)){
            setActionBarVisible(true);

            // ExitModel serves as the child fragment here, paired with ExitPresenter.
            ExitModel fragment = ExitModel.newInstance();
            new ExitPresenter(ComponentProvider.getUserRepo(mContext),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        }
    }
}
