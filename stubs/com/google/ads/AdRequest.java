// Stand-in for the AdMob SDK's ad request, which is not served here: it only keeps the test devices.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    private final Set<String> testDevices = new HashSet<String>();

    /**
     * The AdMob SDK uses test devices when loading ads, but nothing in this stub reads them.
     */
    public AdRequest addTestDevice(String device) {
        testDevices.add(device);
        return this;
    }
}
