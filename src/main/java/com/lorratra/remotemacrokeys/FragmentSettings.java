/*
 * Builds the settings screen from R.xml.preferences and passes each change of the "screen_on"
 * switch to the hosting ActivityMain, calling screenOn or screenOff.
 */
package com.lorratra.remotemacrokeys;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class FragmentSettings extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);

	    Preference screenPref;
    	screenPref = findPreference("screen_on");
        // Returning true lets the new value be stored. The cast assumes a boolean preference and
        // an ActivityMain host.
        screenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	boolean screen = (Boolean) newValue;
		    	if (screen) {
		    		((ActivityMain) getActivity()).screenOn();
		    	} else {
		    		((ActivityMain) getActivity()).screenOff();
		    	}
		        return true;
		    }
        });

	}

}
