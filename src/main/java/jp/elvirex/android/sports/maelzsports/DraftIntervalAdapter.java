/*
 * Backs an expandable list in which each group row shows a workout name and each child row shows
 * one interval of that workout. A child whose inner workout id is zero or more is drawn as a
 * nested workout instead. That workout and its intervals are read from the database each time the
 * row is bound, and drawWorkoutChart turns them into a bpm-over-time line chart with one point per
 * second. DraftTimeAxisFormatter labels that chart's time axis. Group and child data come from the
 * two lists passed to the constructor, which are indexed in parallel.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Expandable list adapter showing workouts as groups and their
 * intervals or inner workouts as children.
 */
public class DraftIntervalAdapter extends BaseExpandableListAdapter {

	/**
	 * Parallel to children: entry i is the workout whose intervals are children.get(i).
	 */
	private List<Workout> groups;
	private List<List<Interval>> children;

	private Context context = null;

	public DraftIntervalAdapter (Context c, List<Workout> groups, List<List<Interval>> children) {
		context = c;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Opens a fresh helper and readable database on each call, reads the workout's intervals, and
	 * closes the database before returning.
	 */
	private List<Interval> loadIntervals(int workoutId) {

		SportsDbHelper dbHelper = new SportsDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		WorkoutDao workoutDao = new WorkoutDao(db);

		List<Interval> intervals = workoutDao.getIntervalsForWorkout(workoutId);
		db.close();

		return intervals;
	}

	/**
	 * Uses the same open, read, close sequence as loadIntervals, returning the single workout with
	 * this id.
	 */
	private Workout loadWorkout(int id) {

		SportsDbHelper dbHelper = new SportsDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		WorkoutDao workoutDao = new WorkoutDao(db);

		Workout workout = workoutDao.getWorkout(id);
		db.close();

		return workout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = null;
		Interval interval = this.children.get(groupPosition).get(childPosition);

		// A negative inner workout id marks a plain interval; zero or more is the id of the nested
		// workout to load and chart.
		if (interval.getInnerWorkoutId() < 0) {

			// Regular interval
			view = LayoutInflater.from(context).inflate(R.layout.activity_draft_interval_list_cell_interval, null);

			TextView time = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_time);
			TextView bpmLabel = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_bpm_label);
			TextView bpmValue = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_bpm);
			TextView rampCell = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_ramp);
			TextView repeatCell = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_repeat);
			ImageView markerCell = (ImageView) view.findViewById(R.id.draft_interval_list_cell_interval_marker);
			TextView msgStartCell = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_message_start);
			TextView msgEndCell = (TextView) view.findViewById(R.id.draft_interval_list_cell_interval_message_end);

			time.setText( TimeUtils.formatSeconds(interval.getTime()) );

			int bpm = interval.getBpm();
			// Handles three cases by the sign of bpm. Zero shows as rest, and positive shows bpm
			// plus its decimal part with one fractional digit.
			if (bpm == 0) {
				bpmLabel.setText(R.string.label_bpm);
				bpmValue.setText(R.string.label_rest);
			} else {
				String strBpmValue;
				if (bpm > 0) {
					bpmLabel.setText(R.string.label_bpm);
					DecimalFormat df = new DecimalFormat("##0.0");
					strBpmValue = df.format(bpm + interval.getBpmDecimal());
				} else {
					// Negative values hold a count instead of a bpm
					bpmLabel.setText(R.string.label_count);
					// The sign is flipped for display, e.g. a stored -8 shows 8 under the count
					// label.
					strBpmValue = "" + bpm * -1;
				}
				bpmValue.setText(strBpmValue);
			}

			// A ramp of zero or less shows as immediate.
			if (interval.getRamp() > 0) {
				rampCell.setText( interval.getRamp() + context.getString(R.string.label_sec) );
			} else {
				rampCell.setText( R.string.label_immediate );
			}

			// Only counts above 1 are shown; 1 or less shows the none label.
			if (interval.getRepeatTimes() > 1) {
				repeatCell.setText( "" + interval.getRepeatTimes() );
			} else {
				repeatCell.setText( R.string.label_none );
			}

			markerCell.setImageResource(interval.isMarkerStart() ? R.drawable.marker : R.drawable.marker_off);

			msgStartCell.setText( interval.getMessageStart() + "" );
			msgEndCell.setText( interval.getMessageEnd() + "" );

		} else {

			// Inner workout
			view = LayoutInflater.from(context).inflate(R.layout.activity_draft_interval_list_cell_inner_workout, null);

			// Each of these lookups opens and closes its own database connection every time this
			// row is bound.
			Workout innerWorkout = loadWorkout(interval.getInnerWorkoutId());
			List<Interval> intervalList = loadIntervals(interval.getInnerWorkoutId());

			TextView nameTV = (TextView) view.findViewById(R.id.draft_interval_list_cell_inner_workout_name);
			TextView repeatTV = (TextView) view.findViewById(R.id.draft_interval_list_cell_inner_workout_repeat_time);
			LineChart chart = (LineChart) view.findViewById(R.id.draft_interval_list_cell_inner_workout_chart);

			nameTV.setText( innerWorkout.getName() );

			if (interval.getRepeatTimes() > 1) {
				repeatTV.setText("" + interval.getRepeatTimes());
			} else {
				repeatTV.setText(R.string.label_none);
			}

			drawWorkoutChart(chart, innerWorkout, intervalList);

		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The count is taken from children, so groups must hold at least as many entries for
		// getGroupView to find a workout at each position.
		return this.children.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		Workout workout = this.groups.get(groupPosition);

		View groupView = LayoutInflater.from(context).inflate(R.layout.activity_draft_interval_list_cell_workout, null);

		TextView workoutNameView = (TextView) groupView.findViewById(R.id.draft_interval_list_cell_workout_name);
		workoutNameView.setText(workout.getName());

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a display-only line chart of bpm against seconds. Intervals are unrolled by their
	 * repeat counts and one entry is added per second. The x axis runs from 0 to the total
	 * seconds, and the y axis from 0 to a bpm ceiling. Charts drawn here always use the
	 * inner-workout line and fill colors.
	 */
	public void drawWorkoutChart(LineChart chart, Workout workout, List<Interval> intervalsOrig) {

		List<Interval> intervalsInput;
		// With no intervals, a single one-second default interval is charted so the chart still
		// has a point. Its total of 1 second then prints as --:--.
		if (intervalsOrig.size() > 0) {
			intervalsInput = intervalsOrig;
		} else {
			intervalsInput = new ArrayList<>();
			Interval defaultInterval = new Interval();
			defaultInterval.setWorkoutId( workout.getId() );
			defaultInterval.setTime(1);
			intervalsInput.add(defaultInterval);
		}

		List<Interval> intervals = new ArrayList<>();
		// Each interval is copied getRepeatTimes times in order, e.g. A×2 then B×1 gives A, A, B.
		// A repeat count of zero or less drops the interval entirely.
		for (int i = 0; i < intervalsInput.size(); i++) {
			Interval interval = intervalsInput.get(i);
			for (int j = 0; j < interval.getRepeatTimes(); j++) {
				intervals.add( interval.clone() );
			}
		}

		// Totals the seconds and finds the highest bpm over the unrolled list. Counts stored as
		// negative bpm never raise maxBpm, since it starts at 0.
		int maxTime = 0;
		int maxBpm = 0;
		for (Interval interval : intervals) {
			maxTime += interval.getTime();
			if (maxBpm < interval.getBpm()) {
				maxBpm = interval.getBpm();
			}
		}
		String workoutDescText = (maxTime <= 1) ?
				context.getString(R.string.label_total_time) + " --:--" :
				context.getString(R.string.label_total_time) + " " + TimeUtils.formatSeconds(maxTime);

		// 20% above max bpm, rounded up to a multiple of 10
		double maxBpmY = Math.ceil( (maxBpm * 1.2) / 10 ) * 10;

		// Touch, drag and zoom are all switched off, so the chart only displays.
		chart.setDrawGridBackground(false);
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);

		Description desc = new Description();
		desc.setText(workoutDescText);
		desc.setTextSize(14);
		chart.setDescription(desc);

		ArrayList<Entry> values = new ArrayList<>();

		int xValue = 0;
		// Seeded with the first interval's own bpm, so the first interval never ramps: its bpm
		// either equals toYVal or is not positive.
		int prevYVal = (intervals.size() > 0) ? intervals.get(0).getBpm() : 0;
		// yVal carries over between intervals, so a ramp starts from wherever the previous
		// interval's line ended.
		float yVal = 0;
		for (int i = 0; i < intervals.size(); i++) {
			Interval interval = intervals.get(i);
			// Rests and counts plot at 0.
			int toYVal = interval.getBpm() > 0 ? interval.getBpm() : 0;

			// Ramps only between two different positive bpm values. Over the first getRamp
			// seconds, yVal moves by (to - prev) / ramp each second, then holds at the target. For
			// example, 100 to 140 with ramp 4 gives 110, 120, 130, 140, then 140 for the remaining
			// seconds. If the interval is shorter than its ramp, the line ends before reaching the
			// target.
			if (interval.getRamp() > 0 && (interval.getBpm() > 0) && (prevYVal > 0) && (prevYVal != toYVal)) {
				for (int j = 0; j < interval.getTime(); j++) {
					if (j < interval.getRamp()) {
						yVal = yVal + (((float) toYVal - (float) prevYVal) / (float) interval.getRamp());
					} else {
						yVal = toYVal;
					}
					values.add(new Entry(xValue, yVal));
					xValue++;
				}
			} else {
				yVal = toYVal;
				for (int j = 0; j < interval.getTime(); j++) {
					values.add(new Entry(xValue, yVal));
					xValue++;
				}
			}
			// Stores the clamped value, so after a rest or count the next interval sees prev 0 and
			// jumps straight to its bpm.
			prevYVal = toYVal;
		}

		LineDataSet set;
		set = new LineDataSet(values, "BPM");
		set.setLineWidth(1);
		// Colors given as resource ids are resolved through context.
		set.setColors(new int[] {R.color.line_chart_inner_workout}, context);
		set.setFillColor(ChartColors.innerWorkoutFillColor);
		// Alpha is on a 0 to 255 scale.
		set.setFillAlpha(80);

		set.setDrawCircles(false);
		set.setDrawValues(false);
		set.setDrawFilled(true);
		LineData data = new LineData(set);
		chart.setData(data);
		chart.invalidate();

		chart.getLegend().setEnabled(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setAvoidFirstLastClipping(false);
		// Keeps labels at least 30 seconds apart; DraftTimeAxisFormatter writes them as clock
		// times.
		xAxis.setGranularity(30);
		xAxis.setAxisMinimum(0);
		xAxis.setAxisMaximum(maxTime);
		xAxis.setValueFormatter(new DraftTimeAxisFormatter());

		YAxis yAxisLeft = chart.getAxisLeft();
		yAxisLeft.setInverted(false);
		yAxisLeft.setAxisMinimum(0);
		// The ceiling is 20% above the highest bpm, rounded up to 10, e.g. 150 gives 180 and 155
		// gives ceil(18.6)*10 = 190. A workout of only rests or counts gives 0.
		yAxisLeft.setAxisMaximum((float) maxBpmY);

		chart.getAxisRight().setEnabled(false);
	}

	/**
	 * Turns an x value in seconds into h:mm:ss, m:ss or plain seconds, dropping any fraction of a
	 * second.
	 */
	public class DraftTimeAxisFormatter implements IAxisValueFormatter {

		private DecimalFormat wholeFormat = new DecimalFormat("##0");
		private DecimalFormat paddedFormat = new DecimalFormat("00");

		@Override
		public String getFormattedValue(float value, AxisBase axis) {

			int intVal = (int) value;
			int sec = intVal % 60;
			int min = (intVal - sec) / 60;
			int hour = 0;

			// Hours are split out only past 59 minutes. For example, 3725 gives sec 5 and min 62,
			// then min 2 and hour (3725 - 120 - 5) / 3600 = 1, printed as 1:02:05. By contrast, 90
			// prints 1:30 and 45 prints 45.
			if (min >= 60) {
				min = min % 60;
				hour = (intVal - (min*60) - sec) / 3600;
			}

			String formatted;
			if (hour > 0) {
				formatted = wholeFormat.format(hour) + ":" + paddedFormat.format(min) + ":" + paddedFormat.format(sec);
			} else if (min > 0) {
				formatted = wholeFormat.format(min) + ":" + paddedFormat.format(sec);
			} else {
				formatted = wholeFormat.format(sec);
			}

			return formatted;
		}
	}
}
