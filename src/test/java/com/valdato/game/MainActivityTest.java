/*
 * Robolectric tests of the home screen against a real web-service process, started once from
 * stubs/webservice/WebService.java on a free port. The process's output is collected into
 * webServiceLog, and the tests poll that log through LooperWait to see which calls arrived, since
 * service and background work finish on other threads. ClsCommon is pointed at the process through
 * the webservice.url property; one test swaps in a dead port and puts the address back.
 * Robolectric does not run started services by itself, so the tests take them from the
 * started-service queue and run them.
 */
package com.valdato.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valdato.game.utils.AdverticementAPICallingService;
import com.valdato.game.utils.MyFirebaseInstanceIDService;
import com.valdato.game.utils.MyService;
import com.valdato.game.utils.SharePrefrClass;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Process webService;
    /**
     * What the web-service stand-in logged: a line for each call, with its form and answer.
     */
    private static final StringBuffer webServiceLog = new StringBuffer();
    private static String webServiceUrl;

    @Before
    public void startWebService() throws Exception {
        // Only the first test starts the process; later tests reuse it.
        if (webService != null) return;
        int port;
        // Binding port 0 makes the system pick a free port. The socket is closed again so the
        // service process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the service's single source file directly, with the same JVM that runs the tests.
        webService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/webservice/WebService.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Drains the process's output on a thread of its own, so the log fills while tests run and
        // the process never blocks on a full pipe.
        new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(webService.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    webServiceLog.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        }).start();
        webServiceUrl = "http://localhost:" + port + "/";
        System.setProperty("webservice.url", webServiceUrl);
        // Waits until the service has printed that it is listening, so the first call is not
        // refused.
        LooperWait.until(() -> webServiceLog.toString().contains("listening"));
    }

    @AfterClass
    public static void stopWebService() {
        webService.destroy();
    }

    private static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume until it is visible; the idle
        // then runs whatever it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runService(Class<? extends android.app.Service> service, Intent intent) {
        // Creates the service and passes it the intent with flags 0 and start id 1. An
        // IntentService does its work on a worker thread, so callers wait on the log for the
        // effect.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Runs the first service of this class that the activity started, and returns its KEY1.
     */
    private static String runStartedService(MainActivity activity, Class<?> service) {
        // Taking an intent off the queue consumes it, so services of other classes met before the
        // match are dropped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                runService(service.asSubclass(android.app.Service.class), intent);
                return intent.getStringExtra("KEY1");
            }
        }
        return null;
    }

    private static BottomSheetDialog openMore(MainActivity activity) {
        activity.findViewById(R.id.more).performClick();
        idle();
        // The sheet is taken as the latest dialog Robolectric saw shown.
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static View loadedApp(BottomSheetDialog sheet, int position) throws Exception {
        RecyclerView apps = sheet.findViewById(R.id.rvAppNavigations);
        // The app list is filled only after the service answers, so the adapter appears later.
        LooperWait.until(() -> apps.getAdapter() != null);
        // A RecyclerView makes no item views until it is measured and laid out; a 960 px square
        // leaves room for the looked-up position.
        apps.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 960, 960);
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Besides the visible buttons, the banner's first child must be a text starting with "Ad ",
     * and Start must queue WordSearchActivity.
     */
    @Test
    public void homeScreenShowsStartMoreAndTheBannerAndStartOpensTheGame() {
        MainActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more).getVisibility());
        ViewGroup banner = activity.findViewById(R.id.adView);
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().startsWith("Ad "));

        activity.findViewById(R.id.start).performClick();
        assertEquals(WordSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The registration is expected exactly at the three-second mark. After 2.9 s of looper time,
     * plus 300 ms of real time for any request already in flight, the log must not have it yet;
     * one more 100 ms step must bring it.
     */
    @Test
    public void deviceTokenIsRegisteredThreeSecondsAfterStart() throws Exception {
        start(null);
        // The expected log line: the method name, then the posted form as the service prints it.
        String registration = "InsertDeviceID {AppID=140, DeviceID=" + FirebaseInstanceId.getInstance().getToken()
                + ", DeviceType=Android}";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(300);
        assertFalse(webServiceLog.toString().contains(registration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LooperWait.until(() -> webServiceLog.toString().contains(registration));
    }

    /**
     * regid follows a token broadcast while the activity lives. After destroy the broadcast no
     * longer reaches it, so the value set by hand stays.
     */
    @Test
    public void refreshedTokenReplacesRegidUntilTheHomeScreenIsDestroyed() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // A value no real token equals, so the check can see the change.
        activity.regid = "old";
        runService(MyFirebaseInstanceIDService.class, new Intent());
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), activity.regid);

        home.pause().stop().destroy();
        activity.regid = "old";
        runService(MyFirebaseInstanceIDService.class, new Intent());
        idle();
        assertEquals("old", activity.regid);
    }

    /**
     * The service returns three apps, and the progress container is gone once they have loaded.
     */
    @Test
    public void moreShowsTheServiceAppsAndCancelClosesIt() throws Exception {
        BottomSheetDialog sheet = openMore(start(null));
        View first = loadedApp(sheet, 0);
        assertEquals("Sudoku Classic", ((TextView) first.findViewById(R.id.grid_text)).getText().toString());
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.rvAppNavigations)).getAdapter().getItemCount());
        assertEquals(View.GONE, sheet.findViewById(R.id.progress_container).getVisibility());

        sheet.findViewById(R.id.txtCancel).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    /**
     * Position 1's AppURL must yield the store page of com.example.crossword, and MyService must
     * be started with AppID 142, a report that then reaches the service log.
     */
    @Test
    public void tappingAnAppOpensItsStorePageAndReportsIt() throws Exception {
        MainActivity activity = start(null);
        loadedApp(openMore(activity), 1).findViewById(R.id.cardView).performClick();
        assertEquals("market://details?id=com.example.crossword",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("142", runStartedService(activity, MyService.class));
        LooperWait.until(() -> webServiceLog.toString().contains("InsertAppOpen {AppID=142}"));

        // An AppURL without "=" names no store page: the tap opens nothing.
        activity.AppJsonArray = new JSONArray("[{\"AppID\":\"150\",\"AppName\":\"Chess\",\"ImagePath\":\"\","
                + "\"AppURL\":\"https://example.com/chess\"}]");
        loadedApp(openMore(activity), 0).findViewById(R.id.cardView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With no active network, More does not stay open. A port that was bound and closed again has
     * no listener, so the call gets "NetworkException" and the activity shows the offline toast.
     */
    @Test
    public void moreOfflineClosesTheSheetAndAnUnreachableServiceShowsTheToast() throws Exception {
        MainActivity activity = start(null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes ClsCommon.isNetworkAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(openMore(activity).isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("webservice.url", "http://localhost:" + closed.getLocalPort() + "/");
        }
        try {
            openMore(activity);
            LooperWait.until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restores the service address even when the wait fails, so later tests reach the
            // running service.
            System.setProperty("webservice.url", webServiceUrl);
        }
        assertEquals("Internet connection not available. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A start marked as coming from a notification opens the JSON's AppURL. A Play link with an id
     * parameter becomes a market URI with just the package, dropping "&hl=en", and MyService
     * reports NotificationID 7.
     */
    @Test
    public void startFromANotificationOpensItsAppUrlAndReportsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("From", "NotiticationPage")
                .putExtra("NotificationJSONObject", "{\"AppURL\":\"https://play.google.com/store/apps/details?"
                        + "id=com.example.solitaire&hl=en\",\"NotificationID\":\"7\"}");
        MainActivity activity = start(intent);
        assertEquals("market://details?id=com.example.solitaire",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("7", runStartedService(activity, MyService.class));
        LooperWait.until(() -> webServiceLog.toString().contains("InsertNotificationOpen {NotificationID=7}"));

        // A store link without "=" names no package, so it opens as it is.
        intent.putExtra("NotificationJSONObject", "{\"AppURL\":\"https://play.google.com/store\",\"NotificationID\":\"8\"}");
        // A second activity from the same intent, which now carries the new JSON.
        activity = start(intent);
        assertEquals("https://play.google.com/store", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("8", runStartedService(activity, MyService.class));
    }

    /**
     * The first start queues AdverticementAPICallingService, and once it runs, the ids the service
     * sent are saved. A later start finds them saved, starts no service, and uses the saved banner
     * id in the banner.
     */
    @Test
    public void firstStartFetchesTheAdIdsAndALaterStartUsesThem() throws Exception {
        MainActivity first = start(null);
        runStartedService(first, AdverticementAPICallingService.class);
        SharePrefrClass saved = new SharePrefrClass(first);
        // The save happens on the service's worker thread, so the test polls for it.
        LooperWait.until(saved::isContains);
        assertEquals("ca-app-pub-1400000000000000/1400000001", saved.getAdvBannerId());

        MainActivity later = start(null);
        assertNull(shadowOf(later).getNextStartedService());
        ViewGroup banner = later.findViewById(R.id.adView);
        assertEquals("Ad ca-app-pub-1400000000000000/1400000001", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    /**
     * The rate button opens the store page of this app's own package and keeps the activity open;
     * the other button finishes it.
     */
    @Test
    public void backShowsTheExitDialogWhoseRateOpensTheStoreAndLaterFinishes() {
        MainActivity activity = start(null);
        // As on a device, an intent that no activity takes fails; the store takes market: links.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("store", "store.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);

        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.valdato.game",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
