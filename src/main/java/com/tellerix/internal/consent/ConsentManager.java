/*
 * One instance per process reads and writes the key "status" in the preferences file
 * tellerix_consent; a status that was never written reads as 0.
 */
package com.tellerix.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent, kept in the app's SharedPreferences: 0 not asked, 1 given or outside the
 * region, 2 declined.
 */
public final class ConsentManager {
    private static ConsentManager instance;
    private final SharedPreferences preferences;

    private ConsentManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("tellerix_consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public int getStatus() {
        return preferences.getInt("status", 0);
    }

    public void setStatus(int status) {
        // apply updates the in-memory values at once and writes to disk later, so getStatus sees
        // the new value straight away.
        preferences.edit().putInt("status", status).apply();
    }
}
