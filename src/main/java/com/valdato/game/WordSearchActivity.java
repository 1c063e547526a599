/*
 * Hosts the word search screen. onCreate builds the game controller, which restores or generates a
 * grid and calls back into setupViewGrid to inflate one TextView per cell. It then loads a banner
 * ad and an interstitial ad, using ids from SharePrefrClass when it holds them and the ClsCommon
 * defaults otherwise. Lifecycle callbacks pause and resume the controller's timer and save its
 * state. Pressing back shows the loaded interstitial when the network is available; closing that
 * ad, or skipping it, opens MainActivity in a cleared task and finishes this one.
 */
package com.valdato.game;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valdato.game.controller.TextViewGridController;
import com.valdato.game.controller.WordSearchActivityController;
import com.valdato.game.util.ConversionUtil;
import com.valdato.game.utils.ClsCommon;
import com.valdato.game.utils.SharePrefrClass;

public class WordSearchActivity extends BaseActivity {

    /**
     * Gives other classes the game controller; the field stays null until onCreate has built it.
     */
    public WordSearchActivityController getControl() {
        return control;
    }

    private WordSearchActivityController control;

    private AdView mAdView;
    FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout rlAdContainer;
    SharePrefrClass sharePrefrClass;
    InterstitialAd mInterstitialAd;

    /**
     * Creates the interstitial and starts loading it at once. onBackPressed only shows it if
     * loading has finished, and its close listener does the same navigation that onBackPressed
     * otherwise does itself.
     */
    private void setupInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        // A stored id from SharePrefrClass takes precedence over the built-in ClsCommon id;
        // bindAdvertisement uses the same rule for the banner.
        if (sharePrefrClass.isContains()) {
            mInterstitialAd.setAdUnitId(sharePrefrClass.getAdvInterId());
        } else {
            mInterstitialAd.setAdUnitId(ClsCommon.ADV_INTERSTITIAL_ID);
        }


        mInterstitialAd.loadAd(ClsCommon.GetAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded", "onAdLoaded");
                super.onAdLoaded();


            }

            @Override
            public void onAdClosed() {
                Log.e("onAdClosed", "onAdClosed");
                super.onAdClosed();
                // Once the ad has been shown, closing it is the only route back to MainActivity;
                // the flags clear the existing task, so going back from MainActivity does not
                // return here.
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        });
    }


    /**
     * Replaces the default back behavior. Each branch either shows the loaded interstitial, whose
     * close opens MainActivity, or opens MainActivity in a cleared task right away.
     */
    public void onBackPressed() {
        if (ClsCommon.isNetworkAvailable(WordSearchActivity.this)) {
            Log.e("1", "1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2", "2");
                mInterstitialAd.show();
            } else {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
        } else {

            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
        }
    }


    /**
     * Builds the banner in code and adds it to rlAdContainer, so rlAdContainer and sharePrefrClass
     * must be set first. The listener logs an analytics event carrying the app name plus " Banner"
     * each time an ad click leaves the app.
     */
    public void bindAdvertisement() {

        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            }
        });

        mAdView.loadAd(ClsCommon.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordsearch_main);
        ButterKnife.bind(this);

        // The controller must be assigned before restoreState, because restoreState calls
        // setupViewGrid, which reads this field. Its constructor also looks up views, so the
        // content view must already be set.
        control = new WordSearchActivityController(this);
        control.restoreState(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must exist before bindAdvertisement and setupInterstitialAd, which read the stored ad ids.
        sharePrefrClass = new SharePrefrClass(this);
        rlAdContainer = findViewById(R.id.bannerAds);
        bindAdvertisement();

        setupInterstitialAd();
    }

    @Override
    protected void onPause() {
        super.onPause();

        control.timePause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a running game restarts its ticking; once the grid reports it is no longer running,
        // the clock stays stopped.
        if (control.isGameRunning()) {
            control.timeResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; onCreate always sets mAdView, so
        // it is non-null here.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // saveState also pauses the timer, storing the elapsed time so that the restored activity
        // continues from it.
        control.saveState(outState);
    }


    /**
     * Rebuilds the cell views only when the row count differs from the grid size, so a new game at
     * the same size reuses the existing views. For size 12 it inflates 12 rows of 12 TextViews and
     * stores them as gridView[y][x] in the grid controller.
     */
    public void setupViewGrid() {
        int gridSize = control.getGridSize();
        TextViewGridController controller = control.getGridManager();
        ViewGroup gridTable = findViewById(R.id.grid_word_search);

        if (gridTable.getChildCount() != gridSize) {
            // An empty table means this is the first build, so the keep-screen-on flag and the
            // touch listener are attached once and survive later rebuilds.
            if (gridTable.getChildCount() == 0) {
                gridTable.setKeepScreenOn(true);
                gridTable.setOnTouchListener(controller);
            }

            gridTable.removeAllViews();

            Point point = new Point();
            controller.setGridView(new TextView[gridSize][]);
            TextView[][] gridView = controller.getGridView();

            for (point.y = 0; point.y < gridSize; point.y++) {
                // Inflating with attachToRoot true appends the row to gridTable, so the new row is
                // fetched back by index point.y; this relies on removeAllViews having emptied the
                // table above.
                getLayoutInflater().inflate(R.layout.grid_row, gridTable, true);

                ViewGroup row = (ViewGroup) gridTable.getChildAt(point.y);
                TextView[] rowText = new TextView[gridSize];

                for (point.x = 0; point.x < gridSize; point.x++) {
                    getLayoutInflater().inflate(R.layout.grid_text_view, row, true);

                    TextView view = (TextView) row.getChildAt(point.x);
                    // Each cell's id is computed by ConversionUtil from its (x, y) and the grid
                    // size.
                    view.setId(ConversionUtil.convertPointToID(point, gridSize));
                    rowText[point.x] = view;
                }
                gridView[point.y] = rowText;
            }
            gridTable.requestLayout();
        }

    }
}
