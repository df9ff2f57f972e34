/*
 * Stand-in for the AppLovin ad service: hands a blank ad to the listener at once.
 */
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // The ad arrives at once and never fails, unlike the SDK's network load.
        listener.adReceived(new AppLovinAd());
    }
}
