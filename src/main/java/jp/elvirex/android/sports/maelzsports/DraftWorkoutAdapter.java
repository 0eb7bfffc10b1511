/*
 * Backs the main menu workout list. Each item is cast to WorkoutItem and supplies a workout: its
 * name fills the row label, and drawChart plots its intervals as bpm against seconds. Rows are
 * reused through the view the list passes in, and every bind rebuilds the chart data from scratch.
 * Regular and inner workouts differ only in line and fill color, and MenuTimeAxisFormatter labels
 * the time axis.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import jp.elvirex.android.sports.maelzsports.data.Workout;

/**
 * Adapter for the main menu workout list, drawing a chart for each workout.
 */
public class DraftWorkoutAdapter extends BaseAdapter {

	private Context context;
	private List<Object> items;
	/**
	 * Holds only WorkoutItem.class, so there is one view type and its index is 0.
	 */
	private List<Object> viewTypes;

	public DraftWorkoutAdapter(Context context, List<Object> items) {

		this.context = context;
		this.items = items;

		this.viewTypes = new ArrayList<>();
		this.viewTypes.add(WorkoutItem.class);
	}

	/**
	 * Unrolls repeats and adds one entry per second, the same way as
	 * DraftIntervalAdapter.drawWorkoutChart. A ramp moves from the previous positive bpm to a
	 * different positive target in equal steps over getRamp seconds. The y axis tops out 20% above
	 * the highest bpm, rounded up to 10.
	 */
	public void drawChart(LineChart chart, Workout workout, List<Interval> intervalsOrig) {

		List<Interval> intervalsInput;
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
		for (int i = 0; i < intervalsInput.size(); i++) {
			Interval interval = intervalsInput.get(i);
			for (int j = 0; j < interval.getRepeatTimes(); j++) {
				intervals.add( interval.clone() );
			}
		}

		int maxTime = 0;
		int maxBpm = 0;
		for (Interval interval : intervals) {
			maxTime += interval.getTime();
			if (maxBpm < interval.getBpm()) {
				maxBpm = interval.getBpm();
			}
		}
		// A total of 1 second or less, including the default interval charted for an empty
		// workout, prints as --:--.
		String workoutDescText = (maxTime <= 1) ?
				context.getString(R.string.label_total_time) + " --:--" :
				context.getString(R.string.label_total_time) + " " + TimeUtils.formatSeconds(maxTime);

		// 20% above max bpm, rounded up to a multiple of 10
		double maxBpmY = Math.ceil( (maxBpm * 1.2) / 10 ) * 10;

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
		int prevYVal = (intervals.size() > 0) ? intervals.get(0).getBpm() : 0;
		float yVal = 0;
		for (int i = 0; i < intervals.size(); i++) {
			Interval interval = intervals.get(i);
			int toYVal = interval.getBpm() > 0 ? interval.getBpm() : 0;

			// For example, 120 to 90 with ramp 3 plots 110, 100, 90, then 90 for the rest of the
			// interval.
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
			prevYVal = toYVal;
		}

		LineDataSet set;
		set = new LineDataSet(values, "BPM");
		set.setLineWidth(1);

		// Alpha is on a 0 to 255 scale, so regular workouts get a denser fill (180) than inner
		// ones (80).
		if (!workout.isInnerWorkout()) {
			set.setColors(new int[]{
					R.color.line_chart
			}, context);
			set.setFillColor(ChartColors.fillColor);
			set.setFillAlpha(180);
		} else {
			set.setColors(new int[]{
					R.color.line_chart_inner_workout
			}, context);
			set.setFillColor(ChartColors.innerWorkoutFillColor);
			set.setFillAlpha(80);
		}

		set.setDrawCircles(false);
		set.setDrawValues(false);
		set.setDrawFilled(true);
		LineData data = new LineData(set);
		chart.setData(data);
		chart.invalidate();

		chart.getLegend().setEnabled(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setGranularity(30);
		xAxis.setAxisMinimum(0);
		xAxis.setAxisMaximum(maxTime);
		xAxis.setValueFormatter(new MenuTimeAxisFormatter());

		YAxis yAxisLeft = chart.getAxisLeft();
		yAxisLeft.setInverted(false);
		yAxisLeft.setAxisMinimum(0);
		yAxisLeft.setAxisMaximum((float) maxBpmY);

		chart.getAxisRight().setEnabled(false);
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}

	@Override
	public int getItemViewType(int position) {
		Object o = items.get(position);
		// indexOf gives 0 for a WorkoutItem and -1 for any other class.
		return viewTypes.indexOf(o.getClass());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Inflates only when no reused row is supplied. A reused row has its label and chart
		// overwritten below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_main_menu_workout_list_cell, null);
		}

		// Every item must be a WorkoutItem, or this cast throws.
		WorkoutItem workoutItem = (WorkoutItem) items.get(position);

		TextView itemLabel = (TextView) view.findViewById(R.id.main_menu_workout_list_cell_name);
		LineChart chart = (LineChart) view.findViewById(R.id.main_menu_workout_list_cell_chart);

		itemLabel.setText(workoutItem.getWorkout().getName());
		drawChart(chart, workoutItem.getWorkout(), workoutItem.getIntervals());

		return view;
	}

	/**
	 * Converts seconds to clock text the same way as DraftTimeAxisFormatter, e.g. 3600 prints
	 * 1:00:00 and 600 prints 10:00.
	 */
	public class MenuTimeAxisFormatter implements IAxisValueFormatter {

		private DecimalFormat wholeFormat = new DecimalFormat("##0");
		private DecimalFormat paddedFormat = new DecimalFormat("00");

		@Override
		public String getFormattedValue(float value, AxisBase axis) {

			int intVal = (int) value;
			int sec = intVal % 60;
			int min = (intVal - sec) / 60;
			int hour = 0;

			// Below 60 minutes, hour stays 0 and the label is m:ss or plain seconds, e.g. 61
			// prints 1:01 and 59 prints 59.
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
