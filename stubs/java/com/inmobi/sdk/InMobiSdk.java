// Stand-in for the InMobi SDK: only the members the adapters call, no ads are fetched.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    public static volatile String accountId;
    /**
     * The gdpr object of the last init.
     */
    public static volatile JSONObject consent;

    public static void init(Context context, String accountId, JSONObject consentObject) {
        InMobiSdk.accountId = accountId;
        consent = consentObject;
    }
}
