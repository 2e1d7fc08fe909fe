/*
 * Keeps one shared, lazily created holder for five SDK callback listeners (init, login, logout,
 * exit, pay) that callers register and later read back. Each setter returns the instance so
 * registrations can be chained, and each getter returns null until its setter has run.
 */
package com.lanrenia.sdk.api;

public class AcehandNotifier {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static AcehandNotifier INSTANCE;

    public static final String TAG = "AcehandNotifier";

    public static AcehandNotifier getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (INSTANCE == null) {
            synchronized (AcehandNotifier.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AcehandNotifier();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private AcehandNotifier() {
    }

    /**
     * Each set call replaces the stored listener rather than adding another, and passing null
     * clears it.
     */
    private InitNotifier initNotifier;

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public AcehandNotifier setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
        return INSTANCE;
    }

    private LoginNotifier loginNotifier;

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public AcehandNotifier setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
        return INSTANCE;
    }

    private LogoutNotifier logoutNotifier;

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public AcehandNotifier setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
        return INSTANCE;
    }

    private ExitNotifier exitNotifier;

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public AcehandNotifier setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
        return INSTANCE;
    }

    private PayNotifier payNotifier;

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public AcehandNotifier setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
        return INSTANCE;
    }

}
