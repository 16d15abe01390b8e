/*
 * Shows the titles in TITLES as a list; tapping one starts the screen at the same index of
 * SCREENS.
 */
package com.galrevex.insignia.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrevex.insignia.R;

/**
 * Car config hub: lists the car-settings screens, and picking one opens it.
 */
public class SettingsActivity extends ListActivity {

	/**
	 * Must stay in the same order as TITLES. The rows are built from TITLES and the tapped
	 * position indexes this array, so a screen added to only one array opens the wrong screen or
	 * none.
	 */
	private static final Class<?>[] SCREENS = { ClimatAndAirQuality.class, ComfortsSettings.class,
			ExteriorAmbientLighting.class, LanguageActivity.class, LockUnlockStartbyRemote.class,
			ParkAssistAndCollisionDetetection.class, PowerDoorActivity.class };
	private static final int[] TITLES = { R.string.climat_and_air_quality, R.string.comforts_settings,
			R.string.exterior_ambient_lighting, R.string.language, R.string.lock_unlock_startby_remote,
			R.string.park_assist_and_collision_detetection, R.string.power_door };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
