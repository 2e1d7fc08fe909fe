/*
 * Checks the analytics reports the app sends while the game runs. Each test starts a fresh app
 * with AppRun, logs in as a guest through LoginJobsTest, and reads back what the backend recorded
 * through AppRun.reports. The role tests call the page's commitRoleInfo through AppRun.exec. The
 * outage test turns the backend off and on through AppRun.standin and watches the queue the SDK
 * keeps in preferences. Every lookup polls while pumping the app, so each assertion waits for its
 * report to arrive.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The analytics reports the app sends to the statistics hosts (answered by the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    /**
     * Preferences key under which failed role reports are kept, one per line, which the outage
     * test counts by splitting on newlines.
     */
    static final String ROLE_REPORT = "http://ocean.cps.partner.example/user/roleinfo";

    @Test
    public void installAndGuestLoginAreReported() {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = LoginJobsTest.guestLogin(app);
            // Matching on this guest's uid keeps reports of other users at the same path from
            // satisfying the check.
            JSONObject login = report(app, "/user/login_trial", guest.getUserID());
            assertEquals(guest.getUserName(), login.optString("username"));
            assertEquals("tfppbgp0063appkey", login.optString("gid"));
            // The install report is not filtered by uid, so any install report at all passes.
            assertFalse(AppRun.reports("/user/install").isEmpty());
        }
    }

    @Test
    public void theGamesRoleIsReportedWithItsServerAndLevel() {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = LoginJobsTest.guestLogin(app);
            // role("0") sends role r1 on server s1 at level 3, which the assertions below read
            // back under the report's own field names.
            app.exec("commitRoleInfo", LoginJobsTest.role("0"));
            JSONObject role = report(app, "/user/roleinfo", guest.getUserID());
            assertEquals("r1", role.optString("cp_role_id"));
            assertEquals("s1", role.optString("sid"));
            assertEquals("3", role.optString("level"));
        }
    }

    @Test
    public void roleReportsThatFailedAreKeptAndSentWithTheNextReport() throws Exception {
        try (AppRun app = AppRun.start()) {
            UserInfo guest = LoginJobsTest.guestLogin(app);
            // The outage makes the next role reports fail, so the SDK has to keep them.
            AppRun.standin("outage?on=1");
            app.exec("commitRoleInfo", LoginJobsTest.role("0"));
            // Polled rather than read once, because the report fails asynchronously and is only
            // kept once its request has come back.
            app.waitUntil(() -> !PrefsUtils.getString(app.main(), ROLE_REPORT).isEmpty(), "the failed report kept");
            app.exec("commitRoleInfo", LoginJobsTest.role("1"));
            // Two lines means the second failed report was added to the first rather than
            // replacing it.
            app.waitUntil(() -> PrefsUtils.getString(app.main(), ROLE_REPORT).split("\n").length == 2, "both failed reports kept");

            AppRun.standin("outage?on=0");
            // With the backend answering again, logout prompts the next report, and the kept ones
            // are expected to go out with it.
            app.exec("logout", "[]");
            assertEquals("r1", report(app, "/user/roleinfo", guest.getUserID()).optString("cp_role_id"));
            app.waitUntil(() -> PrefsUtils.getString(app.main(), ROLE_REPORT).isEmpty(), "the kept reports removed");
            // A count of 2 means both kept reports reached the backend, each exactly once.
            assertEquals(2, AppRun.reports("/user/roleinfo").stream().filter(r -> guest.getUserID().equals(r.optString("uid"))).count());
        }
    }

    /** Waits for the stand-in to receive a report at that path for that user. */
    static JSONObject report(AppRun app, final String path, final String uid) {
        // A one-element array lets the lambda store its match, since a lambda can only capture
        // effectively final locals.
        final JSONObject[] found = {null};
        app.waitUntil(() -> {
            for (JSONObject params : AppRun.reports(path)) {
                // The last match in the list wins, so with reports oldest first the newest report
                // for the uid is returned.
                found[0] = uid.equals(params.optString("uid")) ? params : found[0];
            }
            return found[0] != null;
        }, path + " report");
        return found[0];
    }
}
