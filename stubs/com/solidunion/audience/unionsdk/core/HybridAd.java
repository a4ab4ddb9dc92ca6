// Stand-in for the solidunion ad SDK: an ad with its view. The stand-in SDK never loads one.
package com.solidunion.audience.unionsdk.core;

import android.view.View;
import android.view.ViewGroup;

import com.solidunion.audience.unionsdk.listener.AdCloseListener;

public class HybridAd {

    private final View view;

    public HybridAd(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void attachContainer(ViewGroup container) {
    }

    public void setAdCloseListener(AdCloseListener listener) {
    }
}
