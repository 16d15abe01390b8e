/*
 * Lets the user pick one of seven languages with radio buttons. It restores the last choice from
 * the "Language" preferences file on start. On each change it broadcasts the matching Messages
 * constant and stores every button's checked state. onCreate restores all buttons before it
 * attaches the group listener, so restoring never triggers a broadcast or a save. sendData reads
 * rb_connectTypeUsb from a separate "app_settings" file: when true it sends a byte-array extra on
 * the USB data action, otherwise a string extra on "toBusAction".
 */
package com.galrevex.insignia.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrevex.insignia.Messages;
import com.galrevex.insignia.R;

public class LanguageActivity extends Activity {
    /**
     * Log tag for the debug lines written by LoadPreferences and SavePreferences.
     */
    private static final String TAG = "Language";
    /**
     * Preferences file holding one boolean per language button, keyed by the field name such as
     * "_rb_langEn"; it is separate from the "app_settings" file that sendData reads.
     */
    private static final String   PREFS_NAME 		= "Language";
    RadioButton   _rb_langEn,_rb_langRu,_rb_langTr,_rb_langGe,_rb_langDu,_rb_langSp,_rb_langFr;
    RadioGroup    _rg_lang;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_langiage);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
		}

        _rg_lang  = (RadioGroup)findViewById(R.id.rg_lang);
        _rb_langEn  = (RadioButton)findViewById(R.id.rb_langEn);
        // Only English defaults to true, so a first launch with no saved keys shows English
        // selected; once a choice is saved the stored values win, e.g. after picking Russian this
        // loads false and Russian loads true.
        _rb_langEn.setChecked(LoadPreferences("_rb_langEn",true));
        _rb_langRu = (RadioButton)findViewById(R.id.rb_langRu);
        _rb_langRu.setChecked(LoadPreferences("_rb_langRu",false));
        _rb_langTr = (RadioButton)findViewById(R.id.rb_langTr);
        _rb_langTr.setChecked(LoadPreferences("_rb_langTr",false));
        _rb_langGe = (RadioButton)findViewById(R.id.rb_langGe);
        _rb_langGe.setChecked(LoadPreferences("_rb_langGe",false));
        _rb_langDu = (RadioButton)findViewById(R.id.rb_langDu);
        _rb_langDu.setChecked(LoadPreferences("_rb_langDu",false));
        _rb_langFr = (RadioButton)findViewById(R.id.rb_langFr);
        _rb_langFr.setChecked(LoadPreferences("_rb_langFr",false));
        _rb_langSp = (RadioButton)findViewById(R.id.rb_langSp);
        _rb_langSp.setChecked(LoadPreferences("_rb_langSp",false));



        // Registered only after every button is restored, so the setChecked calls above do not
        // fire it.
        _rg_lang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared; then no branch matches and nothing is
                // sent, but the states below are still saved.
                if (checkedId == _rb_langEn.getId()) {
                    sendData(Messages.LANG_ENG);
                } else if (checkedId == _rb_langRu.getId()) {
                    sendData(Messages.LANG_RUS);
                } else if (checkedId == _rb_langTr.getId()) {
                    sendData(Messages.LANG_TURK);
                }  else if (checkedId == _rb_langGe.getId()) {
                    sendData(Messages.LANG_GER);
                } else if (checkedId == _rb_langDu.getId()) {
                    sendData(Messages.LANG_DUTCH);
                } else if (checkedId == _rb_langFr.getId()) {
                    sendData(Messages.LANG_FR);
                } else if (checkedId == _rb_langSp.getId()) {
                    sendData(Messages.LANG_SP);
                }
                // Every button is saved, so only the chosen language is stored as true.
                SavePreferences("_rb_langEn",_rb_langEn.isChecked());
                SavePreferences("_rb_langRu",_rb_langRu.isChecked());
                SavePreferences("_rb_langTr",_rb_langTr.isChecked());
                SavePreferences("_rb_langGe",_rb_langGe.isChecked());
                SavePreferences("_rb_langDu",_rb_langDu.isChecked());
                SavePreferences("_rb_langFr",_rb_langFr.isChecked());
                SavePreferences("_rb_langSp",_rb_langSp.isChecked());
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.langiage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled with no further action; every
			// other item goes to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	
	
	
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The public no-argument constructor lets the framework re-create the fragment when the
		 * activity is restored.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(R.layout.fragment_langiage,
					container, false);
			return rootView;
		}
	}
	
	/**
	 * Returns the stored value for name, or defValue when the key has never been saved.
	 */
	private boolean LoadPreferences(String name, boolean defValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean prefVal  =  settings.getBoolean(name, defValue);
		Log.d(TAG, "State loaded for name "+name+": Default: " + defValue+ " Loaded:" + prefVal);
		// Whichever branch runs, the result equals prefVal, so a stored value always takes
		// precedence over defValue.
		if (prefVal == defValue) {
            return defValue;
        } else {
            return prefVal;
        }
	}
	
	/**
	 * Each call opens an editor and commits one key with commit(), which writes synchronously
	 * before returning, so the listener's seven calls make seven separate writes in order.
	 */
	private void SavePreferences(String name,boolean value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, value);
	    editor.commit();
	    Log.d(TAG, "State saved for name "+name + " value " + value);

	}

	/**
	 * Same lookup as the two-argument overload, but against a named file and without the debug
	 * line; sendData uses it to read the connection type.
	 */
	private boolean LoadPreferences(String fileName,String name, boolean defValue) {
		SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);
		boolean prefVal  =  settings.getBoolean(name, defValue);
		if (prefVal == defValue) {
            return defValue;
        } else {
            return prefVal;
        }
	}

    public void sendData(String msg) {
        // A missing rb_connectTypeUsb key counts as false, so the bus broadcast is used until that
        // key is stored as true.
        boolean  isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
        Intent intent = new Intent();

        if (isUsb) {
            // getBytes() encodes with the platform default charset, so the USB receiver gets raw
            // bytes instead of the String.
            byte[] data = msg.getBytes();
            intent.setAction("primavera.arduino.intent.action.SEND_DATA");
            intent.putExtra("primavera.arduino.intent.extra.DATA", data);
            sendBroadcast(intent);
        } else {
            intent.setAction("toBusAction");
            intent.putExtra("toBusActionVal", msg);
            sendBroadcast(intent);
        }
    }
}
