// Stand-in for the ad service's banner (GAPS.md §3): a solid bar with the word "Anuncio", no network.
// loadAd calls onAdLoaded, or onAdFailedToLoad(1) when no unit id is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The SDK's AdView is a ViewGroup, not a TextView.
 */
public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Anuncio");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 235, 59));
        setTextColor(Color.BLACK);
    }

    /**
     * Calls back at once, within loadAd; the SDK answers later, after a network load.
     */
    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            adListener.onAdFailedToLoad(1);
        } else {
            adListener.onAdLoaded();
        }
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
