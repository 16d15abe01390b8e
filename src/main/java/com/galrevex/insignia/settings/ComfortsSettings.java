package com.galrevex.insignia.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.galrevex.insignia.R;

/**
 * Shows only the comfort settings layout. Unlike the sibling screens, it reads and writes no
 * preferences and broadcasts nothing.
 */
public class ComfortsSettings extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comforts_settings);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comforts_settings, menu);
		return true;
	}

	

}
