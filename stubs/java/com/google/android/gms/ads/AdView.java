// Stand-in for Google Mobile Ads (an ad service that can't be had here): a banner that serves no
// ad. It shows its ad unit id, tells its listener onAdLoaded when loaded, and onAdLeftApplication
// when clicked, as a real ad click leaves the app, until it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null) adListener.onAdLeftApplication();
            }
        });
    }

    /**
     * The size is ignored here, while the real AdView keeps it and throws from loadAd if it was
     * never set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad " + adUnitId);
        if (adListener != null) adListener.onAdLoaded();
    }

    public void destroy() {
        adListener = null;
    }
}
