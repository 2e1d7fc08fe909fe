/*
 * Floating ball overlay attached to the host activity's window. The constructor builds the window
 * parameters, restores the saved edge and height, inflates the layout, adds itself to the
 * WindowManager, creates the Timer and presenter, and plays the intro via show(). Dragging moves
 * the window; on release it snaps to the nearer edge, saves the position and starts a timer chain.
 * Timer threads only post messages, and the Handler applies the UI changes: dim and close the
 * menu, then shrink to a half-icon at 0.7 alpha. A tap toggles the menu and refreshes data through
 * the presenter. destroy() removes the window and stops the timer.
 */
package com.lanrenia.sdk.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.app.NavigationAdapter;
import com.lanrenia.sdk.android.app.SDKActivity;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.util2.ActivityStack;
import com.lanrenia.sdk.util2.PrefsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球
 */
public class FloatView extends FrameLayout implements View.OnTouchListener, FloatViewContract.View2  {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int screenWidth;
    private int screenHeight;

    /**
     * True when the ball sits on the right edge; it picks the half-icon image and the side the
     * menu opens toward.
     */
    private boolean attachedRight;

    private FrameLayout floatLayout;
    private ImageView floatIcon;
    private ImageView notifyIcon;
    private LinearLayout menuLayout;
    private GridView menuGrid;

    /**
     * Handler message codes: hide the spinning notify icon, dim and close the menu, and shrink to
     * the edge.
     */
    private final int msgHideNotify = 100;
    private final int msgResetIcon = 101;
    private final int msgAutoHide = 102;

    /**
     * Set by ACTION_MOVE once the finger passes the threshold; the click listener ignores taps
     * while it is true.
     */
    private boolean dragging;
    private boolean introPending = true; // 表示提示还没显示
    private float touchDownX;
    private float touchDownY;

    /**
     * Holds the last task from scheduleIconReset or scheduleAutoHide, so any touch can cancel it.
     */
    private TimerTask hideTask;
    /**
     * Gates msgAutoHide: the repeating auto-hide task keeps posting every 1500 ms, but only the
     * first message after scheduling acts.
     */
    private boolean hideScheduled;
    private Timer timer;

    private NavigationAdapter navAdapter;
    private FloatPresenter presenter;

    /**
     * Created without a Looper argument, so it binds to the thread building the view; timer
     * threads post here rather than touching views.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == msgHideNotify) {
                notifyIcon.clearAnimation();
                notifyIcon.setVisibility(View.GONE);
                introPending = false;
            } else if (msg.what == msgResetIcon) {
                // The icon-reset step chains into auto-hide. Released at t=0, the icon dims at
                // 3000 ms and the ball shrinks at 6000 ms.
                setIcon(R.drawable.acehand_ic_floatball_dark);
                menuLayout.setVisibility(View.GONE);
                scheduleAutoHide();
            } else if (msg.what == msgAutoHide) {
                if (hideScheduled) {
                    hideScheduled = false;
                    if (attachedRight) {
                        setIcon(R.drawable.acehand_ic_floatball_right);
                    } else {
                        setIcon(R.drawable.acehand_ic_floatball_left);
                    }
                    // Once shrunk, the ball is drawn partly transparent until the next touch
                    // restores alpha 1.0.
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                    layoutForSide(attachedRight);
                    menuLayout.setVisibility(View.GONE);
                }
            }
            return true;
        }
    });

    public FloatView(Activity activity) {
        super(activity);
        this.context = activity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        // An attached-dialog window needs the host window's token taken below. The ball therefore
        // lives and dies with that activity's window.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // 添加token 和 PixelFormat
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        layoutParams.format = PixelFormat.RGBA_8888;

        // 不获取焦点，按键事件交给主窗口
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.START | Gravity.TOP;

        int left = PrefsUtils.getInt(context, "KEY_FLOATING_X", 0);
        // With nothing saved, the ball starts on the left edge at half the screen height.
        int top = PrefsUtils.getInt(context, "KEY_FLOATING_Y", screenHeight / 2);
        layoutParams.x = left;
        layoutParams.y = top;
        // Release always saves x as 0 or the screen width, so any non-zero saved x means the right
        // edge. For example, 1080 restores as right-attached.
        if (left != 0) {
            attachedRight = true;
        }

        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        addView(inflateView());
        // The view must be inflated and measured before it is added, because the window wraps its
        // content.
        windowManager.addView(this, layoutParams);

        timer = new Timer();

        // 注入presenter
        new FloatPresenter(ComponentProvider.getUserRepo(context),
                ComponentProvider.getNavigationCache(context), this);

        // 显示悬浮球
        show();
    }

    /**
     * Both orientation branches do the same thing. A right-attached ball moves to the new screen
     * width so it stays on the right edge, while x of a left ball and y are kept as they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int x = layoutParams.x;
        int y = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE :
                if (attachedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT :
                if (attachedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
        }

        // Applied for every configuration change, even when the orientation is neither case above.
        windowManager.updateViewLayout(this, layoutParams);
    }

    private View inflateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.acehand_widget_floatball, null);

        floatLayout = (FrameLayout) view.findViewById(R.id.acehand_fl_floatball);
        floatIcon = (ImageView) view.findViewById(R.id.acehand_img_floatball);
        notifyIcon = (ImageView) view.findViewById(R.id.acehand_img_notify);
        menuLayout = (LinearLayout) view.findViewById(R.id.acehand_ll_menu);

        menuGrid = (GridView) view.findViewById(R.id.acehand_gv_container);
        // 始终无阴影显示
        menuGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        // Both this listener and the adapter's own item listener close the menu and open the
        // chosen entry the same way.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                navAdapter.refreshItem(i);
                menuLayout.setVisibility(View.GONE);

                NavigationInfo info = navAdapter.getNavigationInfo(i);
                openNavigation(info);
            }
        });

        // 事件处理
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    // Closing the menu only dims the icon. Opening it also stops the notify spin
                    // and reloads the user and then the navigation items.
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        setIcon(R.drawable.acehand_ic_floatball_dark);
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(msgHideNotify);
                        presenter.refresh();
                    }
                }
            }
        });

        // Measuring with UNSPECIFIED sizes the view at its natural size before it has a parent or
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view;
    }

    public void setIcon(int drawableId) {
        Drawable drawable;
        // From Lollipop on, the drawable is resolved against the context theme; older releases use
        // the themeless overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(drawableId, context.getTheme());
        } else {
            drawable = getResources().getDrawable(drawableId);
        }
        floatIcon.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 如果有隐藏任务，取消
        cancelHideTask();

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY() ;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                setIcon(R.drawable.acehand_ic_floatball);
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                // Touch coordinates are relative to the view, and a move of more than 3 px on
                // either axis counts as a drag.
                if (Math.abs(touchDownX - currentX) > 3 || Math.abs(touchDownY - currentY) > 3) {
                    dragging = true;
                    // Subtracting the touch offset keeps the grabbed point under the finger. A
                    // touch at (20,30) in the view with the finger at raw (500,800) places the
                    // window at (480,770).
                    layoutParams.x = (int) (rawX - touchDownX);
                    layoutParams.y = (int) (rawY - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams);
                    menuLayout.setVisibility(View.GONE);
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer edge. With a width of 1080, x=600 is at least 540, so it
                // snaps to x=1080 on the right, while x=300 snaps to 0.
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    attachedRight = true;
                } else if (layoutParams.x < screenWidth / 2) {
                    attachedRight = false;
                    layoutParams.x = 0;
                }
                // 重设图标，图标会显示到左或右
                setIcon(R.drawable.acehand_ic_floatball);
                layoutForSide(attachedRight);
                savePosition();

                // Restarts the chain: the icon dims 3 s after release and the ball shrinks 3 s
                // later.
                scheduleIconReset();

                windowManager.updateViewLayout(this, layoutParams);
                // Cleared so the next gesture starts from a fresh ACTION_DOWN offset.
                touchDownX = touchDownY = 0f;
                break;
        }

        return false;
    }

    /**
     * Called after the snap, so the saved x is the edge value the constructor reads back.
     */
    void savePosition() {
        int x = layoutParams.x;
        int y = layoutParams.y;
        PrefsUtils.putInt(context, "KEY_FLOATING_X", x);
        PrefsUtils.putInt(context, "KEY_FLOATING_Y", y);
    }

    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    private void removeFromWindow() {
        try {
            // Any exception from removeView is caught and printed, so destroy carries on with its
            // cleanup.
            windowManager.removeView(FloatView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(View.GONE);

        // Posted messages run later on the handler's thread. The auto-hide step acts only if
        // hideScheduled is still set, and the notify step stops the spin.
        Message msg = handler.obtainMessage();
        msg.what = msgAutoHide;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(msgHideNotify);
        cancelHideTask();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // The intro runs at most once, because both this block and msgHideNotify clear
        // introPending.
        if (introPending) {
            setIcon(R.drawable.acehand_ic_floatball);
            layoutParams.alpha = 1.0f;
            windowManager.updateViewLayout(this, layoutParams);
            scheduleIconReset();

            introPending = false; // 已显示介绍过了

            // 转动并黑暗多少时间后取消logo
            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.acehand_rotate_floatball);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);

            notifyIcon.startAnimation(rotate);
            notifyIcon.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            // The notify icon spins for 3 s, then a timer thread posts the message that hides it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(msgHideNotify);
                }
            }, 3000);
        }
    }

    public void destroy() {
        // Order matters: after the timer is cancelled and nulled, the schedule methods skip
        // scheduling, and clearing the handler drops anything hide() queued that has not run yet.
        hide();
        removeFromWindow();
        cancelHideTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        try {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        presenter.stop();
    }

    private void layoutForSide(boolean right) {
        int navs;
        // 更改导航布局
        if (navAdapter != null) {
            // One grid column per navigation item, or 4 before any items have been loaded.
            navs = navAdapter.getCount();
        } else {
            // default 4 navigation buttons
            navs = 4;
        }
        menuGrid.setNumColumns(navs);
        // The side next to the ball gets a margin of the ball's size, so the menu opens away from
        // the edge. Four items at an item width of 60 px give a 240 px grid.
        int padding = getResources().getDimensionPixelSize(R.dimen.acehand_height_floatview);
        int margin = getResources().getDimensionPixelSize(R.dimen.acehand_height_floatview_margin);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.acehand_width_floatview_item);

        if (right) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) floatIcon.getLayoutParams();
            param.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            floatIcon.setLayoutParams(param);

            param = (FrameLayout.LayoutParams) floatLayout.getLayoutParams();
            param.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            floatLayout.setLayoutParams(param);

            LinearLayout.LayoutParams grid = (LinearLayout.LayoutParams) menuGrid.getLayoutParams();
            grid.rightMargin = padding;
            grid.leftMargin = margin;
            grid.width = itemWidth * navs;
            grid.height = LayoutParams.MATCH_PARENT;
            menuGrid.setLayoutParams(grid);
        } else {
            // 更改图标位置
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) floatIcon.getLayoutParams();
            // Only the left branch zeroes the icon margins; the right branch keeps whatever
            // margins the icon already has.
            param.setMargins(0, 0, 0, 0);
            param.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            floatIcon.setLayoutParams(param);

            param = (FrameLayout.LayoutParams) floatLayout.getLayoutParams();
            param.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            floatLayout.setLayoutParams(param);

            LinearLayout.LayoutParams grid = (LinearLayout.LayoutParams) menuGrid.getLayoutParams();
            grid.rightMargin = margin;
            grid.leftMargin = padding;
            grid.width = itemWidth * navs;
            grid.height = LayoutParams.MATCH_PARENT;
            menuGrid.setLayoutParams(grid);
        }
    }

    private void scheduleAutoHide() {
        // Set before scheduling so that the first msgAutoHide acts. The timer check only skips
        // scheduling after destroy has nulled the timer.
        hideScheduled = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = msgAutoHide;
                handler.sendMessage(msg);
            }
        };
        if (hideScheduled && timer != null) {
            // Runs first after 3000 ms and then every 1500 ms until cancelled; msgAutoHide ignores
            // repeats once hideScheduled is cleared.
            timer.schedule(hideTask, 3000, 1500);
        }
    }

    private void scheduleIconReset() {
        hideScheduled = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = msgResetIcon;
                handler.sendMessage(msg);
            }
        };
        if (hideScheduled && timer != null) {
            // Also repeats every 1500 ms, but the first msgResetIcon calls scheduleAutoHide, which
            // replaces this task.
            timer.schedule(hideTask, 3000, 1500);
        }
    }

    private void openNavigation(NavigationInfo info) {
        Intent intent = new Intent(context, SDKActivity.class);

        // Defaults to a full-screen portrait browser page that loads the item's URL.
        intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
        intent.putExtra("KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 标题
        intent.putExtra("KEY_TITLE", info.getTitle());
        intent.putExtra("KEY_CANCELABLE", false);
        intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
        intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "BrowserFragment");

        Bundle data = new Bundle();

        data.putString("ARG_HOME_URL", info.getUrl());
        data.putString("ARG_ISSHOWTOPBAR", "1");
        data.putString("ARG_ISSHOWBOMBAR", "0");
        intent.putExtras(data);

        // 个人中心、礼包、帮助是SDK自己的页面
        if (Arrays.asList("PersonalFragment", "GiftbagFragment", "HelpFragment").contains(info.getUrl())) {
            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
            intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", info.getUrl());
        }

        if (!(context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        ActivityStack.startActivityWithAnim(context, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    /**
     * method for FloatPresenter
     */
    @Override
    public boolean isViewVisible() {
        // isShown is false once this view is GONE or detached, so presenter results that arrive
        // after hide() or destroy are dropped.
        return isShown();
    }

    /**
     * 显示信息
     */
    @Override
    public void showTips(String message) {
        if (StringUtils.isNotEmpty(message)) {
            showToast(message);
        }
    }

    /**
     * 设置导航数据
     */
    @Override
    public void setNavigationItems(List<NavigationInfo> infos) {
        // The first data builds the adapter and binds it to the grid; later loads refill the same
        // adapter.
        if (navAdapter == null) {
            navAdapter = new NavigationAdapter(context, infos, menuGrid);
            menuGrid.setAdapter(navAdapter);
            navAdapter.setOnItemClickListener(new NavigationAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    navAdapter.refreshItem(position);
                    menuLayout.setVisibility(View.GONE);

                    NavigationInfo info = navAdapter.getNavigationInfo(position);
                    openNavigation(info);
                }
            });
        } else {
            navAdapter.replaceItems(infos);
        }
    }

    /**
     * 加载状态指示器，用于加载数据时。
     */
    @Override
    public void setLoadingIndicator(boolean active) {
    }

    /**
     * 设置presenter
     */
    @Override
    public void setPresenter(FloatPresenter presenter) {
        this.presenter = presenter;
    }

    public void showToast(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.acehand_toast_tips, null);
        TextView title = (TextView) view.findViewById(R.id.acehand_toast_tips_title);
        // The title is left blank, so only the message text is shown.
        title.setText("");
        TextView msg = (TextView) view.findViewById(R.id.acehand_toast_tips_msg);
        msg.setText(message);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);

        // The toast is set to long duration, but it is shown through ToastUtils with 2000 ms
        // passed.
        ToastUtils.showForDuration(context, toast, 2000);
    }
}
