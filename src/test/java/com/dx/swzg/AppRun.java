/*
 * Drives the app under Robolectric for the tests. start clears the app's static state, opens
 * MainActivity and wraps the SDK's notifiers so that logins, logouts and payments are recorded
 * before they reach the game. Each pump advances the main looper 100 ms, pushes the activities the
 * app asked to start onto a back stack, and pops finished ones while handing their result to the
 * one below. waitUntil repeats pump until a condition holds. The view, fragment, toast and dialog
 * helpers read the top activity, exec calls the game page's plugin, and standin and reports query
 * the backend over HTTP.
 */
package com.dx.swzg;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.widget.FloatView;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.api.LoginNotifier;
import com.lanrenia.sdk.api.LogoutNotifier;
import com.lanrenia.sdk.api.PayNotifier;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.data.model.UserInfo;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the app under Robolectric the way Android does: the Application, the launcher activity, then every
 * activity the app starts, on top of a back stack (the one below is paused, and resumed when the top
 * finishes, with its result). Prints each screen the user reaches.
 */
public class AppRun implements AutoCloseable {

    /**
     * Controllers run from the launcher at index 0 to the visible activity at the end;
     * stackIntents holds each one's intent at the same index, null for the launcher.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> stackIntents = new ArrayList<>();
    /** Intents with no activity of this app behind them (the install screen, Google Play's purchase). */
    public final List<Intent> otherIntents = new ArrayList<>();
    /**
     * The last printed screen description: print skips a screen equal to it, and the failures in
     * waitUntil and view quote it.
     */
    private String lastScreen = "";
    /** Every LoginNotifier.onSuccess, and what LogoutNotifier and PayNotifier heard, on their way to the game's notifiers. */
    public final List<UserInfo> logins = new ArrayList<>();
    /**
     * Entries are "success" or "failed:" followed by the code, in the order the notifier heard
     * them.
     */
    public final List<String> logouts = new ArrayList<>();
    /**
     * Each entry is the outcome followed by the order details joined with colons; a success for
     * order c1 with extra x and server order s9 reads success:c1:x:s9.
     */
    public final List<String> pays = new ArrayList<>();

    /**
     * Static state is cleared before the application is used, and listen runs after MainActivity's
     * setup, so it wraps whatever notifiers are set by then.
     */
    public static AppRun start() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // the player allows what the SDK asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun run = new AppRun();
        // setup takes MainActivity through create, start, post-create, resume and visible before
        // anything else runs; its intent slot is null.
        run.push(Robolectric.buildActivity(MainActivity.class).setup(), null);
        run.listen();
        run.print();
        return run;
    }

    /**
     * Each start is a new process, as on a device: the app's singletons (a static field of its own
     * class) and the login flag from an earlier test of this JVM are gone.
     */
    private static void newProcess() {
        // A relative path, so it resolves only when the tests run from the project root after the
        // classes have been compiled.
        Path classes = Paths.get("target", "classes");
        try (Stream<Path> files = Stream.concat(Files.walk(classes.resolve("com/lanrenia/sdk")), Files.walk(classes.resolve("com/dx")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                // Inner and anonymous classes (names with $) and R classes are skipped, so only
                // top-level classes are scanned.
                if (!name.endsWith(".class") || name.contains("$") || name.endsWith("/R.class")) {
                    continue;
                }
                // Loading with initialize false means the scan does not run static initializers of
                // classes the app has not touched yet.
                Class<?> cls = Class.forName(name.replace('/', '.').replace(".class", ""), false, AppRun.class.getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only a non-final static field whose type is its own class is cleared, which
                    // is the shape of a lazily created singleton; all other statics are left
                    // alone.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // Neither the login flag nor the toast field has its own class's type, so the loop
            // misses them and they are reset by hand.
            AcehandSDK.isLoginSuccess = false;
            Field toast = com.lanrenia.sdk.toast.ToastUtils.class.getDeclaredField("toast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (Exception e) {
            // Any failure to walk, load or reset the classes fails the test at once instead of
            // running on leftover state.
            throw new AssertionError(e);
        }
    }

    /**
     * The earlier notifiers are captured first because setting a new one replaces them; login's
     * onCancel and onFailed are forwarded without being recorded.
     */
    private void listen() {
        final AcehandNotifier notifier = AcehandNotifier.getInstance();
        final LoginNotifier login = notifier.getLoginNotifier();
        final LogoutNotifier logout = notifier.getLogoutNotifier();
        final PayNotifier pay = notifier.getPayNotifier();
        notifier.setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                logins.add(userInfo);
                login.onSuccess(userInfo);
            }

            @Override
            public void onCancel() {
                login.onCancel();
            }

            @Override
            public void onFailed(String code, String message) {
                login.onFailed(code, message);
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                logouts.add("success");
                logout.onSuccess();
            }

            @Override
            public void onFailed(String code, String message) {
                logouts.add("failed:" + code);
                logout.onFailed(code, message);
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderID, String extraData, String spOrderID) {
                pays.add("success:" + cpOrderID + ":" + extraData + ":" + spOrderID);
                pay.onSuccess(cpOrderID, extraData, spOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                pays.add("cancel:" + cpOrderID);
                pay.onCancel(cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String extraData) {
                pays.add("failed:" + cpOrderID + ":" + message);
                pay.onFailed(cpOrderID, message, extraData);
            }
        });
    }

    public MainActivity main() {
        // Index 0 is always the launcher, because popFinished never removes the last remaining
        // entry.
        return (MainActivity) stack.get(0).get();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Both lists grow together, so stack and stackIntents always share indexes.
     */
    private void push(ActivityController<? extends Activity> controller, Intent intent) {
        stack.add(controller);
        stackIntents.add(intent);
    }

    /** One round: runs the main looper (its clock 100 ms on), starts and finishes activities as asked. */
    public void pump() {
        // idleFor moves the looper clock 100 ms forward and runs every task due by then, so
        // delayed posts such as timers fire over successive pumps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Popping first lets an activity that finished during the idle return its result before
        // new activities are pushed on top.
        popFinished();
        Intent next;
        // Each call takes one intent off the application's queue of started activities, until the
        // queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has no component, so it is only recorded in otherIntents and
            // nothing is pushed.
            if (next.getComponent() == null) {
                otherIntents.add(next);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The current top is paused and stopped before the new activity is built, as when
                // one activity covers another.
                stack.get(stack.size() - 1).pause().stop();
                push(Robolectric.buildActivity(cls, next).setup(), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Runs what the new activity posted during setup, which may start further activities
            // that this loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second pop catches activities that finished during their own setup.
        popFinished();
        print();
    }

    /** Finished activities leave the stack; the one below gets their result and is resumed. */
    private void popFinished() {
        // Stops at one entry so the launcher stays, and loops because resuming the activity below
        // may finish it too.
        while (stack.size() > 1 && top().isFinishing()) {
            Activity finished = top();
            Intent intent = stackIntents.remove(stack.size() - 1);
            stack.remove(stack.size() - 1).pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            try {
                // A RuntimeException here is taken to mean the finished activity was not started
                // for a result; either way the one below is resumed.
                shadowOf(below.get()).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            // restart then resume takes the stopped activity through onRestart, onStart and
            // onResume.
            below.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pumps until the condition holds; fails after 20 s. */
    public void waitUntil(BooleanSupplier condition, String what) {
        // Wall-clock deadline, not looper time; each round also sleeps 20 ms so that work on
        // background threads, such as network calls, can answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Quoting the last printed screen shows where the app was stuck.
                throw new AssertionError("no " + what + " within 20 s; last screen: " + lastScreen);
            }
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pumps until a fragment of that class is resumed in the top activity. */
    public <T extends Fragment> T waitFor(final Class<T> cls) {
        // Requiring isResumed and not just presence gives the caller a fragment that is on screen
        // and ready for clicks.
        waitUntil(() -> {
            Fragment f = fragment(cls);
            return f != null && f.isResumed();
        }, cls.getSimpleName());
        // Nothing pumps between the last check and this lookup, so it returns the fragment that
        // satisfied the wait.
        return fragment(cls);
    }

    public <T extends Fragment> T fragment(Class<T> cls) {
        // A top activity without a support fragment manager yields null, which waitFor treats as
        // not there yet.
        if (!(top() instanceof FragmentActivity)) {
            return null;
        }
        return cls.cast(find(((FragmentActivity) top()).getSupportFragmentManager().getFragments(), cls));
    }

    /**
     * Depth-first: each fragment is tested before its children, and the first match in list order
     * wins.
     */
    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f;
            }
            // Children are searched only for an added fragment; a fragment that is not added is
            // skipped along with its children.
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A shown view of the top activity with that id. */
    public View view(int id) {
        // Only visible branches are searched, so a view that is hidden itself or under a hidden
        // parent is not found and the assertion fails.
        View v = findShown(top().getWindow().getDecorView(), id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " on " + lastScreen, v);
        return v;
    }

    private static View findShown(View view, int id) {
        // An invisible or gone view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(int id) {
        // performClick runs the listener straight away; the pump then lets whatever it posted or
        // started take place.
        view(id).performClick();
        pump();
    }

    /**
     * No pump here: typing only sets the text, and the click that usually follows does the
     * pumping.
     */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public Dialog dialog() {
        // The latest dialog of the run, which may already be dismissed; describe checks isShowing,
        // this method does not.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the newest toast: the SDK's own toast layout, or a plain one. */
    public static String toast() {
        // Returns null when no toast has been shown in the run.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The SDK's tips layout is tried first, then its success layout; when neither yields a
        // TextView, the shadow's plain toast text is returned.
        View v = toast.getView() == null ? null : toast.getView().findViewById(R.id.acehand_toast_tips_msg);
        v = v == null && toast.getView() != null ? toast.getView().findViewById(R.id.acehand_toast_success_msg) : v;
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The float ball the SDK shows over the game, once logged in. */
    public FloatView floatView() {
        try {
            // A private field read by reflection; it may still be null, which openUserCentre waits
            // through.
            Field field = AcehandSDK.class.getDeclaredField("mFloatView");
            field.setAccessible(true);
            return (FloatView) field.get(AcehandSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the float ball, then the user centre's item with that title; gives the menu. */
    public GridView openUserCentre(String title) {
        // isShown also requires every parent to be visible, so this waits until the ball is really
        // on screen.
        waitUntil(() -> floatView() != null && floatView().isShown(), "float ball");
        floatView().getChildAt(0).performClick();
        final GridView grid = (GridView) floatView().findViewById(R.id.acehand_gv_container);
        // The menu items load later; an empty adapter means they have not arrived yet.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, "user centre menu");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((NavigationInfo) grid.getAdapter().getItem(i)).getTitle())) {
                // A new item view is built from the adapter and clicked for its listener, instead
                // of finding the grid's own child for that position.
                grid.getAdapter().getView(i, null, grid).performClick();
                pump();
                return grid;
            }
        }
        throw new AssertionError("no " + title + " in the user centre");
    }

    /** The URL the game's web view loaded last. */
    public String loadedUrl() {
        CordovaWebView appView = appView();
        // Null before MainActivity's Cordova view exists; otherwise the last URL its web view was
        // asked to load.
        return appView == null ? null : shadowOf((WebView) appView.getView()).getLastLoadedUrl();
    }

    /** The game page calls the SDK plugin, as Cordova's bridge does. */
    public void exec(String action, String rawArgs) {
        // Each call gets a new callback id taken from nanoTime, so two calls do not share one.
        appView().getPluginManager().exec("GameSdkPlugin", action, "cb" + System.nanoTime(), rawArgs);
        pump();
    }

    private CordovaWebView appView() {
        try {
            // appView is always read from MainActivity, even when another activity is on top,
            // since the game page lives there.
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(main());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for an SDK callback that Volley delivers on the main looper. */
    public static void await(AtomicReference<?> result) {
        // Waits up to 15 s of wall clock; unlike waitUntil it only idles the looper and never
        // touches the activity stack.
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout leaves the reference null, and the test fails here.
        assertNotNull("no answer from the stand-in", result.get());
    }

    /** What the stand-in backend knows: its "mail" and reports (GET /standin/...). */
    public static JSONObject standin(String pathAndQuery) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole response
        // body as one token.
        try (InputStream in = new URL("http://member.service.example/standin/" + pathAndQuery).openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** The params of every report the stand-in received at that path, oldest first. */
    public static List<JSONObject> reports(String path) {
        // Fetches every report on each call and keeps those with exactly this path; any network or
        // JSON failure becomes an AssertionError.
        List<JSONObject> found = new ArrayList<>();
        try {
            org.json.JSONArray all = standin("reports").getJSONArray("reports");
            for (int i = 0; i < all.length(); i++) {
                if (path.equals(all.getJSONObject(i).getString("path"))) {
                    found.add(all.getJSONObject(i).getJSONObject("params"));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }

    private void print() {
        // Printing only on change means a screen pumped many times is logged once.
        String screen = describe(top());
        if (!screen.equals(lastScreen)) {
            System.out.println(screen);
            lastScreen = screen;
        }
    }

    /** Activity, its fragments, the texts and buttons that are shown, and an open dialog. */
    static String describe(Activity activity) {
        // A main activity showing a login fragment with one button labelled OK gives [screen]
        // MainActivity > LoginFragment [button:OK].
        StringBuilder sb = new StringBuilder("[screen] " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            appendFragments(sb, ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        // Platform fragments are listed too, but only those whose class name starts with com.,
        // which leaves out framework ones.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getClass().getName().startsWith("com.")) {
                sb.append(" > ").append(f.getClass().getSimpleName()); // the app's splash
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        sb.append(" ").append(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is described only while it is showing, since the latest dialog may already be
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            sb.append(" dialog ").append(dialog.getClass().getSimpleName()).append(dialogTexts);
        }
        return sb.toString();
    }

    private static void appendFragments(StringBuilder sb, List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Fragments that are not added or are hidden are left out together with their
            // children.
            if (f.isAdded() && !f.isHidden()) {
                sb.append(" > ").append(f.getClass().getSimpleName());
                appendFragments(sb, f.getChildFragmentManager().getFragments());
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and buttons are marked so that clickable labels stand apart
        // from plain text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((view instanceof Button ? "button:" : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @Override
    public void close() {
        // Controllers are closed from the top down, the reverse of the order they were opened in.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).close();
        }
    }
}
