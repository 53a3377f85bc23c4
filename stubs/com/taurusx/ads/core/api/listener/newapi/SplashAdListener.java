// Stand-in for the TaurusX ad SDK (ad service, not rebuilt): the splash ad's callbacks.
package com.taurusx.ads.core.api.listener.newapi;

import com.taurusx.ads.core.api.listener.AdError;
import com.taurusx.ads.core.api.model.ILineItem;

public interface SplashAdListener {
    void onAdLoaded(ILineItem lineItem);

    void onAdFailedToLoad(AdError error);

    void onAdShown(ILineItem lineItem);

    void onAdClicked(ILineItem lineItem);

    void onAdClosed(ILineItem lineItem);

    void onAdSkipped(ILineItem lineItem);
}
