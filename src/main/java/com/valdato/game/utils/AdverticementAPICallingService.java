/*
 * Fetches the ad ids for app id 140 from the web service's getAdvertisementIDs method and stores
 * them through SharePrefrClass.
 */
package com.valdato.game.utils;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the web service for this app's ad ids on its worker thread, saves them and stops.
 */
public class AdverticementAPICallingService extends IntentService {

    public AdverticementAPICallingService() {
        super("AdverticementAPICallingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Blocking network I/O belongs here because IntentService runs onHandleIntent off the
            // main thread.
            JSONObject data = new JSONObject(ClsCommon.CallWebservice("getAdvertisementIDs", "AppID", "140"))
                    .getJSONObject("Data");
            // getString throws on any missing id before this call runs, so either all three ids
            // are saved or none is.
            new SharePrefrClass(this).setAdvIds(data.getString("AdvAppID"), data.getString("AdvBannerID"),
                    data.getString("AdvInterID"));
        } catch (JSONException e) {
            // The error marker, "NetworkException" or a message without ids: keep the built-in ids.
            e.printStackTrace();
        }
    }
}
