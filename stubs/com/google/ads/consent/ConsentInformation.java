// Stand-in for Google's consent SDK (an ad service, not served): the consent status and the
// under-age tag, kept in the app's SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFS = "consent_information";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // This makes a new object on every call, where Google's SDK returns one shared instance;
        // the preferences carry the state.
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("consent_status", status.name()).commit();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setTagForUnderAgeOfConsent(boolean underAge) {
        prefs.edit().putBoolean("under_age", underAge).commit();
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        return prefs.getBoolean("under_age", false);
    }
}
