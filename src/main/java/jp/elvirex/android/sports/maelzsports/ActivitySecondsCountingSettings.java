/*
 * Lets the user set three options for spoken seconds counting (English counting, speech speed and
 * counting volume) and keeps them in the same preferences file that ActivitySettings uses.
 * Preferences are loaded only after the listeners are attached, so setting the seek bars from the
 * loaded values can run the listeners, which write the fields back through the slider mappings.
 * Values are persisted only when the save button is pressed. That button also returns RESULT_OK
 * and finishes, so leaving the screen any other way drops the edits.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class ActivitySecondsCountingSettings extends Activity {

	// views
	private SeekBar speechSpeedSeekBar;
	private SeekBar countingVolumeSeekBar;
	private CheckBox countInEnglishCheckBox;
	private Button saveButton;

	// variables
	private float speechSpeed;
	/**
	 * Working copies of the settings. Through the slider mappings, speechSpeed spans 0.5 to 4.0
	 * and countingVolume spans 0.01 to 1.0.
	 */
	private float countingVolume;
	private boolean countInEnglish;

	// loads preferences
	private void loadPreferences() {
		// Missing keys fall back to English counting off, speed 2.0 and volume 0.2.
		SharedPreferences settings = getSharedPreferences(
				"key of Maelz preferences", MODE_PRIVATE);

		countInEnglish = settings.getBoolean(
				"key of is counting in english", false);

		speechSpeed = settings.getFloat(
				"key of is speech speed",
				2.0f);

		countingVolume = settings.getFloat(
				"key of counting volume",
				0.2f);
	}

	// saves preferences
	private void savePreferences() {
		SharedPreferences.Editor settings = getSharedPreferences(
				"key of Maelz preferences", MODE_PRIVATE).edit();

		settings.putBoolean("key of is counting in english",
				countInEnglish);

		settings.putFloat("key of is speech speed",
				speechSpeed);

		settings.putFloat("key of counting volume",
				countingVolume);

		// commit() writes synchronously, so the values are stored before the save button finishes
		// the activity.
		settings.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on while this screen is shown; requestWindowFeature above must come
		// before setContentView or Android throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// set contentView
		setContentView(R.layout.activity_seconds_counting_settings);

		// get views
		countInEnglishCheckBox = (CheckBox) findViewById(R.id.sec_count_checkbox_seconds_counting_in_english);

		speechSpeedSeekBar = (SeekBar) findViewById(R.id.sec_count_seekbar_speech_speed);

		countingVolumeSeekBar = (SeekBar) findViewById(R.id.sec_count_seekbar_speech_volume);

		saveButton = (Button) findViewById(R.id.sec_count_save_button);

		// add listeners
		countInEnglishCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;

				// The click arrives after the box has toggled, so isChecked() is the new state.
				// setChecked from code does not fire click listeners, so the loaded value is not
				// affected by it.
				countInEnglish = checkBox.isChecked();
			}
		});

		speechSpeedSeekBar.setMax(100); // [0.5-4.0]
		speechSpeedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each step adds 0.035: progress 0 gives 0.5, progress 43 gives about 2.005, and
				// progress 100 gives 4.0.
				speechSpeed = 0.5f + progress / (100.f / 3.5f);
			}
		});

		countingVolumeSeekBar.setMax(100);
		countingVolumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Each step adds 0.0099: progress 0 gives 0.01, progress 19 gives 0.1981,
						// and progress 100 gives 1.0.
						countingVolume = 0.01f + progress / (100.f / 0.99f);
					}
				});

		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// save settings
				savePreferences();

				// The result carries this class's simple name under an empty extra key, returned
				// with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("",
						ActivitySecondsCountingSettings.class.getSimpleName());
				setResult(RESULT_OK, intent);

				// finish and return to the caller
				finish();
			}
		});

		// initialise view values
		loadPreferences();

		// The listeners are already attached, so the setProgress calls below can replace the
		// loaded floats with the values mapped back from the rounded positions.
		countInEnglishCheckBox.setChecked(countInEnglish);

		// Inverse of the speed mapping, rounded so that a saved position comes back unchanged; the
		// default 2.0 gives progress 43 and the listener then sets speed to about 2.005.
		speechSpeedSeekBar.setProgress(Math.round((speechSpeed - 0.5f) * (100.f / 3.5f)));

		// Inverse of the volume mapping; the default 0.2 gives (0.19 * 101.01) = 19 after
		// rounding.
		countingVolumeSeekBar.setProgress(Math.round((countingVolume - 0.01f) * (100.f / 0.99f)));
	}
}
