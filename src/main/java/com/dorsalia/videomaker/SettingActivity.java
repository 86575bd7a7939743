/*
 * Lets the user pick a background music track and a color effect from two spinners and stores each
 * pick through the shared Settings instance. onCreate restores both spinners to their stored
 * positions before registering this activity as their listener. onItemSelected then maps each new
 * position to a file path or an effect name.
 */
package com.dorsalia.videomaker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SettingActivity extends Activity implements AdapterView.OnItemSelectedListener {

	Spinner music_Spinner;
	Spinner effect_Spinner;
	Settings setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);

		music_Spinner = (Spinner) findViewById(R.id.musicfilespinner);
		effect_Spinner = (Spinner) findViewById(R.id.effectsspinner);

		setting = Settings.getSettings(this);

		// With nothing stored both getters return 2, which selects SpriteandTheWanderer for music
		// and "none" for the effect.
		music_Spinner.setSelection(setting.getMusicPos(), true);
		effect_Spinner.setSelection(setting.getEffectPos(), true);

		music_Spinner.setOnItemSelectedListener(this);
		effect_Spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {

		// Both spinners share this listener, so the parent's id tells which choice changed.
		if (parent.getId() == music_Spinner.getId()) {
			// music
			switch (pos) {
			// Each case writes the value and its position together so the two stay in step;
			// position 3 and any unknown position store NONE instead of a path.
			case 0:
				setting.setMusicFile(Environment.getExternalStorageDirectory()
						.getPath() + "/.com.dorsalia.reversecam/SilverShine.mp3");
				setting.setMusicPos(0);
				break;
			case 1:
				setting.setMusicFile(Environment.getExternalStorageDirectory()
						.getPath() + "/.com.dorsalia.reversecam/BananaMoonshine.mp3");
				setting.setMusicPos(1);
				break;
			case 2:
				setting.setMusicFile(Environment.getExternalStorageDirectory()
						.getPath() + "/.com.dorsalia.reversecam/SpriteandTheWanderer.mp3");
				setting.setMusicPos(2);
				break;
			case 3:
				setting.setMusicFile("NONE");
				setting.setMusicPos(3);
				break;
			default:
				setting.setMusicFile("NONE");
				setting.setMusicPos(3);
				break;
			}

		} else if (parent.getId() == effect_Spinner.getId()) {

			// effect
			switch (pos) {
			// Position 2 stores "none", the same value getEffect returns when nothing has been
			// stored yet.
			case 0:
				setting.setEffect("mono");
				setting.setEffectPos(0);
				break;
			case 1:
				setting.setEffect("negative");
				setting.setEffectPos(1);
				break;
			case 2:
				setting.setEffect("none");
				setting.setEffectPos(2);
				break;
			case 3:
				setting.setEffect("posterize");
				setting.setEffectPos(3);
				break;
			case 4:
				setting.setEffect("sepia");
				setting.setEffectPos(4);
				break;
			case 5:
				setting.setEffect("solarize");
				setting.setEffectPos(5);
				break;

			default:
				setting.setEffect("none");
				setting.setEffectPos(4);
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	public void closeSettings(View view) {
		finish();
	}

}
