/*
 * Hands out the SDK's shared data components, each obtained from its class's getInstance with the
 * application context. Six of the eight getters pair a remote repository with a local source and
 * pass both to a caching class, so callers get one object that combines the two. Whether repeated
 * calls return the same object depends on those getInstance methods. clearAll calls clearInstance
 * on each of the eight classes the getters return.
 */
package com.lanrenia.sdk.bootstrap;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.local.LocalAdSource;
import com.lanrenia.sdk.local.LocalGiftbagSource;
import com.lanrenia.sdk.local.LocalHelpSource;
import com.lanrenia.sdk.local.LocalNavigationSource;
import com.lanrenia.sdk.local.LocalStatusSource;
import com.lanrenia.sdk.local.LocalUserDao;
import com.lanrenia.sdk.account.AdFetcher;
import com.lanrenia.sdk.account.GiftbagRepository;
import com.lanrenia.sdk.account.HelpRepository;
import com.lanrenia.sdk.account.MemberRepository;
import com.lanrenia.sdk.account.NavigationRepository;
import com.lanrenia.sdk.account.StatusRepository;
import com.lanrenia.sdk.repository.AdCache;
import com.lanrenia.sdk.repository.CachedStatusSource;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmailService;
import com.lanrenia.sdk.repository.GiftbagCache;
import com.lanrenia.sdk.repository.HelpCache;
import com.lanrenia.sdk.repository.NavigationCache;
import com.lanrenia.sdk.repository.SdkRepository;

public class ComponentProvider {

    /**
     * Unlike the other getters, this one does no null check before passing the application context
     * on.
     */
    public static SdkRepository getAppRepo(@NonNull Context context) {
        // Passing getApplicationContext rather than the given context keeps long-lived singletons
        // from holding a short-lived Activity or Service.
        return SdkRepository.getInstance(context.getApplicationContext());
    }

    public static CachedStatusSource getStatusRepo(@NonNull Context context) {
        // Preconditions.checkNotNull throws NullPointerException when the application context is
        // null, so the failure surfaces here instead of being passed on.
        Preconditions.checkNotNull(context.getApplicationContext());
        return CachedStatusSource.getInstance(
                StatusRepository.getInstance(context.getApplicationContext()),
                LocalStatusSource.getInstance(context.getApplicationContext()));
    }

    public static EmailService getEmailService(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return EmailService.getInstance(context.getApplicationContext());
    }

    public static CachedUserSource getUserRepo(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return CachedUserSource.getInstance(
                MemberRepository.getInstance(context.getApplicationContext()),
                LocalUserDao.getInstance(context.getApplicationContext()));
    }

    public static GiftbagCache getGiftbagCache(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return GiftbagCache.getInstance(
                GiftbagRepository.getInstance(context.getApplicationContext()),
                LocalGiftbagSource.getInstance(context.getApplicationContext()));
    }

    public static HelpCache getHelpCache(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return HelpCache.getInstance(
                HelpRepository.getInstance(context.getApplicationContext()),
                LocalHelpSource.getInstance(context.getApplicationContext()));
    }

    public static AdCache getAdCache(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return AdCache.getInstance(
                AdFetcher.getInstance(context.getApplicationContext()),
                LocalAdSource.getInstance(context.getApplicationContext()));
    }


    public static NavigationCache getNavigationCache(@NonNull Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());
        return NavigationCache.getInstance(
                NavigationRepository.getInstance(context.getApplicationContext()),
                LocalNavigationSource.getInstance(context.getApplicationContext()));
    }

    /**
     * Only the composed classes are cleared. The repositories and local sources they were built
     * from are not cleared here, so their own getInstance may still return earlier objects.
     */
    public static void clearAll() {
        AdCache.clearInstance();
        EmailService.clearInstance();
        GiftbagCache.clearInstance();
        HelpCache.clearInstance();
        SdkRepository.clearInstance();
        CachedStatusSource.clearInstance();
        CachedUserSource.clearInstance();
        NavigationCache.clearInstance();
    }
}
