/*
 * Home screen: the start tile opens WordSearchActivity, and the more tile opens a bottom sheet
 * with a grid of other apps loaded from a web service. initView wires both tiles. It picks ad IDs
 * from SharePrefrClass when saved ones exist, or from ClsCommon otherwise, then loads a banner,
 * listens for a token broadcast, handles a launch from a notification and schedules device
 * registration. AppJsonArray is shared state: getHomeAppData replaces it in the background, and
 * later sheet openings reuse it without fetching again. The sheet views are created in the more
 * handler, so they must exist before callHomeScreenDataApp or getHomeAppData use them.
 */
package com.valdato.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdato.game.utils.AdverticementAPICallingService;
import com.valdato.game.utils.ClsCommon;
import com.valdato.game.utils.MarginDecoration;
import com.valdato.game.utils.MyService;
import com.valdato.game.utils.SharePrefrClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class MainActivity extends Activity {

    RelativeLayout start, more;
    /**
     * Token sent by CheckVersion. It starts empty, is set from FirebaseInstanceId in initView, and
     * is overwritten whenever tokenReceiver gets a broadcast.
     */
    String regid ="";
    /**
     * Parsed as dd/MM/yyyy in initView. The more tile is shown only on days after this one.
     */
    String date ="";
    /**
     * App list for the sheet. getHomeAppData replaces it on a background thread and the main
     * thread reads it. While it is empty, each sheet opening fetches again.
     */
    JSONArray AppJsonArray = new JSONArray();
    AdView mAdView;
    GridLayoutManager gLayout;
    RelativeLayout rlAdContainer;
    SharePrefrClass sharePrefrClass;
    FirebaseAnalytics mFirebaseAnalytics;
    AppListAdapter adapterApp;
    int currentapiVersion;
    /**
     * These three are created again on every more tap and stay null until the first tap, so they
     * always refer to the latest sheet.
     */
    BottomSheetDialog bottomSheetDialog;
    RecyclerView mListViewbottomSheet;
    RelativeLayout progress_containerAppList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

    }

    /**
     * Undoes the receiver registration from initView and releases the banner that
     * bindAdvertisement created during onCreate.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Order matters here: sharePrefrClass and rlAdContainer are set before bindAdvertisement,
     * which reads both, and mFirebaseAnalytics is set before the banner's listener can log to it.
     */
    public void initView() {
        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), WordSearchActivity.class);
                startActivity(i);
            }
        });
        more = findViewById(R.id.more);

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog and a freshly inflated view are built on every tap, so the item
                // decoration added below is never stacked on the same RecyclerView.
                bottomSheetDialog = new BottomSheetDialog(MainActivity.this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);

                mListViewbottomSheet = view.findViewById(R.id.rvAppNavigations);

                TextView txtCancel = view.findViewById(R.id.txtCancel);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });


                progress_containerAppList = view.findViewById(R.id.progress_container);

                mListViewbottomSheet.addItemDecoration(new MarginDecoration(1, 1, false));

                mListViewbottomSheet.setHasFixedSize(true);

                gLayout = new GridLayoutManager(MainActivity.this, 3);

                mListViewbottomSheet.setLayoutManager(gLayout);

                bottomSheetDialog.setContentView(view);

                bottomSheetDialog.show();

                // A cached list fills the grid at once. Otherwise a fetch starts, shows the
                // progress container, and fills the grid later in getHomeAppData.onPostExecute.
                if (AppJsonArray.length() > 0) {
                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MainActivity.this,AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);
                } else {
                    callHomeScreenDataApp();
                }
            }
        });

        date ="05/08/2017";
        sharePrefrClass = new SharePrefrClass(getApplicationContext());

        // Saved ad IDs take priority. Without them the ClsCommon defaults are used and
        // AdverticementAPICallingService is started; bindAdvertisement makes the same choice for
        // the banner ID.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(this,sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(this,ClsCommon.ADV_APP_ID);

            //API Call For Advertisement
            Intent i = new Intent(this, AdverticementAPICallingService.class);
            startService(i);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        rlAdContainer = findViewById(R.id.adView);

        //Show Advertisement
        bindAdvertisement();

        // Receive Device Id
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        // The token can still be null at this point. The receiver registered just above replaces
        // regid whenever a token broadcast arrives.
        regid = FirebaseInstanceId.getInstance().getToken();

        Intent intent = getIntent();

        // Only a launch from the notification page carries the JSON extra. A non-empty AppURL is
        // opened, and then the NotificationID goes to MyService with type Notification. A
        // malformed string or a missing key jumps to the catch and skips the rest.
        if(intent != null && intent.hasExtra("From") && intent.getStringExtra("From").equals("NotiticationPage")) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("NotificationJSONObject"));

                if(!jsonObject.getString("AppURL").equals(""))
                {
                    if(jsonObject.getString("AppURL").contains("play.google.com") && jsonObject.getString("AppURL").contains("="))
                    {
                        // For a Play Store link, the package is the text between the first "=" and
                        // the next "&". Example: "...details?id=com.a.b&hl=en" gives "com.a.b". A
                        // link without "=" names no package and opens as it is.
                        openStorePage(jsonObject.getString("AppURL").split("=")[1].split("&")[0]);
                    }
                    else
                    {
                        // A URL that isn't a Play Store link with "=" goes to whichever activity
                        // handles ACTION_VIEW for it.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(jsonObject.getString("AppURL")));
                        startActivity(i);
                    }
                }

                Intent i = new Intent(MainActivity.this, MyService.class);
                i.putExtra("KEY1", jsonObject.getString("NotificationID"));
                i.putExtra("type", "Notification");
                startService(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Today is formatted and parsed with the same pattern, which drops the time of day. On the
        // day after date, compareTo is below 0 and more is shown. On date itself it returns 0, so
        // more stays gone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date strDate = formatter.parse(date);
            Date currentTime = new Date();
            currentTime = formatter.parse(formatter.format(currentTime));
            if(strDate.compareTo(currentTime) < 0)
            {
                more.setVisibility(View.VISIBLE);
            }
            else
            {
                more.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Sets global ImageLoader defaults, with the launcher icon shown while an image loads.
        // This must happen before the adapter calls displayImage.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(ContextCompat.getDrawable(this, R.mipmap.ic_launcher)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.this.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);

        // Device registration is queued last, after the token receiver is registered.
        callHomeScreenData();
    }


    /**
     * When online, InsertDeviceID is posted after a 3 second delay. regid is read when the task
     * runs, so a token that arrives in the meantime is the one sent. When offline, nothing is sent
     * and there is no retry.
     */
    public void callHomeScreenData() {
        if (isInternetAvailable()) {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new CheckVersion().execute("InsertDeviceID", "DeviceID", regid, "DeviceType", "Android", "AppID","140");
                }
            }, 3000);
        }
    }

    /**
     * Called only from the more handler, after the sheet views exist. When offline, the sheet
     * closes at once.
     */
    public void callHomeScreenDataApp() {

        if (isInternetAvailable()) {

            Log.e("Netowrk available", "available");
            try {
                progress_containerAppList.setVisibility(View.VISIBLE);
                new getHomeAppData().execute("getAPPList", "AppID", "140");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            bottomSheetDialog.dismiss();
            progress_containerAppList.setVisibility(View.GONE);
        }
    }



    //------------------CHECK INTERNET CONNECTION------------------------------------------------
    private boolean isInternetAvailable()
    {
        return ClsCommon.isNetworkAvailable(this);
    }

    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regid = intent.getStringExtra("token");
        }
    };

    /**
     * Sends its parameters through ClsCommon.CallWebservice and only logs the outcome. A response
     * with the error marker, or exactly NetworkException, counts as failure, as does any thrown
     * exception; every other response counts as success.
     */
    public class CheckVersion extends AsyncTask<String, Void, Boolean> {

        boolean noInternet = false;
        String response = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                response = ClsCommon.CallWebservice(params);
                Log.d("response", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.e("1", "Updated");
            }
            else {
                Log.e("2","not Updated");
            }
        }

        private boolean MyStartActivity(Context c, Intent aIntent) {
            try {
                c.startActivity(aIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Back always asks through the dialog and never closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        ExitAlertDialogBox();
    }

    /**
     * Later finishes the activity. Rate calls rateApp and leaves the activity open. Cancelling the
     * dialog any other way does neither.
     */
    public void ExitAlertDialogBox() {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage("Like " + getResources().getString(R.string.app_name) + "? Please share it with your friends.")
                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Rate", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                rateApp();
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Starts a view intent first. If startActivity throws, it falls back to the market details
     * intent built by rateIntentForUrl.
     */
    public void rateApp()
    {
        try
        {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getPackageName()));
            startActivity(rateIntent);
        }
        catch (Exception e)
        {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
    }

    @SuppressLint("InlinedApi")
    private Intent rateIntentForUrl(String url) {
        Log.e("rateIntentForUrl",""+ Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;}
        intent.addFlags(flags);
        return intent;
    }

    public void openStorePage(String appPackage)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
    }

    /**
     * The banner is created in code with the application context. It uses the saved banner ID when
     * one exists, else ClsCommon.ADV_BANNER_ID, and is added to rlAdContainer after loading
     * starts.
     */
    public void bindAdvertisement()
    {
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());

        if(sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        }
        else
        {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }

        mAdView.setAdListener(new AdListener()
        {
            // When a banner tap leaves the app, the app name plus " Banner" is logged as an
            // ADD_TO_CART event under ITEM_ID, ITEM_NAME and CONTENT_TYPE.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
            }
        });

        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);

    }

    /**
     * Shows one grid cell per element of the array it was given. It keeps that reference, so a
     * later replacement of AppJsonArray does not change an adapter that already exists.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder>
    {
        private Context mContext;
        JSONArray array;

        AppListAdapter(Context c, JSONArray apps) {
            mContext = c;
            array = apps;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_single_app_list, parent, false);

                return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder,final int position) {

            try
            {
                holder.grid.setText(array.getJSONObject(position).getString("AppName"));
                loadImageHorizontalList(array.getJSONObject(position).getString("ImagePath"),holder.imgView);

                // The image and the whole card do the same thing: they open the store page and
                // report the AppID to MyService with an empty type.
                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Package is extracted from AppURL as in the notification path: text
                            // after the first "=" up to the next "&". Without "=" the tap does
                            // nothing.
                            String strings[] = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");
                            openStorePage(strings[0]);
                            Intent i = new Intent(MainActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            startService(i);
                        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                    }
                });

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            // Same extraction as the image listener. An AppURL without "=" throws
                            // ArrayIndexOutOfBoundsException, which is caught, so the tap does
                            // nothing.
                            String strings[] = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");
                            openStorePage(strings[0]);
                            Intent i = new Intent(MainActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            startService(i);
                        }
                        catch (JSONException | ArrayIndexOutOfBoundsException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * A null URL clears the image. An empty string shows the launcher icon through
         * showImageForEmptyUri, and the image is cached in memory and on disk.
         */
        public void loadImageHorizontalList(String imgURL,ImageView imgview) {

            try {

                if (imgURL != null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.ic_launcher)
                            .showImageForEmptyUri(R.mipmap.ic_launcher)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();

                    ImageLoader.getInstance()
                            .displayImage(imgURL, imgview ,options);
                } else {
                    imgview.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return array.length();
        }

        /**
         * Looks up the text, image and card views once per inflated cell, so binding doesn't
         * search the view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView grid;
            ImageView imgView;
            LinearLayout cardView;

            MyViewHolder(View view) {
                super(view);
                grid = view.findViewById(R.id.grid_text);
                cardView = view.findViewById(R.id.cardView);
                imgView = view.findViewById(R.id.imgView);
            }
        }
    }

    /**
     * Fetches the app list with ClsCommon.CallWebserviceApps. The result is true only when the
     * response parses, even if the list then comes back empty.
     */
    public class getHomeAppData extends AsyncTask<String, Void, Boolean> {

        boolean noInternet = false;
        JSONObject ResultJsonObject = new JSONObject();

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String response = ClsCommon.CallWebserviceApps(params);

                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    ResultJsonObject = new JSONObject(response);
                    // An empty Message means success, and AppJsonArray becomes a copy of Data made
                    // through its string form. Any other Message leaves an empty list. If Data is
                    // missing, the catch returns false and AppJsonArray is not changed.
                    if(ResultJsonObject.getString("Message").equals(""))
                    {
                        AppJsonArray = new JSONArray(ResultJsonObject.getJSONArray("Data").toString());
                    }
                    else
                    {
                        AppJsonArray = new JSONArray();
                    }

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A successful but empty list closes the sheet, and because AppJsonArray stays empty,
            // the next tap fetches again.
            if (result) {

                if (AppJsonArray.length() > 0) {
                    progress_containerAppList.setVisibility(View.GONE);

                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MainActivity.this,AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);
                } else {
                    bottomSheetDialog.dismiss();
                }

            } else {
                // A failure that was not a network problem, such as a parse error, shows no
                // message.
                if (noInternet) {
                    progress_containerAppList.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Internet connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
            // The progress view is hidden whatever the outcome.
            progress_containerAppList.setVisibility(View.GONE);
        }

        /**
         * A cancelled fetch hides the progress view too, and AppJsonArray is not changed.
         */
        @Override
        protected void onCancelled() {
            progress_containerAppList.setVisibility(View.GONE);
        }
    }
}
