/*
 * Edits one stored step: its time, bpm, ramp, repeat count, start marker and start and end tag
 * text. onCreate loads the step by the key id in its intent. Each edit button opens a picker with
 * the current value and its own request code, 4002 to 4005. onActivityResult copies a confirmed
 * result into the step in memory, and onResume redraws every view from the step through
 * refreshViews. The step reaches the database only when the up button is pressed, after the tag
 * fields are copied into it.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

public class ActivityEditInterval extends AppCompatActivity {
    private CheckBox markerSoundBox;
    private Interval step;
    private EditText tagEndEdit;
    private EditText tagStartEdit;
    private TextView timeView;
    private ImageButton timeEditButton;
    private ImageButton bpmEditButton;
    private ImageButton rampEditButton;
    private ImageButton repeatEditButton;
    private TextView tagNoteView;
    private TextView bpmLabelView;
    private TextView bpmView;
    private TextView rampView;
    private TextView rampNoteView;
    private TextView repeatTimeView;

    private Interval loadStep(int stepKeyId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        Interval interval = dao.getInterval(stepKeyId);
        db.close();
        return interval;
    }

    /**
     * Rewrites every view from this.step, so any change made to the step in memory appears on the
     * next call.
     */
    private void refreshViews() {
        this.timeView.setText(TimeUtils.formatSeconds(this.step.getTime()));
        int bpm = this.step.getBpm();
        // The sign of bpm picks the display: 0 is a rest, a positive value is a tempo and a
        // negative value is a count.
        if (bpm == 0) {
            this.bpmLabelView.setText("");
            this.bpmView.setText(getString(R.string.label_rest));
        } else if (bpm > 0) {
            this.bpmLabelView.setText(R.string.label_bpm);
            DecimalFormat df = new DecimalFormat("##0.0");
            // The whole and decimal parts are summed and shown with one decimal place, so 120 plus
            // 0.5 shows "120.5".
            this.bpmView.setText(df.format(bpm + this.step.getBpmDecimal()));
        } else {
            this.bpmLabelView.setText(R.string.label_count);
            // A negative bpm is shown as its absolute value, so -8 shows "8" under the count
            // label.
            this.bpmView.setText("" + (bpm * (-1)));
        }
        // A ramp of 0 or less means the bpm changes at once.
        if (this.step.getRamp() > 0) {
            this.rampView.setText(this.step.getRamp() + getString(R.string.label_sec));
        } else {
            this.rampView.setText(getString(R.string.label_immediate));
        }
        this.markerSoundBox.setChecked(this.step.isMarkerStart());
        this.tagStartEdit.setText(this.step.getMessageStart());
        this.tagEndEdit.setText(this.step.getMessageEnd());
        // A repeat count of 1 or less shows the "none" label.
        if (this.step.getRepeatTimes() > 1) {
            this.repeatTimeView.setText("" + this.step.getRepeatTimes());
        } else {
            this.repeatTimeView.setText(getString(R.string.label_none));
        }
    }

    private int saveStep(Interval step) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        int ret = dao.updateInterval(step);
        db.close();
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4002:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives 180 seconds.
                    int time = data.getIntExtra("ActivityPickerTime", 180);
                    this.step.setTime(time);
                    // The ramp may not be longer than the interval.
                    if (time < this.step.getRamp()) {
                        // Example: with a 30-second ramp, picking 20 seconds cuts the ramp to 20.
                        this.step.setRamp(time);
                    }
                }
                return;
            case 4003:
                if (resultCode == RESULT_OK) {
                    // Missing extras give 120 and 0.0; a cancelled picker leaves both values
                    // unchanged.
                    this.step.setBpm(data.getIntExtra("ActivityPickerBpm bpm", 120));
                    this.step.setBpmDecimal(data.getDoubleExtra("ActivityPickerBpm bpm decimal", 0.0d));
                    return;
                }
                return;
            case 4004:
                if (resultCode == RESULT_OK) {
                    int ramp = data.getIntExtra("ActivityPickerRamp ramp", 0);
                    // The picked ramp is capped at the step's time: with a 45-second step, a
                    // 60-second ramp is stored as 45.
                    if (this.step.getTime() < ramp) {
                        ramp = this.step.getTime();
                    }
                    this.step.setRamp(ramp);
                    return;
                }
                return;
            case 4005:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives a count of 1.
                    this.step.setRepeatTimes(data.getIntExtra("ActivityPickerRepeatTime", 1));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interval);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_interval);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.timeView = (TextView) findViewById(R.id.edit_interval_time);
        this.bpmLabelView = (TextView) findViewById(R.id.edit_interval_bpm_label);
        this.bpmView = (TextView) findViewById(R.id.edit_interval_bpm);
        this.rampView = (TextView) findViewById(R.id.edit_interval_ramp);
        this.rampNoteView = (TextView) findViewById(R.id.edit_interval_ramp_note);
        this.markerSoundBox = (CheckBox) findViewById(R.id.edit_interval_checkbox_marker_sound);
        this.tagStartEdit = (EditText) findViewById(R.id.edit_interval_tag_start);
        this.tagEndEdit = (EditText) findViewById(R.id.edit_interval_tag_end);
        this.tagNoteView = (TextView) findViewById(R.id.edit_interval_tag_note);
        this.repeatTimeView = (TextView) findViewById(R.id.edit_interval_repeat_time);
        this.timeEditButton = (ImageButton) findViewById(R.id.edit_interval_time_edit);
        this.bpmEditButton = (ImageButton) findViewById(R.id.edit_interval_bpm_edit);
        this.rampEditButton = (ImageButton) findViewById(R.id.edit_interval_ramp_edit);
        this.repeatEditButton = (ImageButton) findViewById(R.id.edit_interval_repeat_time_edit);
        // Only when the language_id string is "ja" do the two note views switch to the default
        // typeface.
        if (getText(R.string.language_id).equals("ja")) {
            this.rampNoteView.setTypeface(Typeface.DEFAULT);
            this.tagNoteView.setTypeface(Typeface.DEFAULT);
        }
        this.timeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditInterval.this, ActivityPickerTime.class);
                // The current value is passed under the same key the picker's result is read back
                // with.
                intent.putExtra("ActivityPickerTime", ActivityEditInterval.this.step.getTime());
                ActivityEditInterval.this.startActivityForResult(intent, 4002);
            }
        });
        this.bpmEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditInterval.this, ActivityPickerBpm.class);
                intent.putExtra("ActivityPickerBpm bpm", ActivityEditInterval.this.step.getBpm());
                intent.putExtra("ActivityPickerBpm bpm decimal", ActivityEditInterval.this.step.getBpmDecimal());
                ActivityEditInterval.this.startActivityForResult(intent, 4003);
            }
        });
        this.rampEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditInterval.this, ActivityPickerRamp.class);
                intent.putExtra("ActivityPickerRamp ramp", ActivityEditInterval.this.step.getRamp());
                // The step's time is sent along with the ramp.
                intent.putExtra("ActivityPickerRamp time", ActivityEditInterval.this.step.getTime());
                ActivityEditInterval.this.startActivityForResult(intent, 4004);
            }
        });
        this.markerSoundBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) view;
                // The checkbox writes to the step at once, with no picker round trip; refreshViews
                // sets it back from the step.
                ActivityEditInterval.this.step.setMarkerStart(checkbox.isChecked());
            }
        });
        this.repeatEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditInterval.this, ActivityPickerRepeatTime.class);
                intent.putExtra("ActivityPickerRepeatTime", ActivityEditInterval.this.step.getRepeatTimes());
                ActivityEditInterval.this.startActivityForResult(intent, 4005);
            }
        });
        Intent intent = getIntent();
        // A missing extra gives key id 0.
        int stepKeyId = intent.getIntExtra("ActivityEditInterval keyId", 0);
        // The views are not filled here; the step must be loaded now because refreshViews in
        // onResume reads it.
        this.step = loadStep(stepKeyId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Tag text is copied from the fields into the step here, right before saving, and in
        // onPause.
        this.step.setMessageStart(this.tagStartEdit.getText().toString());
        this.step.setMessageEnd(this.tagEndEdit.getText().toString());
        saveStep(this.step);
        finish();
        return true;
    }

    /**
     * Keeps the typed tag text in the step, so the refresh in onResume shows it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.step.setMessageStart(this.tagStartEdit.getText().toString());
        this.step.setMessageEnd(this.tagEndEdit.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on return from a picker, after onActivityResult and after onPause stored
        // the typed tags, so neither picked values nor typed text are lost.
        refreshViews();
    }
}
