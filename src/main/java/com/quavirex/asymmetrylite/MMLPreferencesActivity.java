package com.quavirex.asymmetrylite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preferences screen on the default SharedPreferences; mml_tour_startup decides whether the tour
 * opens at start.
 */
public class MMLPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
