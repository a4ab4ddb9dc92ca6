// Stand-in for the solidunion ad SDK: told whether an ad loaded.
package com.solidunion.audience.unionsdk.listener;

import com.solidunion.audience.unionsdk.core.HybridAd;

public interface AdLoadListener {

    void onAdLoaded(HybridAd ad);

    void onAdLoadFailed(int errorCode);
}
