package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.InitNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, the way Android does it: the Application, then the launcher activity, then each
 * activity it starts. Prints every screen the user reaches. README: the start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Test
    public void startReachesTheLoginChooserAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the player allows what the SDK asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int[] initSuccess = {0};
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            controllers.add(main);
            final InitNotifier gameNotifier = AcehandNotifier.getInstance().getInitNotifier();
            AcehandNotifier.getInstance().setInitNotifier(new InitNotifier() {
                @Override
                public void onSuccess() {
                    initSuccess[0]++;
                    System.out.println("[start] InitNotifier.onSuccess");
                    gameNotifier.onSuccess();
                }

                @Override
                public void onFailed(String code, String message) {
                    System.out.println("[start] InitNotifier.onFailed " + code + " " + message);
                    gameNotifier.onFailed(code, message);
                }
            });
            printScreen(main.get());

            Activity top = runUntil(LoginFragment.class, 20000);
            assertEquals(1, initSuccess[0]);
            assertTrue(findFragment(top, LoginFragment.class) != null);
        } finally {
            for (ActivityController<? extends Activity> c : controllers) {
                c.close();
            }
        }
    }

    /** Runs the main looper, starting each activity the app asks for, until a fragment of that class shows. */
    Activity runUntil(Class<? extends Fragment> target, long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        Activity top = controllers.get(controllers.size() - 1).get();
        String last = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                for (ActivityController<? extends Activity> c : controllers) {
                    Intent started = shadowOf(c.get()).getNextStartedActivity();
                    if (started != null) {
                        next = started;
                    }
                }
            }
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
                    controllers.add(c);
                    top = c.get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            String screen = describe(top);
            if (!screen.equals(last)) {
                System.out.println(screen);
                last = screen;
            }
            if (findFragment(top, target) != null && findFragment(top, target).isResumed()) {
                return top;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + target.getSimpleName() + " within " + timeoutMillis + " ms; last screen: " + last);
    }

    static Fragment findFragment(Activity activity, Class<? extends Fragment> cls) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), cls);
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f;
            }
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static void printScreen(Activity activity) {
        System.out.println(describe(activity));
    }

    /** Activity, its fragments, the texts and buttons that are visible. */
    static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("[screen] " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            appendFragments(sb, ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (!f.getClass().getName().startsWith("com.")) {
                continue; // lifecycle's ReportFragment
            }
            sb.append(" > ").append(f.getClass().getSimpleName()); // the app's splash
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return sb.append(" ").append(texts).toString();
    }

    private static void appendFragments(StringBuilder sb, List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f.isAdded()) {
                sb.append(" > ").append(f.getClass().getSimpleName());
                appendFragments(sb, f.getChildFragmentManager().getFragments());
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "button:" : "";
            texts.add(kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
