/*
 * Stand-in for the AppLovin interstitial: showing an ad shows nothing, then reports it displayed
 * and hidden.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener listener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        // Both callbacks fire at once, whereas the SDK calls adHidden only when its ad closes.
        listener.adDisplayed(ad);
        listener.adHidden(ad);
    }
}
