package com.ralnetra.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralnetra.R;

/**
 * Settings: the reminder days, removing the PIN and deleting sent texts from the SMS history.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every setting is declared in the preferences XML and stored in the default shared
		// preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
