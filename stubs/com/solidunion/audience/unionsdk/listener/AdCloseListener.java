// Stand-in for the solidunion ad SDK: told when an ad is closed.
package com.solidunion.audience.unionsdk.listener;

public interface AdCloseListener {

    void onAdClosed();
}
