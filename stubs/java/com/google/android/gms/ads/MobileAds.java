// Stand-in for the ad service (not served here): an ad that "loads" at once and shows nothing real.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
