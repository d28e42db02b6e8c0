// Stand-in for the ad SDK's start-up class, which no registry here serves: initialize(context, appId) starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
