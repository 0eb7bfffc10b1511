/*
 * Edits metronome and marker sound settings and pushes them live to a Pure Data patch through
 * PdBase, sharing its preferences file with the seconds counting screen. A radio group switches
 * between two modes. In beep mode, the tone bars set semitone offsets from 440 Hz and the length
 * bars set 20 to 250 ms. In beat mode, the same tone bars drive separate pitch fields and the
 * length bars are disabled. While the metronome is playing, touching a tone or length bar pauses
 * it, and releasing the bar sends the new values and then unpauses it. Preferences load after
 * every listener is attached and are saved in onPause.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import org.puredata.core.PdBase;

public class ActivitySettings extends Activity {

	// views for beat tone
	private TextView beatToneText;
	private TextView beatLengthText;
	/**
	 * Tone bars run 0 to 36 and length bars run 0 to 230; the offsets -12 and +20 turn a bar
	 * position into a stored value.
	 */
	private SeekBar beatToneSeekBar;
	private SeekBar beatLengthSeekBar;

	// views for accent tone
	private TextView accentToneText;
	private TextView accentLengthText;
	private SeekBar accentToneSeekBar;
	private SeekBar accentLengthSeekBar;

	// radio button
	private RadioGroup toneRadioGroup;

	// views for marker
	private SeekBar markerToneSeekBar;
	private SeekBar markerVolumeSeekBar;
	private Button markerTryButton;

	// close button
	private Button closeButton;

	// metronome params
	private int beatStatus1, beatStatus2, beatStatus3, beatStatus4, beatStatus5,
			beatStatus6, beatStatus7, beatStatus8;
	/**
	 * beatTone and accentTone are semitone offsets from 440 Hz used in beep mode, ranging -12 to
	 * 24. beatLength and accentLength are milliseconds, ranging 20 to 250.
	 */
	private int beatTone;
	private int beatLength;
	private int accentTone;
	private int accentLength;
	/**
	 * Also decides which field the tone bars write to and whether the length bars react.
	 */
	private boolean usesBeatTone; // beep or beat
	/**
	 * Beat-mode counterparts of the tone offsets. They are edited by the same tone bars and
	 * displayed as offset plus 12 rather than in hertz.
	 */
	private int beatTonePitch;
	private int accentTonePitch;
	/**
	 * Only read and saved back here. It decides whether seek bar touches pause and unpause the
	 * metronome.
	 */
	private boolean isPlaying;

	// marker params
	private int markerTone;
	/**
	 * markerTone ranges 800 to 1600 from its bar. markerVolume ranges 0 to 80 and reaches Pd
	 * divided by 100.
	 */
	private int markerVolume;

	// loads preferences
	private void loadPreferences() {
		// Missing keys fall back to these defaults: every status 1; beat tone 0 (440.0 Hz); accent
		// tone 4 (about 554.4 Hz); both lengths 100 ms; beep mode; pitches 1 and 11; marker tone
		// 800; marker volume 20.
		SharedPreferences settings = getSharedPreferences(
				"key of Maelz preferences", MODE_PRIVATE);

		// metronome status
		beatStatus1 = settings.getInt(
				"key of beat status 1",
				1);

		beatStatus2 = settings.getInt(
				"key of beat status 2",
				1);

		beatStatus3 = settings.getInt(
				"key of beat status 3",
				1);

		beatStatus4 = settings.getInt(
				"key of beat status 4",
				1);

		beatStatus5 = settings.getInt(
				"key of beat status 5",
				1);

		beatStatus6 = settings.getInt(
				"key of beat status 6",
				1);

		beatStatus7 = settings.getInt(
				"key of beat status 7",
				1);

		beatStatus8 = settings.getInt(
				"key of beat status 8",
				1);

		beatTone = settings.getInt(
				"key of beat tone",
				0);
		// Caps at 24, the top of the tone bar's -12 to 24 range.
		if (beatTone > 24) {
			beatTone = 24;
		}

		beatLength = settings.getInt(
				"key of beat length",
				100);

		accentTone = settings.getInt(
				"key of accent tone",
				4);
		// Same cap as for the beat tone.
		if (accentTone > 24) {
			accentTone = 24;
		}

		accentLength = settings.getInt(
				"key of accent length",
				100);

		usesBeatTone = settings.getBoolean(
				"key of uses beat tone", false);

		beatTonePitch = settings.getInt(
				"key of beat tone pitch", 1);

		accentTonePitch = settings.getInt(
				"key of accent tone pitch", 11);

		isPlaying = settings.getBoolean(
				"key of is playing", false);

		// marker params
		markerTone = settings.getInt(
				"key of marker tone",
				800);

		markerVolume = settings.getInt(
				"key of marker volume",
				20);
	}

	// saves preferences
	private void savePreferences() {
		// Writes back every field that loadPreferences reads, including isPlaying, in a single
		// commit.
		SharedPreferences.Editor settings = getSharedPreferences(
				"key of Maelz preferences", MODE_PRIVATE).edit();

		settings.putInt("key of beat status 1", beatStatus1);

		settings.putInt("key of beat status 2", beatStatus2);

		settings.putInt("key of beat status 3", beatStatus3);

		settings.putInt("key of beat status 4", beatStatus4);

		settings.putInt("key of beat status 5", beatStatus5);

		settings.putInt("key of beat status 6", beatStatus6);

		settings.putInt("key of beat status 7", beatStatus7);

		settings.putInt("key of beat status 8", beatStatus8);

		settings.putInt("key of beat tone",
				beatTone);

		settings.putInt("key of beat length",
				beatLength);

		settings.putInt("key of accent tone",
				accentTone);

		settings.putInt("key of accent length",
				accentLength);

		settings.putBoolean("key of uses beat tone",
				usesBeatTone);

		settings.putInt("key of beat tone pitch",
				beatTonePitch);

		settings.putInt("key of accent tone pitch",
				accentTonePitch);

		settings.putBoolean("key of is playing",
				isPlaying);

		// marker params
		settings.putInt("key of marker tone",
				markerTone);

		settings.putInt("key of marker volume",
				markerVolume);

		settings.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set contentView
		setContentView(R.layout.activity_settings);

		// get views
		beatToneText = (TextView) findViewById(R.id.settings_beat_tone);
		beatLengthText = (TextView) findViewById(R.id.settings_beat_length);
		beatToneSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_beat_tone);
		beatLengthSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_beat_length);

		accentToneText = (TextView) findViewById(R.id.settings_accent_tone);
		accentLengthText = (TextView) findViewById(R.id.settings_accent_length);
		accentToneSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_accent_tone);
		accentLengthSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_accent_length);

		toneRadioGroup = (RadioGroup) findViewById(R.id.settings_tone_radiogroup);

		markerToneSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_marker_tone);
		markerVolumeSeekBar = (SeekBar) findViewById(R.id.settings_seekbar_marker_volume);
		markerTryButton = (Button) findViewById(R.id.settings_button_marker_try);

		closeButton = (Button) findViewById(R.id.settings_close_button);

		// initialise view values

		// beat tone
		float pitch = 440.f
				* (float) Math.pow(Math.pow(2, beatTone),
						1.0 / 12);

		// (2^n)^(1/12) equals 2^(n/12), so n is semitones from 440 Hz: n = 12 gives 880.0Hz and n
		// = -12 gives 220.0Hz. The fields still hold zeros here, because loadPreferences has not
		// run yet; these texts are replaced near the end of onCreate.
		beatToneText.setText(String.format("%.1fHz", pitch));

		// beat length
		beatLengthText.setText(String.format("%dms", beatLength));

		// accent tone
		pitch = 440.f
				* (float) Math.pow(Math.pow(2, accentTone),
						1.0 / 12);

		accentToneText.setText(String.format("%.1fHz", pitch));

		// accent length
		accentLengthText.setText(String.format("%dms", accentLength));

		// setup seek bars
		beatToneSeekBar.setMax(36);
		// Progress 0 to 36 becomes an offset of -12 to 24 through the -12 in onProgressChanged.
		beatToneSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						float pitch;
						// Beep mode sends the frequency and current length to the beat receivers,
						// then bangs beat_write. Beat mode sends 440·2^(beatTonePitch/12) to
						// beat_maelz_pitch and bangs beat_maelz_write.
						if (!usesBeatTone) {
							pitch = 440.f
									* (float) Math.pow(
											Math.pow(2, beatTone),
											1.0 / 12);

							beatToneText.setText(String.format("%.1fHz", pitch));

							PdBase.sendFloat("beat_pitch", pitch);
							PdBase.sendFloat("beat_length", beatLength);
							PdBase.sendBang("beat_write");
						} else {
							pitch = 440.f
									* (float) Math
											.pow(Math.pow(2, beatTonePitch),
													1.0 / 12);

							beatToneText.setText(String.format("%d",
									beatTonePitch + 12));

							PdBase.sendFloat("beat_maelz_pitch", pitch);
							PdBase.sendBang("beat_maelz_write");
						}

						// Resumes only after the new values are sent, pairing with the pause in
						// onStartTrackingTouch.
						if (isPlaying) {
							PdBase.sendBang("unpause_metro");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Start and stop tracking run only for user touches, not for setProgress
						// from code, so programmatic moves never pause the metronome or send
						// tones.
						if (isPlaying) {
							PdBase.sendBang("pause_metro");
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// One bar feeds beatTone in beep mode and beatTonePitch in beat mode; in
						// both, progress 12 means offset 0.
						if (!usesBeatTone) {
							beatTone = progress
									- 12;

							float pitch = 440.f
									* (float) Math.pow(
											Math.pow(2, beatTone),
											1.0 / 12);

							beatToneText.setText(String.format("%.1fHz", pitch));
						} else {
							beatTonePitch = progress
									- 12;

							// Beat mode shows the raw bar position, so beatTonePitch 1 displays
							// 13.
							beatToneText.setText(String.format("%d",
									beatTonePitch + 12));
						}
					}
				});

		beatLengthSeekBar
				.setMax(230);
		// Progress 0 to 230 plus 20 gives 20 to 250 ms; the default 100 ms sits at progress 80.
		beatLengthSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						beatLengthText.setText(String.format("%dms",
								beatLength));

						float pitch = 440.f
								* (float) Math.pow(Math.pow(2, beatTone),
										1.0 / 12);

						// Sends beep-mode values whatever the mode, but a disabled bar takes no
						// touches, so this runs only in beep mode.
						PdBase.sendFloat("beat_pitch", pitch);
						PdBase.sendFloat("beat_length", beatLength);
						PdBase.sendBang("beat_write");

						if (isPlaying) {
							PdBase.sendBang("unpause_metro");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (isPlaying) {
							PdBase.sendBang("pause_metro");
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The guard stops setProgress(0) in beat mode from overwriting beatLength
						// with 20.
						if (!usesBeatTone) {
							beatLength = progress
									+ 20;

							beatLengthText.setText(String.format("%dms",
									beatLength));
						}
					}
				});

		accentToneSeekBar.setMax(36);
		// Mirrors the beat tone bar, using the accent fields and the accent receivers.
		accentToneSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						float pitch;
						if (!usesBeatTone) {
							pitch = 440.f
									* (float) Math.pow(
											Math.pow(2, accentTone),
											1.0 / 12);

							accentToneText.setText(String.format("%.1fHz",
									pitch));

							PdBase.sendFloat("accent_pitch", pitch);
							PdBase.sendFloat("accent_length", accentLength);
							PdBase.sendBang("accent_write");
						} else {
							pitch = 440.f
									* (float) Math.pow(Math.pow(2,
											accentTonePitch),
											1.0 / 12);

							accentToneText.setText(String.format("%d",
									accentTonePitch + 12));

							PdBase.sendFloat("accent_maelz_pitch", pitch);
							PdBase.sendBang("accent_maelz_write");
						}

						if (isPlaying) {
							PdBase.sendBang("unpause_metro");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (isPlaying) {
							PdBase.sendBang("pause_metro");
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (!usesBeatTone) {
							accentTone = progress
									- 12;

							float pitch = 440.f
									* (float) Math.pow(Math.pow(2, accentTone),
											1.0 / 12);

							accentToneText.setText(String.format("%.1fHz",
									pitch));
						} else {
							accentTonePitch = progress
									- 12;

							accentToneText.setText(String.format("%d",
									accentTonePitch + 12));
						}
					}
				});

		accentLengthSeekBar
				.setMax(230);
		// Mirrors the beat length bar for accentLength; progress 80 gives the default 100 ms.
		accentLengthSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						accentLengthText.setText(String.format("%dms",
								accentLength));

						float pitch = 440.f
								* (float) Math.pow(Math.pow(2, accentTone),
										1.0 / 12);

						PdBase.sendFloat("accent_pitch", pitch);
						PdBase.sendFloat("accent_length", accentLength);
						PdBase.sendBang("accent_write");

						if (isPlaying) {
							PdBase.sendBang("unpause_metro");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (isPlaying) {
							PdBase.sendBang("pause_metro");
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (!usesBeatTone) {
							accentLength = progress
									+ 20;

							accentLengthText.setText(String.format("%dms",
									accentLength));
						}
					}
				});

		toneRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// usesBeatTone is cleared before the setProgress calls below, so the tone
						// listeners write beatTone and accentTone, and those round-trip unchanged.
						if (checkedId == R.id.settings_tone_radiobutton_beep) {
							usesBeatTone = false;

							float pitch = 440.f
									* (float) Math.pow(
											Math.pow(2, beatTone),
											1.0 / 12);

							beatToneText.setText(String.format("%.1fHz", pitch));
							beatLengthText.setText(String.format("%dms",
									beatLength));

							pitch = 440.f
									* (float) Math.pow(Math.pow(2, accentTone),
											1.0 / 12);

							accentToneText.setText(String.format("%.1fHz",
									pitch));
							accentLengthText.setText(String.format("%dms",
									accentLength));

							beatToneSeekBar
									.setProgress(beatTone
											+ 12);
							beatLengthSeekBar
									.setProgress(beatLength
											- 20);

							accentToneSeekBar
									.setProgress(accentTone
											+ 12);
							accentLengthSeekBar
									.setProgress(accentLength
											- 20);

							beatLengthSeekBar.setEnabled(true);
							accentLengthSeekBar.setEnabled(true);

							// Beep mode sends the eight statuses as stored, each 1 by default.
							PdBase.sendFloat("beat1", beatStatus1);
							PdBase.sendFloat("beat2", beatStatus2);
							PdBase.sendFloat("beat3", beatStatus3);
							PdBase.sendFloat("beat4", beatStatus4);
							PdBase.sendFloat("beat5", beatStatus5);
							PdBase.sendFloat("beat6", beatStatus6);
							PdBase.sendFloat("beat7", beatStatus7);
							PdBase.sendFloat("beat8", beatStatus8);
						} else {
							// Set before the bars move, so the length listeners ignore
							// setProgress(0) and the tone listeners write the beat-mode pitch
							// fields.
							usesBeatTone = true;

							beatToneText.setText(String.format("%d",
									beatTonePitch + 12));
							beatLengthText.setText("");

							accentToneText.setText(String.format("%d",
									accentTonePitch + 12));
							accentLengthText.setText("");

							beatToneSeekBar
									.setProgress(beatTonePitch
											+ 12);
							beatLengthSeekBar
									.setProgress(0);

							accentToneSeekBar
									.setProgress(accentTonePitch
											+ 12);
							accentLengthSeekBar
									.setProgress(0);

							beatLengthSeekBar.setEnabled(false);
							accentLengthSeekBar.setEnabled(false);

							// beat mode sends the beat statuses shifted by 3
							PdBase.sendFloat("beat1",
									beatStatus1 + 3);
							// For example, a stored status of 1 arrives as 4, and a status of 2
							// arrives as 5.
							PdBase.sendFloat("beat2",
									beatStatus2 + 3);
							PdBase.sendFloat("beat3",
									beatStatus3 + 3);
							PdBase.sendFloat("beat4",
									beatStatus4 + 3);
							PdBase.sendFloat("beat5",
									beatStatus5 + 3);
							PdBase.sendFloat("beat6",
									beatStatus6 + 3);
							PdBase.sendFloat("beat7",
									beatStatus7 + 3);
							PdBase.sendFloat("beat8",
									beatStatus8 + 3);
						}
					}
				});

		markerToneSeekBar.setMax(800);
		// Progress 0 to 800 gives 800 to 1600. Each change is sent right away, so dragging updates
		// Pd continuously.
		markerToneSeekBar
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
						markerTone = 800
								+ progress;

						PdBase.sendFloat("marker_tone", markerTone);
					}
				});

		markerVolumeSeekBar.setMax(80);
		markerVolumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Volume reaches Pd only on release, as a fraction: progress 20 sends 0.2
						// and progress 80 sends 0.8.
						PdBase.sendFloat("marker_volume", (float) markerVolume / 100);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						markerVolume = progress;
					}
				});

		markerTryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Plays the marker with whatever tone and volume Pd last received.
				PdBase.sendBang("marker_play");
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing does not save directly; finish() leads to onPause, which calls
				// savePreferences.
				Intent intent = new Intent();
				intent.putExtra("", ActivitySettings.class.getSimpleName());
				setResult(RESULT_OK, intent);

				// finish activity and return to the caller
				finish();
			}
		});

		// Loaded only after every listener exists, so the check and setProgress calls below pass
		// through the listeners.
		loadPreferences();

		if (!usesBeatTone) { // beep
			pitch = 440.f
					* (float) Math.pow(Math.pow(2, beatTone),
							1.0 / 12);

			beatToneText.setText(String.format("%.1fHz", pitch));

			pitch = 440.f
					* (float) Math.pow(Math.pow(2, accentTone),
							1.0 / 12);

			accentToneText.setText(String.format("%.1fHz", pitch));

			beatLengthText.setText(String.format("%dms", beatLength));
			accentLengthText.setText(String.format("%dms", accentLength));

			// check() runs the radio group listener when it changes the selection, and that
			// listener also sends the beat statuses to Pd.
			toneRadioGroup.check(R.id.settings_tone_radiobutton_beep);

			beatToneSeekBar.setProgress(beatTone
					+ 12);
			beatLengthSeekBar.setProgress(beatLength
					- 20);

			accentToneSeekBar.setProgress(accentTone
					+ 12);
			accentLengthSeekBar.setProgress(accentLength
					- 20);

			beatLengthSeekBar.setEnabled(true);
			accentLengthSeekBar.setEnabled(true);
		} else { // beat
			// In beat mode the labels show the bar position, which is the pitch field plus 12, and
			// the length labels are blanked.
			beatToneText.setText(String.format("%d", beatTonePitch + 12));
			beatLengthText.setText("");

			accentLengthText.setText("");

			toneRadioGroup.check(R.id.settings_tone_radiobutton_beat);

			beatToneSeekBar.setProgress(beatTonePitch
					+ 12);
			beatLengthSeekBar.setProgress(0);

			accentToneSeekBar.setProgress(accentTonePitch
					+ 12);
			accentLengthSeekBar.setProgress(0);

			beatLengthSeekBar.setEnabled(false);
			accentLengthSeekBar.setEnabled(false);
		}

		markerToneSeekBar.setProgress(markerTone
				- 800);
		markerVolumeSeekBar.setProgress(markerVolume);

		// Sent here because the volume bar only sends on release; this way Pd gets the stored
		// volume when the screen opens, for example 20 as 0.2.
		PdBase.sendFloat("marker_volume", (float) markerVolume / 100);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on every pause keeps the edits however the screen is left, including through the
		// close button.
		savePreferences();
	}
}
