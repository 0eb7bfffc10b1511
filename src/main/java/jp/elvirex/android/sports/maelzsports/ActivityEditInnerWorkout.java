/*
 * Loads one step by the key id in its intent, then the workout that step nests and that workout's
 * own steps, and plots their bpm second by second on a line chart with a total time caption. The
 * repeat button opens the repeat picker with request 4005; its result changes the step's repeat
 * count in memory only, and onResume puts the new count on the label. The chart is drawn once in
 * onCreate from the nested workout, so changing the repeat count does not redraw it. The step is
 * written back with updateInterval when the up button is pressed, then the screen closes.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

/**
 * Shows the chart of the workout that one step nests and edits only that step's repeat count.
 */
public class ActivityEditInnerWorkout extends AppCompatActivity {
    private LineChart chart;
    private TextView nameView;
    private TextView repeatView;
    private ImageButton repeatEditButton;
    private Interval step;

    /**
     * Turns x values, which are elapsed seconds, into axis labels.
     */
    public class TimeAxisFormatter implements IAxisValueFormatter {
        /**
         * numberFormat prints the leading part with no padding; twoDigitFormat pads the later
         * parts to two digits, so 5 becomes "05".
         */
        private DecimalFormat numberFormat = new DecimalFormat("##0");
        private DecimalFormat twoDigitFormat = new DecimalFormat("00");

        public TimeAxisFormatter() {
        }

        // Formats elapsed seconds as h:mm:ss, m:ss or s.
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast drops any fraction, so 59.9 seconds is labelled as 59.
            int totalSeconds = (int) value;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds - seconds) / 60;
            int hours;
            if (minutes >= 60) {
                minutes %= 60;
                // Example: 3725 gives seconds 5, minutes 3720/60 = 62, which becomes 2, and hours
                // (3725 - 120 - 5)/3600 = 1, so the label is "1:02:05"; 125 gives "2:05" and 45
                // gives "45".
                hours = (totalSeconds - minutes * 60 - seconds) / 3600;
            } else {
                hours = 0;
            }
            return hours > 0 ? numberFormat.format(hours) + ":" + twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds)
                    : minutes > 0 ? numberFormat.format(minutes) + ":" + twoDigitFormat.format(seconds) : numberFormat.format(seconds);
        }
    }

    private List<Interval> loadSteps(int parentId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        List<Interval> steps = dao.getIntervalsForWorkout(parentId);
        db.close();
        return steps;
    }

    private Interval loadStep(int keyId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        Interval interval = dao.getInterval(keyId);
        db.close();
        return interval;
    }

    private Workout loadWorkout(int parentId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        Workout workout = dao.getWorkout(parentId);
        db.close();
        return workout;
    }

    private void updateRepeatLabel() {
        // A repeat count of 1 or less means the step runs once and shows the "none" label.
        if (this.step.getRepeatTimes() > 1) {
            this.repeatView.setText("" + this.step.getRepeatTimes());
        } else {
            this.repeatView.setText(getString(R.string.label_none));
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

    public void renderIntervalChart(Workout workout, List<Interval> steps) {
        String totalString;
        double maxY;
        // A nested workout with no steps gets a single one-second placeholder step, so the chart
        // still has one entry to draw.
        if (steps.size() <= 0) {
            List<Interval> dummyStepList = new ArrayList<>();
            Interval dummyStep = new Interval();
            dummyStep.setWorkoutId(workout.getId());
            dummyStep.setTime(1);
            dummyStepList.add(dummyStep);
            steps = dummyStepList;
        }
        this.nameView.setText(workout.getName());
        List<Interval> expandedSteps = new ArrayList<>();
        // Each step is cloned once per repeat, so a count of 0 or less adds nothing. Example: A
        // (60 s, 3 repeats) and B (30 s, 1 repeat) expand to A, A, A, B, for 210 seconds.
        for (int j = 0; j < steps.size(); j++) {
            Interval step = steps.get(j);
            for (int k = 0; k < step.getRepeatTimes(); k++) {
                expandedSteps.add(step.clone());
            }
        }
        int totalSeconds = 0;
        int maxBpm = 0;
        for (Interval step : expandedSteps) {
            totalSeconds += step.getTime();
            if (maxBpm < step.getBpm()) {
                maxBpm = step.getBpm();
            }
        }
        // Totals of one second or less, including the placeholder, show "--:--" with no time.
        if (totalSeconds <= 1) {
            totalString = getString(R.string.label_total_time) + " --:--";
        } else {
            totalString = getString(R.string.label_total_time) + " " + TimeUtils.formatSeconds(totalSeconds);
        }
        // The y range is the highest bpm plus 20%, rounded up to a multiple of ten: 143 gives
        // 171.6, which becomes 180; a maximum of 0 gives 0.
        maxY = Math.ceil((maxBpm * 1.2d) / 10.0d) * 10.0d;
        this.chart.setDrawGridBackground(false);
        this.chart.setTouchEnabled(false);
        this.chart.setDragEnabled(false);
        this.chart.setScaleEnabled(false);
        this.chart.setPinchZoom(false);
        Description description = new Description();
        description.setText(totalString);
        description.setTextSize(14.0f);
        this.chart.setDescription(description);
        ArrayList<Entry> values = new ArrayList<>();
        float elapsed = 0.0f;
        float plotBpm = 0.0f;
        int lastBpm = 0;
        // Seeding lastBpm with the first step's bpm means the first step never ramps, because the
        // bpms are equal.
        if (expandedSteps.size() > 0) {
            lastBpm = expandedSteps.get(0).getBpm();
        }
        for (int i = 0; i < expandedSteps.size(); i++) {
            Interval step = expandedSteps.get(i);
            int bpm = step.getBpm();
            // Negative bpm values are plotted as 0.
            if (bpm <= 0) {
                bpm = 0;
            }
            // A ramp is drawn only when the step has ramp seconds, both bpms are positive and they
            // differ; every branch adds one entry per second of the step.
            if (step.getRamp() > 0 && step.getBpm() > 0 && lastBpm > 0 && lastBpm != bpm) {
                // Ramp linearly from the previous bpm over the ramp seconds.
                for (int k = 0; k < step.getTime(); k++) {
                    if (k < step.getRamp()) {
                        // plotBpm moves from its last plotted value by an equal share each second.
                        // Example: from 100 to 120 with a 4-second ramp it adds 5 per second,
                        // giving 105, 110, 115 and 120, then holds at 120.
                        plotBpm += (float) (bpm - lastBpm) / step.getRamp();
                    } else {
                        plotBpm = bpm;
                    }
                    values.add(new Entry(elapsed, plotBpm));
                    elapsed += 1.0f;
                }
            } else {
                plotBpm = bpm;
                for (int k = 0; k < step.getTime(); k++) {
                    values.add(new Entry(elapsed, plotBpm));
                    elapsed += 1.0f;
                }
            }
            // The clamped bpm is kept, so a step after a negative-bpm step sees 0 and does not
            // ramp.
            lastBpm = bpm;
        }
        LineDataSet set1 = new LineDataSet(values, "BPM");
        set1.setLineWidth(0.5f);
        // The colour is a resource id, resolved through this activity as context.
        set1.setColors(new int[]{R.color.line_chart_inner_workout}, this);
        set1.setFillColor(ChartColors.innerWorkoutFillColor);
        set1.setFillAlpha(80);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        LineData data = new LineData(set1);
        this.chart.setData(data);
        this.chart.invalidate();
        this.chart.getLegend().setEnabled(false);
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setAvoidFirstLastClipping(false);
        // Axis labels are kept at least 30 seconds apart.
        xAxis.setGranularity(30.0f);
        xAxis.setAxisMinimum(0.0f);
        // The x axis spans exactly the expanded total, from 0 to totalSeconds.
        xAxis.setAxisMaximum(totalSeconds);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        YAxis yAxis = this.chart.getAxisLeft();
        yAxis.setInverted(false);
        yAxis.setAxisMinimum(0.0f);
        yAxis.setAxisMaximum((float) maxY);
        this.chart.getAxisRight().setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the repeat picker is applied; a missing extra gives 1. The
        // value stays in memory until the up button saves it.
        if (requestCode == 4005 && resultCode == RESULT_OK) {
            this.step.setRepeatTimes(data.getIntExtra("ActivityPickerRepeatTime", 1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_inner_workout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_inner_workout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.nameView = (TextView) findViewById(R.id.edit_inner_workout_name);
        this.chart = (LineChart) findViewById(R.id.edit_inner_workout_chart);
        this.repeatView = (TextView) findViewById(R.id.edit_inner_workout_repeat_time);
        this.repeatEditButton = (ImageButton) findViewById(R.id.edit_inner_workout_repeat_time_edit);
        this.repeatEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityEditInnerWorkout.this, ActivityPickerRepeatTime.class);
                intent.putExtra("ActivityPickerRepeatTime", ActivityEditInnerWorkout.this.step.getRepeatTimes());
                ActivityEditInnerWorkout.this.startActivityForResult(intent, 4005);
            }
        });
        Intent intent = getIntent();
        // A missing extra gives key id 0.
        int stepKeyId = intent.getIntExtra("ActivityEditInnerWorkout interval keyId", 0);
        this.step = loadStep(stepKeyId);
        // The step's innerWorkoutId names the nested workout; its steps are charted as stored,
        // expanded only by their repeat counts.
        Workout workout = loadWorkout(this.step.getInnerWorkoutId());
        List<Interval> steps = loadSteps(this.step.getInnerWorkoutId());
        renderIntervalChart(workout, steps);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The step is written to the database only here, before the screen closes.
        saveStep(this.step);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so a count just picked already shows
        // when the screen returns.
        updateRepeatLabel();
    }
}
