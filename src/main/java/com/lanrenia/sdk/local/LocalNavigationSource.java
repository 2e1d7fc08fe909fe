/*
 * Builds the default navigation menu on the device and keeps one url from a saved menu.
 * loadNavigation creates four entries, each with a localized title and drawable names for its
 * normal and pressed icons, and passes them to the callback with the tag "Local Data". save writes
 * the url of a list's first entry to shared preferences. The resources and the preferences store
 * both come from the context of the first getInstance call.
 */
package com.lanrenia.sdk.local;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.repository.NavigationSource;
import com.lanrenia.sdk.storage.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Local navigation data source; builds the default entries and keeps the first entry's url in shared preferences.
 */
public class LocalNavigationSource implements NavigationSource {

    private static LocalNavigationSource instance;

    private final Resources resources;

    private final PrefsStore prefs;

    // Prevent direct instantiation.
    private LocalNavigationSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);

        resources = context.getResources();
        prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
    }

    public static LocalNavigationSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalNavigationSource(context);
        }
        return instance;
    }

    @Override
    public void loadNavigation(String serverId, String userId, String userName, @NonNull NavigationCallback callback) {
        // The server id, user id and user name are not used, and the list is built anew on every
        // call.
        List<NavigationInfo> navigations = new ArrayList<>();

        NavigationInfo personal = new NavigationInfo();
        personal.setTitle(resources.getString(R.string.acehand_title_personal));
        personal.setIconResN("acehand_ic_person_n");
        personal.setIconResP("acehand_ic_person_p");
        personal.setUrl("PersonalFragment");

        NavigationInfo giftbag = new NavigationInfo();
        giftbag.setTitle(resources.getString(R.string.acehand_title_giftbag));
        giftbag.setIconResN("acehand_ic_giftbag_n");
        giftbag.setIconResP("acehand_ic_giftbag_p");
        giftbag.setUrl("GiftbagFragment");

        NavigationInfo activities = new NavigationInfo();
        activities.setTitle(resources.getString(R.string.acehand_title_fans));
        activities.setIconResN("acehand_ic_activities_n");
        // No url is set for this entry, so it keeps whatever value NavigationInfo has by default.
        activities.setIconResP("acehand_ic_activities_p");

        NavigationInfo help = new NavigationInfo();
        help.setTitle(resources.getString(R.string.acehand_title_help));
        help.setIconResN("acehand_ic_help_n");
        help.setIconResP("acehand_ic_help_p");
        help.setUrl("HelpFragment");

        // The order of these adds is the menu order. save reads index 0, so keeping personal first
        // makes its url the one that is stored.
        navigations.add(personal);
        navigations.add(giftbag);
        navigations.add(activities);
        navigations.add(help);

        callback.onSuccess("Local Data", navigations);

    }

    @Override
    public void save(@NonNull List<NavigationInfo> navs) {
        // Only the first entry's url is kept, under the key yxkj_presonUrl. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        prefs.putString("yxkj_presonUrl", navs.get(0).getUrl());
    }

}
