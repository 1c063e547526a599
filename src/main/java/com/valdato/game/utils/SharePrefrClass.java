/*
 * Stores and reads the three ad ids in a private preferences file, falling back to ClsCommon's
 * built-in ids for any id not yet saved. isContains tells whether a fetch has been saved.
 */
package com.valdato.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad ids that the web service sent for this app.
 */
public class SharePrefrClass {
    private static final String PREFS_NAME = "AdvPrefs";
    private static final String KEY_APP_ID = "adv_app_id";
    private static final String KEY_BANNER_ID = "adv_banner_id";
    private static final String KEY_INTER_ID = "adv_inter_id";

    private final SharedPreferences settings;

    public SharePrefrClass(Context context) {
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isContains() {
        // Only the app id is checked. setAdvIds writes all three in one edit, so its presence
        // means the others were saved with it.
        return settings.contains(KEY_APP_ID);
    }

    public String getAdvAppId() {
        return settings.getString(KEY_APP_ID, ClsCommon.ADV_APP_ID);
    }

    public String getAdvBannerId() {
        return settings.getString(KEY_BANNER_ID, ClsCommon.ADV_BANNER_ID);
    }

    public String getAdvInterId() {
        return settings.getString(KEY_INTER_ID, ClsCommon.ADV_INTERSTITIAL_ID);
    }

    public void setAdvIds(String appId, String bannerId, String interId) {
        // commit writes synchronously, so the ids can be read as soon as this returns; its boolean
        // result is ignored.
        settings.edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_BANNER_ID, bannerId)
                .putString(KEY_INTER_ID, interId)
                .commit();
    }
}
