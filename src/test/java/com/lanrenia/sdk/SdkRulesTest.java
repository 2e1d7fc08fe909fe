/*
 * Checks SDK helpers directly, without starting a game, under a plain Application. Covered here
 * are the password cipher's round trip, request signing, query string building and parsing,
 * manifest metadata, the local user store's order and updates, and the channel fallback. Each test
 * compares a helper's result with fixed values.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.lanrenia.sdk.bootstrap.SdkInitializer;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.local.LocalUserDao;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util.ChannelReader;
import com.lanrenia.sdk.util2.MetaDataUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's own rules below the screens: password crypto, query strings, the local account store, the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedPasswordIsUrlSafeAndDecryptsBack() {
        // this plain text gives a Base64 cipher text with both '+' and '/'
        String plain = "pass1234";
        String encrypted = SdkInitializer.encrypt(plain);
        // Neither character may remain, so the cipher text can go into a URL unchanged.
        assertFalse(encrypted.contains("+") || encrypted.contains("/"));
        assertEquals(plain, SdkInitializer.decrypt(encrypted));
    }

    @Test
    public void signIgnoresParamOrderButNotTheKeyOrTheFieldsLeftOut() {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("appid", "63");
        a.put("username", "tom");
        Map<String, String> b = new LinkedHashMap<>();
        b.put("username", "tom");
        b.put("appid", "63");
        // a and b hold the same two pairs inserted in opposite order, so equal signatures show
        // that order does not count, while another key must change the result.
        assertEquals(StringUtils.sign(a, "key"), StringUtils.sign(b, "key"));
        assertNotEquals(StringUtils.sign(a, "key"), StringUtils.sign(a, "other"));
        // With ts added to b, signFields over only appid and username must still equal sign(a), so
        // fields left out do not affect it.
        b.put("ts", "1");
        assertEquals(StringUtils.sign(a, "key"), StringUtils.signFields(b, "key", new String[]{"appid", "username"}));
    }

    @Test
    public void queryStringJoinsParamsInMapOrderAndIsNullWhenEmptyAndParsesBack() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", "63");
        params.put("username", "tom");
        // The query string starts with '?' and keeps the map's order, while an empty map gives
        // null rather than a string.
        assertEquals("?appid=63&username=tom", UrlUtils.buildQueryString(params));
        assertNull(UrlUtils.buildQueryString(new LinkedHashMap<String, String>()));
        // Parsing gives back an equal map, and a URL with no query gives an empty map.
        assertEquals(params, UrlUtils.parseQueryParams("https://api.example/sdk/nav?appid=63&username=tom"));
        assertTrue(UrlUtils.parseQueryParams("https://api.example/sdk/nav").isEmpty());
    }

    @Test
    public void metaDataGivesTheManifestsValueAndEmptyForAMissingKey() {
        assertEquals("63", MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.AppId"));
        // A key absent from the manifest gives an empty string rather than null.
        assertEquals("", MetaDataUtils.getMetaData(context, "com.lanrenia.sdk.NoSuchKey"));
    }

    @Test
    public void localUsersComeNewestFirstAndSameUidIsUpdated() throws Exception {
        LocalUserDao dao = LocalUserDao.getInstance(context);
        // The short pauses keep the three saves apart in time.
        dao.saveUser(user("1", "first"));
        Thread.sleep(5);
        dao.saveUser(user("2", "second"));
        Thread.sleep(5);
        // Saving uid 1 again replaces its entry instead of adding one. Two users therefore remain,
        // and uid 1 comes first as the one saved last.
        dao.saveUser(user("1", "renamed"));

        final List<UserInfo> users = new ArrayList<>();
        // The list is read right after the call, so the callback is expected to run before
        // getUserList returns. An onError call would leave the list empty and fail the size check.
        dao.getUserList(new UserSource.UserListCallback() {
            @Override
            public void onUsersLoaded(String source, List<UserInfo> data) {
                users.addAll(data);
            }

            @Override
            public void onError(int ret, String msg) {
            }
        });
        assertEquals(2, users.size());
        assertEquals("renamed", users.get(0).getUserName());
        assertEquals("second", users.get(1).getUserName());
    }

    @Test
    public void channelFallsBackToDefaultWithoutChannelFile() {
        // With no channel file, the default passed in comes back unchanged.
        assertEquals("unknown", ChannelReader.getChannel(context, "unknown"));
    }

    private static UserInfo user(String uid, String name) {
        UserInfo user = new UserInfo();
        user.setUserID(uid);
        user.setUserName(name);
        user.setAccountType("1");
        return user;
    }
}
