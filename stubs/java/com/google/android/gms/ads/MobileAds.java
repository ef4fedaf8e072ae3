// Stand-in for the Google Mobile Ads SDK: only the members the adapters call, no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static volatile String applicationId;

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
    }
}
