/*
 * Inflates the preference screen from R.xml.settings on creation; the chosen values go to the
 * default shared preferences, where the engine reads them.
 */
package com.app.prankies.saibabalivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings: the redraw interval that the engine reads as listPref. */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
