/*
 * Builds the ad request shared by the activities that show ads, marked so that the emulator and
 * the listed devices receive test ads.
 */
package com.peldarex.pharmPro;

import com.google.ads.AdRequest;

public class AdMob{
    /*
        setting up AdMob
     */
    public static AdRequest getRequest(){
        AdRequest r = new AdRequest();
        r.addTestDevice(AdRequest.TEST_EMULATOR);
        r.addTestDevice("8E9FFC6DD312EC3DFE95BE34A30D8F8E");
        r.addTestDevice("E92B09DF8D8C63C8A399BDEBAB5116CB");
        r.addTestDevice("863F832078A6A90E9D1EC306D6FE36B3");
        return r;
    }
}
