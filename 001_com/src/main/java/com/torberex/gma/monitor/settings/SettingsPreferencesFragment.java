/*
 * Preference fragment that inflates the settings screen from R.xml.settings when created;
 * SettingsActivity must let its transaction execute before it looks up these preferences by key.
 */
package com.torberex.gma.monitor.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class SettingsPreferencesFragment extends PreferenceFragment
{
	public SettingsPreferencesFragment()
	{
		Log.v( "public SettingsPreferencesFragment()" );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Log.v( "public void onCreate(savedInstanceState='", savedInstanceState, "')" );

		addPreferencesFromResource( R.xml.settings );
	}
}
