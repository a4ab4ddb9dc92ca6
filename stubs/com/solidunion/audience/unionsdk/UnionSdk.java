// Stand-in for the solidunion ad SDK, which is not served here: it never has an ad to give.
package com.solidunion.audience.unionsdk;

import com.solidunion.audience.unionsdk.core.HybridPlacement;
import com.solidunion.audience.unionsdk.listener.AdLoadListener;

public class UnionSdk {

    /** The error code passed to onAdLoadFailed: no ad is available. */
    public static final int NO_FILL = 1;

    public static void loadAd(HybridPlacement placement, AdLoadListener listener) {
        listener.onAdLoadFailed(NO_FILL);
    }
}
