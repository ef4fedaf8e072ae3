package com.tellerix.internal.consent.cmp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellerix.internal.consent.cmp.gdpr.GdprConfig;

/**
 * Stores consent under the IAB keys in the app's default SharedPreferences, where network SDKs
 * read it.
 */
public class CmpManager {
    private final SharedPreferences preferences;

    public CmpManager(Activity activity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void apply(GdprConfig config) {
        SharedPreferences.Editor editor = preferences.edit().putString("IABConsent_SubjectToGDPR", config.status.getValue());
        if (config.consentString != null) {
            editor.putString("IABConsent_ConsentString", config.consentString);
        }
        editor.apply();
    }
}
