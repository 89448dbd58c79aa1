/*
 * Stores each platform's account as Gson JSON in one private preferences file, under "account_"
 * plus the platform key, next to the current user token. saveAccount replaces that token whenever
 * the account's user has one. removeAccount drops one platform and keeps the token, and removeAll
 * clears everything. Storage comes from AugSnsSDK.getContext, so no init is needed.
 */
package com.talvirex.mobile.socialengine.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvirex.mobile.socialengine.AugSnsSDK;

/**
 * An authorised SNS account (access token, its lifetime in seconds, open id) and the TalviRex user
 * it is connected to, kept in preferences under its platform key.
 */
public class SnsAccount {

    private static final String PREFS_NAME = "talvirex_sns_accounts";
    private static final String KEY_SC_TOKEN = "talvirex_sc_token";
    private static final String KEY_ACCOUNT = "account_";

    public String accessToken;
    public long expiresIn;
    public String openId;
    /**
     * Set at construction and stored by Gson with the account, so expiry still counts from the
     * original authorisation after a reload.
     */
    public long authorisedAt;
    public UserInfo userInfo;

    public SnsAccount(String accessToken, long expiresIn, String openId) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.openId = openId;
        this.authorisedAt = System.currentTimeMillis();
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isExpired() {
        // Expiry is authorisedAt plus expiresIn seconds: 3600 gives one hour. With expiresIn 0, as
        // from a grant without expires_in, the account is expired at once.
        return System.currentTimeMillis() >= authorisedAt + expiresIn * 1000;
    }

    /**
     * Saves the account under the platform key, and the TalviRex token of its user as the current
     * one.
     */
    public void saveAccount(String platformKey) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_ACCOUNT + platformKey, new Gson().toJson(this));
        // A user without a token leaves any token already stored in place.
        if (userInfo != null && userInfo.token != null) {
            editor.putString(KEY_SC_TOKEN, userInfo.token);
        }
        // commit writes synchronously, so a getAccount right after sees the new entry.
        editor.commit();
    }

    /** The account saved under the platform key, or null. */
    public static SnsAccount getAccount(String platformKey) {
        String json = getPreferences().getString(KEY_ACCOUNT + platformKey, null);
        // An unknown key gives null; fields missing from the stored JSON come back as Java
        // defaults.
        return json == null ? null : new Gson().fromJson(json, SnsAccount.class);
    }

    public static void removeAccount(String platformKey) {
        getPreferences().edit().remove(KEY_ACCOUNT + platformKey).commit();
    }

    /** Forgets every account and the TalviRex token. */
    public static void removeAll() {
        getPreferences().edit().clear().commit();
    }

    public static String getScToken() {
        return getPreferences().getString(KEY_SC_TOKEN, null);
    }

    private static SharedPreferences getPreferences() {
        return AugSnsSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
