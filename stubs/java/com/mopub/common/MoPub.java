// Stand-in for the MoPub SDK: only the members the adapters call, no ads are fetched.
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import standin.AdNetworks;

public class MoPub {
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();
    private static volatile boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        AdNetworks.post(() -> {
            initialized = true;
            listener.onInitializationFinished();
        });
    }

    /**
     * Gives this manager even before initializeSdk, unlike MoPub, which returns null then.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
