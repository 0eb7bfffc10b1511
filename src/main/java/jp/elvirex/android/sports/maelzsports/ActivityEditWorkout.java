/*
 * Lets the user edit one workout, picked by the id in the starting intent: its name, and the
 * ordered list of intervals it holds. Each interval is either a plain timed BPM step or a
 * reference to another workout used as an inner workout. onCreate loads the workout and its
 * intervals, draws the summary BPM chart with updateChart and builds the list with setupAdapter. A
 * drag, swipe-delete or add writes to the database at once and then redraws the chart from the
 * adapter's current items. Taps and floating buttons start other activities with request codes,
 * and onActivityResult reloads the intervals and rebuilds both chart and list.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
* 運動編集
* （合わせてインターバルの編集を行う）
* 運動を編集、インターバルの追加、並べ替え、削除を行う。
* インターバルの編集用アクティビティを呼び出す。
*/
public class ActivityEditWorkout extends AppCompatActivity
{
  // 表示した運動データ
  private Workout workout;

  /**
   * Called once a row has been dropped in a new place; it persists the adapter's current item
   * order as the sort order and redraws the chart so the timeline follows the list.
   */
  private class ItemMovedListener implements OnItemMovedListener
  {
    private final ArrayAdapter<Interval> adapter;

    ItemMovedListener(final ArrayAdapter<Interval> adapter)
    {
      this.adapter = adapter;
    }

    @Override
    public void onItemMoved(final int originalPosition, final int newPosition)
    {
      List<Interval> items = adapter.getItems();

      // インターバルの順序を保存
      saveIntervals(items);

      // updateChart shows the workout's name, so it takes the typed one first.
      workout.setName(nameEdit.getText().toString());
      // インターバルのグラフを更新
      updateChart(workout, items);
    }
  }

  /**
   * Receives the positions the swipe-undo adapter asks to remove, and deletes each one from the
   * database and from the adapter.
   */
  private class SwipeDismissCallback implements OnDismissCallback
  {
    private final ArrayAdapter<Interval> adapter;

    SwipeDismissCallback(final ArrayAdapter<Interval> adapter)
    {
      this.adapter = adapter;
    }

    @Override
    public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions)
    {
      // An inner workout must keep at least one interval, so with one item or fewer left the
      // removal is refused with a toast and the row stays. The check looks only at the current
      // count, not at how many positions are being removed.
      if (workout.isInnerWorkout() && adapter.getItems().size() <= 1)
      {
        // インナーワークアウトの場合、一つだけ要素が残す
        Toast.makeText(ActivityEditWorkout.this, getString(R.string.toast_message_inner_workout_cannot_empty), Toast.LENGTH_LONG).show();
      }
      else
      {
        // Positions arrive sorted from highest to lowest, so removing one does not shift the
        // positions still to come; for {5, 2}, removing 5 first leaves index 2 on the same item.
        for (int position : reverseSortedPositions)
        {
          // インターバルを削除
          Interval interval = adapter.getItem(position);
          // The referenced workout id is read before the row is deleted. Zero or more means the
          // row points at an inner workout; a negative value means a plain interval.
          int innerWorkoutId = interval.getInnerWorkoutId();
          // The database row goes first, then the flag sync for the referenced workout, then the
          // adapter item.
          deleteInterval(interval);

          // 削除したインターバルがインナーワークアウトだった場合、インナーワークアウトを再利用可にする
          if (0 <= innerWorkoutId)
          {
            // With this reference gone, syncWorkoutFlag re-checks whether any interval still uses
            // that workout and clears its inner-workout flag when none does.
            syncWorkoutFlag(innerWorkoutId);
          }

          // アイテムを削除
          adapter.remove(position);

          // インターバルのグラフを更新
          List<Interval> items = adapter.getItems();
          // The chart is redrawn once per removed position, each time from the items still in the
          // adapter.
          workout.setName(nameEdit.getText().toString());
          updateChart( workout, items);
        }
      }
    }
  }

  /**
   * Adapter for the interval rows. It supplies the undo cell shown after a swipe and two row
   * kinds: a plain interval cell, or an inner-workout cell with its own small chart. It fills
   * itself from the given list in the constructor and reads the database itself when it binds
   * inner-workout rows.
   */
  private static class WorkoutAdapter extends ArrayAdapter<Interval> implements UndoAdapter {
    private final List<Interval> intervals;

    WorkoutAdapter( final Context _context, final List<Interval> _intervals) {
      context = _context;
      intervals = _intervals;
      // Each interval is added one by one so the adapter's own item list holds them; the intervals
      // field keeps the caller's list.
      for (Interval item : intervals)
      {
        add(item);
      }
    }

    /**
     * Opens a database just for this lookup and closes it before returning; getView calls it on
     * every bind of an inner-workout row.
     */
    private Workout loadWorkout( int workoutId)
    {
      SQLiteDatabase database = new SportsDbHelper(context).getReadableDatabase();

      Workout workout = new WorkoutDao(database).getWorkout(workoutId);

      database.close();

      return workout;
    }

    /**
     * Returns the stored intervals of the given workout, with its own open and close like
     * loadWorkout.
     */
    private List<Interval> loadIntervals( int workoutId)
    {
      SQLiteDatabase database = new SportsDbHelper(context).getReadableDatabase();

      List<Interval> items = new WorkoutDao(database).getIntervalsForWorkout( workoutId);

      database.close();

      return items;
    }

    private final Context context;

    @Override
    public long getItemId(final int position)
    {
      // The id comes from the interval's hashCode rather than the position, so a row's id travels
      // with its item while it is dragged, in line with hasStableIds returning true.
      return getItem(position).hashCode();
    }

    @Override
    public View getUndoView(final int position, final View convertView, final ViewGroup parent) {
      // Reuses a recycled undo view when one is passed in; otherwise inflates the undo layout
      // without attaching it, leaving that to the parent list.
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(context).inflate( R.layout.content_activity_edit_workout_list_undo_cell, parent, false);
      }
      return view;
    }

    @Override
    public View getUndoClickView(final View undoView) {
      // The undo button inside the undo cell is the view whose click brings the swiped row back.
      return undoView.findViewById(R.id.edit_workout_list_undo_cell_undo_button);
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public int getItemViewType(final int position) {
      // Type 0 is a plain interval (negative inner workout id) and type 1 an inner-workout
      // reference. getViewTypeCount returns 2 to match, so a recycled cell is handed back only for
      // the same kind.
      Interval interval = getItem(position);
      if( interval.getInnerWorkoutId() < 0) {
        return 0;
      }
      else {
        return 1;
      }
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent) {
      // Both row kinds share one outer cell layout; the kind-specific content is inflated fresh
      // into its frame on every call.
      View cellView = convertView;
      Interval item = getItem(position);
      if (cellView == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        cellView = inflater.inflate(R.layout.content_activity_edit_workout_list_cell, parent, false);
      }

      // セルに以前追加したキャプチャがあった場合削除
      FrameLayout frame = (FrameLayout)cellView.findViewById( R.id.edit_workout_list_cell_content_view);
      // A recycled cell still holds the content added on its last bind. Removing it first keeps
      // the frame to one child; otherwise layouts would stack and the findViewById calls below
      // could land on the old views.
      View captureView = frame.getChildAt(0);
      if( captureView != null) {
        ViewGroup captureGroup = (ViewGroup) captureView.getParent();
        captureGroup.removeView( captureView);
      }

      // セルにレイアウトを切り替える
      if( 0 <= item.getInnerWorkoutId()) {
        // Inner-workout row: the referenced workout and its intervals are read from the database
        // on each bind, to fill the name, the repeat count and a small chart.
        LayoutInflater inflater = LayoutInflater.from(context);
        View innerWorkoutView = inflater.inflate(R.layout.content_activity_edit_workout_list_cell_inner_workout, parent, false);
        frame.addView( innerWorkoutView);

        Workout workout = loadWorkout( item.getInnerWorkoutId());
        List<Interval> intervals = loadIntervals( item.getInnerWorkoutId());

        // インナーワークアウトの設定をセルに表示する
        TextView nameTextView = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_inner_workout_name);
        TextView repeatTextView = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_inner_workout_repeat_time);
        LineChart chart = (LineChart) cellView.findViewById(R.id.edit_workout_list_cell_inner_workout_chart);

        nameTextView.setText( workout.getName());

        // The repeat count is shown only when above 1: 3 shows "3", while 1 or 0 shows the none
        // label.
        if( 1 < item.getRepeatTimes()) {
          repeatTextView.setText( "" + item.getRepeatTimes());
        }
        else {
          repeatTextView.setText( R.string.label_none);
        }

        // インターバルのグラフを表示
        bindChart( chart, workout, intervals);
      }
      else {
        LayoutInflater inflater = LayoutInflater.from(context);
        View intervalView = inflater.inflate(R.layout.content_activity_edit_workout_list_cell_interval, parent, false);
        frame.addView( intervalView);

        // インターバルの設定をセルに表示する
        TextView timeTextView       = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_time);
        TextView bpmLabelTextView   = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_bpm_label);
        TextView bpmTextView        = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_bpm);
        TextView rampTextView       = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_ramp);
        TextView repeatTextView     = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_repeat);
        ImageView markerImageView   = (ImageView) cellView.findViewById(R.id.edit_workout_list_cell_marker);
        TextView messageStartTextView    = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_message_start);
        TextView messageEndTextView    = (TextView) cellView.findViewById(R.id.edit_workout_list_cell_message_end);

        timeTextView.setText( TimeUtils.formatSeconds( item.getTime()));

        // The sign of bpm picks the display. 0 is a rest. A positive value is a tempo: its decimal
        // part is added and it is shown with one decimal, so 120 with a decimal part of 0.5 shows
        // 120.5. A negative value is a count shown as its absolute value, so -8 shows 8 under the
        // count label.
        int bpm = item.getBpm();
        if( bpm == 0) {
          // BPMが0処理
          bpmLabelTextView.setText(R.string.label_bpm);
          bpmTextView.setText( R.string.label_rest);
        }
        else {
          String bpmText;
          if( 0 < bpm) {
            bpmLabelTextView.setText( R.string.label_bpm);
            DecimalFormat numFormat = new DecimalFormat("##0.0");
            bpmText = numFormat.format( bpm + item.getBpmDecimal());
          }
          else {
            bpmLabelTextView.setText( R.string.label_count);
            bpmText =  "" + ( bpm * -1);
          }
          bpmTextView.setText( bpmText);
        }

        // A ramp above 0 is shown as its seconds with the seconds label appended; 0 or less shows
        // the immediate label.
        if( 0 < item.getRamp()) {
          rampTextView.setText( item.getRamp() + context.getString( R.string.label_sec));
        }
        else {
          rampTextView.setText( R.string.label_immediate);
        }

        if( 1 < item.getRepeatTimes()) {
          repeatTextView.setText(  "" + item.getRepeatTimes());
        }
        else {
          repeatTextView.setText( R.string.label_none);
        }

        // The marker icon shows isMarkerStart with one of two drawables.
        markerImageView.setImageResource( item.isMarkerStart() ? R.drawable.marker : R.drawable.marker_off);

        // 開始・終了メッセージ
        messageStartTextView.setText( "" + item.getMessageStart());
        messageEndTextView.setText( "" + item.getMessageEnd());
      }

      return cellView;
    }


    /**
     * Turns an x-axis value in seconds into a label without a leading zero on the first part:
     * seconds alone under a minute, m:ss under an hour, h:mm:ss from an hour on. For example 3725
     * gives 1:02:05, 125 gives 2:05 and 45 gives 45. The int cast drops any fraction.
     */
    public class CellTimeFormatter implements IAxisValueFormatter
    {
      private DecimalFormat hoursFormat = new DecimalFormat("##0");
      private DecimalFormat twoDigitFormat = new DecimalFormat("00");

      @Override
      public String getFormattedValue(float value, AxisBase axis)
      {
        int totalSeconds = (int)value;

        // 残りのSecund
        int restSeconds = totalSeconds % 60;

        // 分算出
        int totalMins = ( totalSeconds - restSeconds) / 60;

        // Hour算出
        int hours = 0;
        int mins = 0;
        if (totalMins >= 60)
        {
          // Min算出
          mins = totalMins % 60;

          // Hour算出
          hours = ( ( totalSeconds - ( mins * 60) - restSeconds) / 3600);
        }
        else
        {
          mins = totalMins;
        }

        String result = "";

        // The largest non-zero unit picks the format, so exactly 3600 gives 1:00:00 and exactly 60
        // gives 1:00.
        if( hours > 0) {
          result = hoursFormat.format( hours) + ":" + twoDigitFormat.format( mins) + ":" + twoDigitFormat.format( restSeconds);
        }
        else if( mins > 0){
          result = hoursFormat.format( mins) + ":" + twoDigitFormat.format( restSeconds);
        }
        else {
          result = hoursFormat.format( restSeconds);
        }

        return result;
      }
    }

    /**
     * Draws an inner workout's intervals into a row's small chart with the same steps as
     * updateChart. It uses the intervals as given, without the DAO expansion, and differs in other
     * ways: the plain time label, line width 1, always the inner-workout colors with fill alpha
     * 80, and CellTimeFormatter for the x axis.
     */
    public void bindChart(LineChart chart, Workout workout, List<Interval> intervals)
    {
      List<Interval> displayInterval;
      int bpmMax;

      // 表示するインターバルを決定
      if( intervals.size() > 0)
      {
        displayInterval = intervals;
      }
      else
      {
        // インターバルが存在しない場合、１秒の休みのダミーインターバルを挿入
        displayInterval = new ArrayList<>();

        // An empty list is drawn as a single 1-second rest, so the chart has data; the summary
        // then shows --:-- because the total is 1.
        Interval restInterval = new Interval();
        restInterval.setWorkoutId( workout.getId());
        restInterval.setTime( 1);
        displayInterval.add( restInterval);
      }

      List<Interval> dataList = new ArrayList<Interval>();
      // Repeats are unrolled by cloning each interval getRepeatTimes() times. An interval repeated
      // 3 times takes three times its length on the x axis, and a repeat count of 0 drops it from
      // the chart.
      for( int i = 0; i < displayInterval.size(); i ++)
      {
        Interval interval = displayInterval.get( i);
        for( int j = 0; j < interval.getRepeatTimes(); j ++) {
          dataList.add( interval.clone());
        }
      }

      // 合計のワークアウトの時間と、最大のBPMを測定
      int totalTime = 0;
      // bpmMax starts at 0, so negative count values never raise it. It sets the y-axis top:
      // raised by 20% and rounded up to a multiple of 10. So 137 becomes 164.4 and then 170, 150
      // becomes 180, and with no positive bpm the top is 0.
      bpmMax = 0;
      for( Interval i: dataList) {
        totalTime += i.getTime();
        if( bpmMax < i.getBpm()) {
          bpmMax = i.getBpm();
        }
      }

      // サマリーのテキストを生成
      String summaryText = "";
      // A total of 1 second or less counts as no data, which covers the dummy rest interval.
      if( totalTime <= 1) {
        summaryText = context.getString( R.string.label_time) + " --:-- ";
      }
      else {
        summaryText = context.getString( R.string.label_time) + " " + TimeUtils.formatSeconds( totalTime);
      }

      // Y軸最大値を10の位で切り上げる。最大値にその20％を加えた値を切り上げ
      double yAxisMax = Math.ceil(bpmMax * 1.2 / 10.0) * 10.0;

      // グリッドを表示しない
      chart.setDrawGridBackground(false);

      // タップ色々を無効化
      chart.setTouchEnabled(false);
      chart.setDragEnabled(false);
      chart.setScaleEnabled(false);
      chart.setPinchZoom(false);

      // サマリーを表示
      Description description = new Description();
      description.setText( summaryText);
      description.setTextSize( 14f);
      chart.setDescription( description);

      ArrayList<Entry> values = new ArrayList<>();

      // すべてのインターバルを処理し値を作成
      float x = 0f;
      float y = 0f;
      int lastBpm = 0;
      // lastBpm starts at the first interval's own bpm, so the first interval never meets the ramp
      // condition and is drawn flat.
      if( dataList.size() > 0)
      {
        lastBpm = dataList.get(0).getBpm();
      }
      for(int i = 0; i < dataList.size(); i ++)
      {
        // 各インターバル処理
        Interval interval = dataList.get(i);

        // BPMを取得 0以下の値はすべて0にする
        int bpm = interval.getBpm();
        // Counts (negative values) and rests both plot at 0.
        if( bpm <= 0)
        {
          bpm = 0;
        }

        // インターバルの時間の長さの値を追加
        if( interval.getRamp() > 0 && interval.getBpm() > 0 && lastBpm > 0 && lastBpm != bpm)
        {
          // ランプを考慮してた値を作成
          for( int j = 0; j < interval.getTime(); j ++)
          {
            // A ramp is drawn only when the interval has a ramp and a positive bpm and follows a
            // different positive bpm. For the first ramp seconds, y rises by (bpm - lastBpm) /
            // ramp per second, starting from the y the previous interval left; after that it holds
            // at bpm. From 120 to 150 with ramp 3 and time 5 the points are 130, 140, 150, 150,
            // 150.
            if( j < interval.getRamp())
            {
              // ramp処理
              float rampBpm = (float)(bpm - lastBpm) / (float)interval.getRamp();
              y += rampBpm;
            }
            else
            {
              // ramp終了
              y = bpm;
            }

            // 値を追加
            values.add( new Entry( x, y));
            // Each point spans one second, so x counts seconds from the start and ends at
            // totalTime.
            x++;
          }
        }
        else
        {
          // A flat interval plots one point per second at the clamped bpm; a time of 0 adds no
          // points.
          y = bpm;

          // すべて時間で同じBPMの場合
          for( int j = 0; j < interval.getTime(); j ++)
          {
            // 値を追加
            values.add( new Entry(x, y));
            x++;
          }
        }

        // 最後にキープしていたにBPMを値を更新
        lastBpm = bpm;
      }

      // 値からラインを作成
      LineDataSet set1 = new LineDataSet(values, "BPM");
      set1.setLineWidth(1f);
      // Given a context, setColors treats the ints as color resource ids and resolves them.
      set1.setColors( new int[] { R.color.line_chart_inner_workout }, context);
      set1.setFillColor( ChartColors.innerWorkoutFillColor);
      set1.setFillAlpha( 80);
      set1.setDrawCircles(false);
      set1.setDrawValues(false);
      set1.setDrawFilled( true);

      // オプション設定後ラインをセット
      LineData data = new LineData(set1);
      chart.setData(data);
      chart.invalidate();

      // チャートの設定を行う（レジェント、サマリーアイテム）
      Legend legend = chart.getLegend();
      legend.setEnabled( false);

      // X軸のオプション設定
      XAxis xAxis = chart.getXAxis();
      xAxis.setAvoidFirstLastClipping( false);
      // A granularity of 30 keeps x-axis labels at least 30 seconds apart; the axis runs from 0 to
      // totalTime seconds.
      xAxis.setGranularity( 30f);
      xAxis.setAxisMinimum( 0f);

      xAxis.setAxisMaximum( totalTime);

      // X軸の時間フォーマットを設定
      xAxis.setValueFormatter( new CellTimeFormatter());

      // Y軸左側オプション設定
      YAxis yLeftAxis = chart.getAxisLeft();
      yLeftAxis.setInverted( false);
      yLeftAxis.setAxisMinimum( 0f);

      // Y軸の最大値を設定
      yLeftAxis.setAxisMaximum( (float) yAxisMax);

      // Y軸右側設定（表示しない）
      YAxis yRightAxis = chart.getAxisRight();
      yRightAxis.setEnabled( false);
    }

  }

  /**
   * Starts a drag on long press. The list position counts header rows, so the header count is
   * subtracted to get the item's index. Returning true consumes the long press.
   */
  private static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    ItemLongClickListener( DynamicListView listView) {
      this.listView = listView;
    }
    
    private final DynamicListView listView;

    @Override
    public boolean onItemLongClick( final AdapterView<?> parent, final View view, final int position, final long id) {

      if (listView != null) {
        listView.startDragging(position - listView.getHeaderViewsCount());
      }
      return true;
    }
  }

  /**
   * A tap opens the editor for the tapped row, using the list position directly as the adapter
   * index.
   */
  private class ItemClickListener implements AdapterView.OnItemClickListener {

    ItemClickListener( DynamicListView listView) {
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id) {
      openIntervalEditor( position);
    }
  }

  // --------------------------------------------------------------------------------
  // インターバルDBアクセス処理
  private Interval createInterval()
  {
    // Inserts a new interval tied to this workout's id and returns whatever insertInterval gives
    // back; the add button goes on only when that is not null.
    Interval interval = null;

    Interval newInterval = new Interval();
    newInterval.setWorkoutId( workout.getId());

    // DB操作
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    // インターバルを作成
    interval = new WorkoutDao(database).insertInterval( newInterval);

    database.close();

    return interval;
  }

  /**
   * Each database helper below opens its own database and closes it after one DAO call, so no
   * connection is kept between calls.
   */
  private void deleteInterval(Interval interval)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    new WorkoutDao(database).deleteInterval( interval);

    database.close();
  }

  private List<Interval> loadIntervals( int workoutId)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    List<Interval> items = new WorkoutDao(database).getIntervalsForWorkout( workoutId);

    database.close();

    return items;
  }

  /**
   * Passes excludeInnerWorkout through, with true as the second argument; the copy button only
   * checks whether the result is empty.
   */
  private List<Workout> loadWorkouts( boolean excludeInnerWorkout)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    List<Workout> items = new WorkoutDao(database).getWorkouts( excludeInnerWorkout, true);

    database.close();

    return items;
  }

  private Workout loadWorkout( int workoutId)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    Workout item = new WorkoutDao(database).getWorkout( workoutId);

    database.close();

    return item;
  }

  /**
   * True when the DAO lists at least one workout that is available as an inner workout for the
   * given workout; the inner-workout button uses it to choose between opening the list and showing
   * a toast.
   */
  private boolean hasInnerWorkouts( int workoutId)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    List<Workout> workouts = new WorkoutDao(database).getAvailableInnerWorkouts( workoutId, true);

    boolean result = false;
    if( workouts.size() > 0)
    {
      result = true;
    }

    database.close();

    return result;
  }

  /**
   * Stores the given list's order as the interval sort order; called after a move and after an
   * add.
   */
  private void saveIntervals(List<Interval> items)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    new WorkoutDao(database).updateIntervalSortOrder( items);

    database.close();
  }

  /**
   * Returns the DAO's expanded form of the list; updateChart charts this result instead of the
   * adapter's items.
   */
  private List<Interval> prepareIntervals(List<Interval> items)
  {
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    List<Interval> displayItems = new WorkoutDao(database).expandIntervals( items);

    database.close();

    return displayItems;
  }

  /**
   * Makes the workout's inner flag match whether any interval still uses it, and writes only when
   * the two differ. A flagged workout that is no longer used is cleared; an unflagged one that is
   * now used is set.
   */
  private void syncWorkoutFlag(int workoutId)
  {
    // ワークアウトインナーフラグの同期
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();

    WorkoutDao dao = new WorkoutDao(database);

    boolean isUsed = dao.isInnerWorkoutUsed(workoutId);

    Workout workout = dao.getWorkout( workoutId);
    if( workout.isInnerWorkout() && ! isUsed)
    {
      workout.setInnerWorkout( false);
      dao.updateWorkout( workout);
    }
    else if( ! workout.isInnerWorkout() && isUsed)
    {
      workout.setInnerWorkout( true);
      dao.updateWorkout( workout);
    }

    database.close();
  }

  /**
   * Returns the count that updateWorkout reports.
   */
  private int saveWorkout( Workout workout)
  {
    // 保存
    SQLiteDatabase database = new SportsDbHelper(this).getReadableDatabase();
    int count = new WorkoutDao(database).updateWorkout(workout);
    database.close();

    return count;
  }

  // --------------------------------------------------------------------------------
  // UI操作

  private DynamicListView listView;
  /**
   * Name field. Its text is copied into workout before saves and before the redraws that follow an
   * edit; updateChart writes the workout's name back into it.
   */
  private EditText nameEdit;
  /**
   * Summary chart of the whole workout, redrawn by updateChart.
   */
  private LineChart chart;

  /**
   * Base item list behind the rows; the listeners and openIntervalEditor read positions from it.
   * setupAdapter replaces it on each reload.
   */
  private ArrayAdapter<Interval> adapter;
  /**
   * Wraps the base adapter for swipe-to-delete with undo; the fade-in adapter below wraps this one
   * and is what the list receives.
   */
  private SimpleSwipeUndoAdapter swipeUndoAdapter;
  private AlphaInAnimationAdapter animAdapter;

  /**
   * Picks the editor by row kind. A plain interval opens ActivityEditInterval with request 4001;
   * an inner-workout row opens ActivityEditInnerWorkout with 6001. Both pass the interval id under
   * their own extra key.
   */
  public void openIntervalEditor( int position)
  {
    Intent intent;
    int request;

    // インターバルを開きインターバル編集のアクティビティを開始
    Interval interval = adapter.getItem( position);
    if( interval.getInnerWorkoutId() < 0)
    {
      // 通常インターバル
      intent = new Intent(ActivityEditWorkout.this, ActivityEditInterval.class);
      intent.putExtra("ActivityEditInterval keyId", interval.getId());
      request = 4001;
    }
    else
    {
      // インナーワークアウトインターバル
      intent = new Intent(ActivityEditWorkout.this, ActivityEditInnerWorkout.class);
      intent.putExtra("ActivityEditInnerWorkout interval keyId", interval.getId());
      request = 6001;
    }

    startActivityForResult(intent, request);
  }

  // アダプタ、リスナをセット
  public void setupAdapter( List<Interval> items)
  {
    // One base adapter is shared by the swipe-undo wrapper, the dismiss callback and the move
    // listener, so removals and moves all act on the same item list.
    adapter = new WorkoutAdapter(this, items);
    SwipeDismissCallback dismissCallback = new SwipeDismissCallback(adapter);

    swipeUndoAdapter = new SimpleSwipeUndoAdapter(adapter, this, dismissCallback);
    animAdapter = new AlphaInAnimationAdapter( swipeUndoAdapter);

    // The fade-in animator is bound to the list view, and the first rows fade in after a 300 ms
    // delay.
    animAdapter.setAbsListView( listView);
    animAdapter.getViewAnimator().setInitialDelayMillis( 300);

    listView.setAdapter( animAdapter);

    // ListViewドラッグアンドドロップを有効にする
    listView.enableDragAndDrop();
    listView.enableSimpleSwipeUndo();

    // ドラッグアンドドロップを操作ボタンを限定
    listView.setDraggableManager( new TouchViewDraggableManager( R.id.edit_workout_list_cell_draganddrop_touchview));

    // アイテムの移動イベント
    listView.setOnItemMovedListener( new ItemMovedListener( adapter));

    // 長押し
    listView.setOnItemLongClickListener( new ItemLongClickListener( listView));

    // タップ
    listView.setOnItemClickListener( new ItemClickListener( listView));
  }

  // グラフの表示を行う
  public void updateChart( Workout workout, List<Interval> intervals) {
    // Draws the whole workout. It expands the intervals through prepareIntervals, unrolls repeats
    // and sums their time for the summary, then plots one point per second with ramps, as
    // bindChart does. The colors depend on whether this workout is itself an inner workout. It
    // also sets the name field from the workout field's name.
    List<Interval> displayInterval;
    int bpmMax;

    // 表示するインターバルを決定
    if( intervals.size() > 0)
    {
      displayInterval = intervals;
    }
    else
    {
      // インターバルが存在しない場合、１秒の休みのダミーインターバルを挿入
      displayInterval = new ArrayList<>();

      Interval restInterval = new Interval();
      restInterval.setWorkoutId( workout.getId());
      restInterval.setTime( 1);
      displayInterval.add( restInterval);
    }

    // テキスト表示
    nameEdit.setText(this.workout.getName());

    List<Interval> dataList = new ArrayList<Interval>();
    // The expansion also runs on the dummy rest list, so an empty workout still goes through
    // prepareIntervals.
    displayInterval = prepareIntervals( displayInterval);

    for( int i = 0; i < displayInterval.size(); i ++)
    {
      Interval interval = displayInterval.get( i);
      for( int j = 0; j < interval.getRepeatTimes(); j ++)
      {
        dataList.add( interval.clone());
      }
    }

    // 合計のワークアウトの時間と、最大のBPMを測定
    int totalTime = 0;
    bpmMax = 0;
    for( Interval i: dataList) {
      totalTime += i.getTime();
      if( bpmMax < i.getBpm()) {
        bpmMax = i.getBpm();
      }
    }

    // サマリーのテキストを生成
    String summaryText = "";
    // The same 1-second threshold as the row chart, here with the total-time label.
    if( totalTime <= 1) {
      summaryText = getString( R.string.label_total_time) + " --:--";
    }
    else {
      summaryText = getString( R.string.label_total_time) + " " + TimeUtils.formatSeconds( totalTime);
    }

    // Y軸最大値を10の位で切り上げる。最大値にその20％を加えた値を切り上げ
    double yAxisMax = Math.ceil(bpmMax * 1.2 / 10.0) * 10.0;

    // グリッドを表示しない
    chart.setDrawGridBackground(false);

    // タップ色々を無効化
    chart.setTouchEnabled(false);
    chart.setDragEnabled(false);
    chart.setScaleEnabled(false);
    chart.setPinchZoom(false);

    // サマリーを表示
    Description description = new Description();
    description.setText( summaryText);
    description.setTextSize( 14f);
    chart.setDescription( description);

    ArrayList<Entry> values = new ArrayList<>();

    // すべてのインターバルを処理し値を作成
    float x = 0f;
    float y = 0f;
    int lastBpm = 0;
    if( dataList.size() > 0)
    {
      lastBpm = dataList.get(0).getBpm();
    }
    for(int i = 0; i < dataList.size(); i ++)
    {
      // 各インターバル処理
      Interval interval = dataList.get(i);

      // BPMを取得 0以下の値はすべて0にする
      int bpm = interval.getBpm();
      if( bpm <= 0)
      {
        bpm = 0;
      }

      // インターバルの時間の長さの値を追加
      if( interval.getRamp() > 0 && interval.getBpm() > 0 && lastBpm > 0 && lastBpm != bpm)
      {
        // ランプを考慮してた値を作成
        for( int j = 0; j < interval.getTime(); j ++)
        {
          // Same ramp rule and worked numbers as in bindChart: the step comes from lastBpm, while
          // y carries on from the last point drawn.
          if( j < interval.getRamp())
          {
            // ramp処理
            float rampBpm = (float)(bpm - lastBpm) / (float)interval.getRamp();
            y += rampBpm;
          }
          else
          {
            // ramp終了
            y = bpm;
          }

          // 値を追加
          values.add( new Entry( x, y));
          x++;
        }
      }
      else
      {
        y = bpm;

        // すべて時間で同じBPMの場合
        for( int j = 0; j < interval.getTime(); j ++)
        {
          // 値を追加
          values.add( new Entry(x, y));
          x++;
        }
      }

      // 最後にキープしていたにBPMを値を更新
      lastBpm = bpm;
    }

    // 値からラインを作成
    LineDataSet set1 = new LineDataSet(values, "BPM");
    // The line is thinner than in the row charts. A normal workout gets the main colors with fill
    // alpha 180; an inner workout gets the inner colors with alpha 80, as the row charts use.
    set1.setLineWidth(0.5f);
    if( workout.isInnerWorkout() == false)
    {
      set1.setColors( new int[] { R.color.line_chart }, this);
      set1.setFillColor( ChartColors.fillColor);
      set1.setFillAlpha( 180);
    }
    else
    {
      set1.setColors( new int[] { R.color.line_chart_inner_workout }, this);
      set1.setFillColor( ChartColors.innerWorkoutFillColor);
      set1.setFillAlpha( 80);
    }

    set1.setDrawCircles(false);
    set1.setDrawValues(false);
    set1.setDrawFilled( true);

    // オプション設定後ラインをセット
    LineData data = new LineData(set1);
    chart.setData(data);
    chart.invalidate();

    // チャートの設定を行う（レジェント、サマリーアイテム）
    Legend legend = chart.getLegend();
    legend.setEnabled( false);

    // X軸のオプション設定
    XAxis xAxis = chart.getXAxis();
    xAxis.setAvoidFirstLastClipping( false);
    xAxis.setGranularity( 30f);
    xAxis.setAxisMinimum( 0f);

    // The x axis ends at the total seconds, which is 1 for the dummy rest interval.
    xAxis.setAxisMaximum( totalTime);

    // X軸の時間フォーマットを設定
    xAxis.setValueFormatter( new TimeAxisFormatter());

    // Y軸左側オプション設定
    YAxis yLeftAxis = chart.getAxisLeft();
    yLeftAxis.setInverted( false);
    yLeftAxis.setAxisMinimum( 0f);

    // Y軸の最大値を設定
    yLeftAxis.setAxisMaximum( (float) yAxisMax);

    // Y軸右側設定（表示しない）
    YAxis yRightAxis = chart.getAxisRight();
    yRightAxis.setEnabled( false);

  }

  /**
   * Same seconds-to-label arithmetic as CellTimeFormatter, used for the main chart's x axis. For
   * example 7200 gives 2:00:00, 60 gives 1:00 and 59 gives 59.
   */
  public class TimeAxisFormatter implements IAxisValueFormatter
  {
    private DecimalFormat hoursFormat = new DecimalFormat("##0");
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
      int totalSeconds = (int)value;

      // 残りのSecund
      int restSeconds = totalSeconds % 60;

      // 分算出
      int totalMins = ( totalSeconds - restSeconds) / 60;

      // Hour算出
      int hours = 0;
      int mins = 0;
      if (totalMins >= 60)
      {
        // Min算出
        mins = totalMins % 60;

        // Hour算出
        hours = ( ( totalSeconds - ( mins * 60) - restSeconds) / 3600);
      }
      else
      {
        mins = totalMins;
      }

      String result = "";

      if( hours > 0) {
        result = hoursFormat.format( hours) + ":" + twoDigitFormat.format( mins) + ":" + twoDigitFormat.format( restSeconds);
      }
      else if( mins > 0){
        result = hoursFormat.format( mins) + ":" + twoDigitFormat.format( restSeconds);
      }
      else {
        result = hoursFormat.format( restSeconds);
      }

      return result;
    }
  }

  /**
   * Every request code this activity starts falls through to the same reload, whatever the result
   * code: 4001 plain interval, 5001 inner-workout list, 6001 inner-workout interval, 8001 draft
   * list. Any other code leaves the screen as it is.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    boolean isDataChange = false;

    switch(requestCode)
    {
        // インターバル編集（通常）から戻る
      case 4001:

        // インナーワークアウト選択から戻る
      case 5001:

        // インナーワークアウトのインターバル編集から戻る
      case 6001:

        // インターバル下書きから戻る
      case 8001:
        isDataChange = true;
        break;
    }

    // インターバルの更新があった場合表示を更新
    if( isDataChange) {
      // The intervals are read again from the database, since the other activity may have written
      // them. The chart is drawn and the list rebuilt from that same list.
      List<Interval> intervals = loadIntervals( workout.getId());

      updateChart( workout, intervals);

      // 一覧に反映
      setupAdapter( intervals);
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_workout);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_workout);
    setSupportActionBar(toolbar);
    // The up arrow shown here is handled in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled( true);

    // -------------------------
    // UI読み込み
    nameEdit = (EditText)findViewById( R.id.edit_workout_name);

    // The views must be found before the updateChart and setupAdapter calls at the end of
    // onCreate, since both use them.
    listView = (DynamicListView) findViewById( R.id.edit_workout_list_view);
    chart = (LineChart) findViewById( R.id.edit_workout_chart);

    // -------------------------
    // Floating  Actionボタン
    FloatingActionButton innerWorkoutFab = (FloatingActionButton) findViewById(R.id.fab_edit_workout_add_inner_workout);
    innerWorkoutFab.setImageResource( R.mipmap.ic_add_inner_workout);
    innerWorkoutFab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent;

        // An inner workout cannot hold another inner workout, so the candidate list opens only for
        // a normal workout that has at least one available; otherwise a toast says why.
        if( workout.isInnerWorkout() == false) {
          if( hasInnerWorkouts( workout.getId()) == true){
            intent = new Intent(ActivityEditWorkout.this, ActivityInnerWorkoutList.class);
            intent.putExtra("ActivityInnerWorkoutList workout keyId", workout.getId());

            startActivityForResult(intent, 5001);
          }
          else {
            Toast.makeText( ActivityEditWorkout.this, getString( R.string.toast_message_inner_workout_not_found_inner_workout), Toast.LENGTH_SHORT).show();
          }
        }
        else
        {
          Toast.makeText( ActivityEditWorkout.this, getString( R.string.toast_message_inner_workout_cannot_own_inner_workout), Toast.LENGTH_SHORT).show();
        }
      }
    });

    FloatingActionButton intervalCopyFab = (FloatingActionButton) findViewById(R.id.fab_edit_workout_add_interval_copy);
    intervalCopyFab.setImageResource( R.mipmap.ic_add_copy);
    intervalCopyFab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent;

        // The draft list opens only when loadWorkouts(true) returns at least one workout; it
        // returns with request 8001, which triggers a reload.
        List<Workout> workouts = loadWorkouts( true); // インターバルの下書きを取得
        if( workouts.size() > 0)
        {
          intent = new Intent(ActivityEditWorkout.this, ActivityDraftIntervalList.class);
          intent.putExtra( "ActivityDraftIntervalList workout keyId", workout.getId());

          startActivityForResult(intent, 8001);
        }
        else
        {
          Toast.makeText( ActivityEditWorkout.this, getResources().getString( R.string.toast_message_no_interval_to_be_copied), Toast.LENGTH_SHORT).show();
        }
      }
    });

    FloatingActionButton intervalFab = (FloatingActionButton) findViewById(R.id.fab_edit_workout_add_interval);
    intervalFab.setImageResource( R.mipmap.ic_add_white_24dp);
    intervalFab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // インターバルを作成
        Interval interval = createInterval();
        if (interval != null) {
          // ワークアウトも一緒に保存
          workout.setName(nameEdit.getText().toString());
          saveWorkout(workout);

          // リストに追加
          adapter.add(0, interval);

          // インターバルの順序を保存
          List<Interval> items = adapter.getItems();
          saveIntervals(items);

          // インターバルのグラフを更新
          updateChart(workout, items);
        }
      }
    });

    // IDからワークアウトを取得
    Intent intent = getIntent();
    // The starting intent should carry the workout id under this key; without it, 0 is used.
    int workoutId = intent.getIntExtra( "ActivityEditWorkout keyId", 0);

    workout = loadWorkout( workoutId);

    List<Interval> intervals = loadIntervals( workout.getId());

    // The chart is drawn before the list is built, both from the same loaded intervals.
    updateChart( workout, intervals);

    setupAdapter( intervals);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // Only the toolbar's home arrow is handled here: it closes the screen, and the name is then
    // saved in onPause.
    switch (id) {
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // The typed name is saved every time the screen pauses, including when it is left through the
    // up arrow.
    workout.setName( nameEdit.getText().toString());
    saveWorkout( workout);
  }

}
