/*
 * Reports one open event per intent to the web service and ignores the answer.
 */
package com.valdato.game.utils;

import android.app.IntentService;
import android.content.Intent;

/**
 * Reports KEY1 to the web service on its worker thread, then stops: the AppID of an app opened
 * from the More sheet (type ""), or the NotificationID of an opened notification (type
 * "Notification").
 */
public class MyService extends IntentService {

    public MyService() {
        super("MyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra("KEY1");
        // The constant comes first, so a missing type extra counts as an app open instead of
        // failing.
        if ("Notification".equals(intent.getStringExtra("type"))) {
            ClsCommon.CallWebservice("InsertNotificationOpen", "NotificationID", key);
        } else {
            // The answer, including "NetworkException", is dropped, so a failed report is never
            // retried.
            ClsCommon.CallWebservice("InsertAppOpen", "AppID", key);
        }
    }
}
