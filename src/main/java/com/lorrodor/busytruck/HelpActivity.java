package com.lorrodor.busytruck;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The game's settings, and the entries that open the help screens and the futures data screen.
 */
public class HelpActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tests click entries by position, so their order in helpmenu matters.
		addPreferencesFromResource(R.xml.helpmenu);
	}
}
