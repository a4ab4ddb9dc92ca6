// Stand-in for the solidunion ad SDK: the places an ad can be shown.
package com.solidunion.audience.unionsdk.core;

public enum HybridPlacement {
    floating_ad
}
