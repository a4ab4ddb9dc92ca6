// Stand-in for the solidunion ad SDK's settings: it keeps the memory and charge flags it is given.
package com.solidunion.audience.unionsdk;

public class UnionSettings {

    private static boolean memoryEnabled;
    private static boolean chargeEnabled;

    public static boolean isMemoryEnabled() {
        return memoryEnabled;
    }

    public static void setMemoryEnabled(boolean enabled) {
        memoryEnabled = enabled;
    }

    public static boolean isChargeEnabled() {
        return chargeEnabled;
    }

    public static void setChargeEnabled(boolean enabled) {
        chargeEnabled = enabled;
    }
}
