/*
 * Checks that a fresh start reaches the login chooser with exactly one init success. After
 * AppRun.start, the game's InitNotifier is wrapped so that each callback is counted and printed
 * before being forwarded, and waitFor pumps until LoginFragment is resumed.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;

import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.InitNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: splash, the SDK's init screen, InitNotifier.onSuccess, the login chooser.
 * The README's start command runs this and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheLoginChooserAfterInit() {
        // An array holds the counter because the anonymous notifier can only change a captured
        // final local through its contents.
        final int[] initSuccess = {0};
        try (AppRun app = AppRun.start()) {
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
            app.waitFor(LoginFragment.class);
            // Exactly one: a second onSuccess would mean init reported success twice on the way to
            // the chooser.
            assertEquals(1, initSuccess[0]);
        }
    }
}
