/*
 * Runs ActivityEditWorkout, opened from a main menu row, against the stored sample workouts. Each
 * test changes the list through a floating button, a drag, a swipe, a nest or a copy, then checks
 * the DAO, the adapter's row count and the chart's x-axis maximum, which stands for the total
 * seconds. The fixed 400 by 1000 dp screen gives the list room to lay out its rows, so getChildAt
 * finds them. Workout 1 starts with three intervals totalling 30 seconds, and the first is 100 bpm
 * for 10 seconds.
 */
package jp.elvirex.android.sports.maelzsports;

import static jp.elvirex.android.sports.maelzsports.Screens.dao;
import static jp.elvirex.android.sports.maelzsports.Screens.follow;
import static jp.elvirex.android.sports.maelzsports.Screens.idle;
import static jp.elvirex.android.sports.maelzsports.Screens.returnResult;
import static jp.elvirex.android.sports.maelzsports.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.Workout;

/** ActivityEditWorkout as the main menu opens it, and the screens it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class EditWorkoutTest {

    /** Opens the workout at this row of the main menu, as a tap does. */
    static ActivityEditWorkout open(int row) {
        // Every call starts a fresh main menu, whose onResume loads the rows. A null view is
        // enough, because the tap listener only uses the position.
        ActivityMainMenu menu = start(ActivityMainMenu.class, new Intent());
        ListView list = menu.findViewById(R.id.main_menu_workout_list);
        list.performItemClick(null, row, row);
        // follow builds the ActivityEditWorkout that the tap started, with the workout id the tap
        // put in its extras.
        return follow(menu, ActivityEditWorkout.class);
    }

    private static DynamicListView list(ActivityEditWorkout screen) {
        return screen.findViewById(R.id.edit_workout_list_view);
    }

    /** Swipes the row away and then its undo cell, which lets the row go. */
    private static void swipeAway(DynamicListView listView) {
        // The first fling swipes row 0 into its undo cell, and the second swipes that undo cell
        // away, which deletes the row. Idling after each one lets the animation and its callbacks
        // finish.
        listView.fling(0);
        idle();
        listView.fling(0);
        idle();
    }

    private static float totalSeconds(ActivityEditWorkout screen) {
        // The chart's x axis ends at the workout's total length, so its maximum is read as total
        // seconds.
        return ((LineChart) screen.findViewById(R.id.edit_workout_chart)).getXAxis().getAxisMaximum();
    }

    private static List<Interval> intervals(int workoutId) {
        return dao(d -> d.getIntervalsForWorkout(workoutId));
    }

    /** Nests Sample2 in Sample1 as the inner-workout list does. */
    private static ActivityEditWorkout nestSample2InSample1() {
        // Nesting picks offered row 0, which is workout 2 (Sample2). Returning the chooser's
        // result makes Sample1's screen store the inner-workout interval.
        ActivityEditWorkout screen = open(0);
        screen.findViewById(R.id.fab_edit_workout_add_inner_workout).performClick();
        ActivityInnerWorkoutList choice = follow(screen, ActivityInnerWorkoutList.class);
        ((ListView) choice.findViewById(R.id.inner_workout_list)).performItemClick(null, 0, 0);
        returnResult(screen, choice);
        return screen;
    }

    @Test
    public void addFabStoresADefaultIntervalAtTheTop() {
        ActivityEditWorkout screen = open(0);
        // idle lets the insert and the list refresh finish before the checks.
        screen.findViewById(R.id.fab_edit_workout_add_interval).performClick();
        idle();

        List<Interval> stored = intervals(1);
        // The new default interval, 120 bpm for 180 seconds, goes on top: 3 rows become 4, and the
        // total becomes 180 + 30 = 210.
        assertEquals(4, stored.size());
        assertEquals(120, stored.get(0).getBpm());
        assertEquals(180, stored.get(0).getTime());
        assertEquals(4, list(screen).getAdapter().getCount());
        assertEquals(210f, totalSeconds(screen), 0f);
    }

    @Test
    public void draggingARowByItsHandleRewritesTheOrder() {
        ActivityEditWorkout screen = open(0);
        ((TextView) screen.findViewById(R.id.edit_workout_name)).setText("Typed");
        DynamicListView listView = list(screen);
        View first = listView.getChildAt(0);
        // The drag has to begin on this handle view. The touch point is its centre, turned from
        // window coordinates into coordinates inside the list.
        View handle = first.findViewById(R.id.edit_workout_list_cell_draganddrop_touchview);
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        listView.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // the first move starts the drag and must still be on the handle
        for (int i = 1; i <= 10; i++) {
            // Each step moves down 0.15 of a row height, and the first step is pulled back 15
            // pixels to stay on the handle. After ten steps the finger is about 1.35 rows down,
            // and it lifts at 1.5 rows.
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() * 0.15f - 15, 0));
            idle();
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle();

        List<Interval> stored = intervals(1);
        // The first two rows trade places: 150 bpm now has sort key 0 and 100 bpm comes second.
        // The name typed before the drag must survive the list reload.
        assertEquals(150, stored.get(0).getBpm());
        assertEquals(100, stored.get(1).getBpm());
        assertEquals(0, stored.get(0).getSortKey());
        assertEquals("Typed", Screens.text(screen, R.id.edit_workout_name));
    }

    @Test
    public void swipingARowAwayDeletesItAfterTheUndoCell() {
        ActivityEditWorkout screen = open(0);
        ((TextView) screen.findViewById(R.id.edit_workout_name)).setText("Typed");
        DynamicListView listView = list(screen);
        listView.fling(0);
        idle();
        // After one fling the row is only an undo cell, and the database still holds all three
        // intervals.
        assertNotNull(listView.getChildAt(0).findViewById(R.id.edit_workout_list_undo_cell_undo_button));
        assertEquals(3, intervals(1).size());

        listView.fling(0);
        idle();
        List<Interval> stored = intervals(1);
        // After the second fling the 10-second row is deleted: 2 rows remain, 150 bpm is on top,
        // and the total is 30 − 10 = 20 seconds.
        assertEquals(2, stored.size());
        assertEquals(150, stored.get(0).getBpm());
        assertEquals(20f, totalSeconds(screen), 0f);
        assertEquals("Typed", Screens.text(screen, R.id.edit_workout_name));
    }

    @Test
    public void nestingAWorkoutAddsItAtTheTopAndFlagsIt() {
        ActivityEditWorkout screen = open(0);
        screen.findViewById(R.id.fab_edit_workout_add_inner_workout).performClick();
        ActivityInnerWorkoutList choice = follow(screen, ActivityInnerWorkoutList.class);
        ListView offered = choice.findViewById(R.id.inner_workout_list);
        // The chooser offers two workouts, workouts 2 and 3 of the sample data. Row 0 is workout
        // 2.
        assertEquals(2, offered.getAdapter().getCount());
        offered.performItemClick(null, 0, 0);
        assertTrue(choice.isFinishing());
        returnResult(screen, choice);

        List<Interval> stored = intervals(1);
        assertEquals(4, stored.size());
        // The new top interval points at workout 2, and workout 2's inner flag is set. Sample2
        // runs 180 seconds, so the total is 30 + 180 = 210.
        assertEquals(2, stored.get(0).getInnerWorkoutId());
        assertTrue(dao(d -> d.getWorkout(2)).isInnerWorkout());
        assertEquals(4, list(screen).getAdapter().getCount());
        assertEquals(210f, totalSeconds(screen), 0f);
        View row = list(screen).getChildAt(0);
        assertEquals("Sample2", ((TextView) row.findViewById(R.id.edit_workout_list_cell_inner_workout_name)).getText().toString());
    }

    @Test
    public void swipingANestedWorkoutAwayClearsItsFlag() {
        swipeAway(list(nestSample2InSample1()));

        assertEquals(3, intervals(1).size());
        // Deleting the nesting interval puts workout 1 back to three rows and clears workout 2's
        // inner flag.
        assertFalse(dao(d -> d.getWorkout(2)).isInnerWorkout());
    }

    @Test
    public void aNestedWorkoutKeepsItsLastIntervalAndCannotNestAnother() {
        // Adds a fourth workout, already flagged inner and holding one default interval, so main
        // menu row 3 opens it.
        Workout inner = dao(d -> {
            Workout workout = new Workout();
            workout.setName("Inner");
            workout.setInnerWorkout(true);
            d.insertWorkout(workout);
            Interval only = new Interval();
            only.setWorkoutId(workout.getId());
            d.insertInterval(only);
            return workout;
        });
        ActivityEditWorkout screen = open(3);
        assertEquals("Inner", ((TextView) screen.findViewById(R.id.edit_workout_name)).getText().toString());

        swipeAway(list(screen));
        // Swiping away its only interval is refused with a toast, and the stored count stays at 1.
        assertEquals(screen.getString(R.string.toast_message_inner_workout_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, intervals(inner.getId()).size());

        screen.findViewById(R.id.fab_edit_workout_add_inner_workout).performClick();
        assertEquals(screen.getString(R.string.toast_message_inner_workout_cannot_own_inner_workout), ShadowToast.getTextOfLatestToast());
        // The nest button on an inner workout only shows a toast and starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fabsToastWhenThereIsNothingToNestOrCopy() {
        dao(d -> {
            // Deleting workouts 2 and 3 and every interval of workout 1 leaves nothing to nest and
            // nothing to copy, so both buttons only show a toast.
            d.removeWorkout(d.getWorkout(2));
            d.removeWorkout(d.getWorkout(3));
            for (Interval interval : d.getIntervalsForWorkout(1)) {
                d.deleteInterval(interval);
            }
            return null;
        });
        ActivityEditWorkout screen = open(0);

        screen.findViewById(R.id.fab_edit_workout_add_inner_workout).performClick();
        assertEquals(screen.getString(R.string.toast_message_inner_workout_not_found_inner_workout), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.fab_edit_workout_add_interval_copy).performClick();
        assertEquals(screen.getString(R.string.toast_message_no_interval_to_be_copied), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void copyingAnIntervalFromAnotherWorkoutStoresItAtTheTop() {
        ActivityEditWorkout screen = open(0);
        screen.findViewById(R.id.fab_edit_workout_add_interval_copy).performClick();
        ActivityDraftIntervalList drafts = follow(screen, ActivityDraftIntervalList.class);
        ExpandableListView groups = drafts.findViewById(R.id.draft_interval_list);
        // The copy list shows all three workouts as groups. Group 2 is workout 3, and it must be
        // expanded before its child 4 has a flat list position to click.
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        groups.expandGroup(2);
        idle();
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 4));
        // An item click at that flat position reaches the child click listener, which copies the
        // interval and finishes the list screen.
        groups.performItemClick(null, flat, 4);
        assertTrue(drafts.isFinishing());
        returnResult(screen, drafts);

        List<Interval> stored = intervals(1);
        assertEquals(4, stored.size());
        // The copy is a 60-second interval at 0 bpm, now owned by workout 1 and placed at its top.
        // Workout 3 still has its 10 intervals, because the source is copied, not moved.
        assertEquals(0, stored.get(0).getBpm());
        assertEquals(60, stored.get(0).getTime());
        assertEquals(1, stored.get(0).getWorkoutId());
        assertEquals(10, intervals(3).size());
        assertEquals(4, list(screen).getAdapter().getCount());
    }

    @Test
    public void aNestedWorkoutsRepeatsAreEditedThroughThePicker() {
        ActivityEditWorkout screen = nestSample2InSample1();
        // Tapping a nesting row opens ActivityEditInnerWorkout rather than the interval editor. It
        // shows Sample2's 180-second chart, and its repeat count reads as none.
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        ActivityEditInnerWorkout inner = follow(screen, ActivityEditInnerWorkout.class);
        assertEquals("Sample2", Screens.text(inner, R.id.edit_inner_workout_name));
        assertEquals(180f, ((LineChart) inner.findViewById(R.id.edit_inner_workout_chart)).getXAxis().getAxisMaximum(), 0f);
        assertEquals(inner.getString(R.string.label_none), Screens.text(inner, R.id.edit_inner_workout_repeat_time));

        inner.findViewById(R.id.edit_inner_workout_repeat_time_edit).performClick();
        ActivityPickerRepeatTime picker = follow(inner, ActivityPickerRepeatTime.class);
        ((android.widget.NumberPicker) picker.findViewById(R.id.repeat_time_picker_picker)).setValue(3);
        picker.findViewById(R.id.repeat_time_picker_button_ok).performClick();
        returnResult(inner, picker);
        shadowOf(inner).clickMenuItem(android.R.id.home);
        assertTrue(inner.isFinishing());

        // The repeat count of 3 is stored on the nesting interval in workout 1. The total becomes
        // 30 + 180 × 3 = 570 seconds.
        assertEquals(3, intervals(1).get(0).getRepeatTimes());
        returnResult(screen, inner);
        assertEquals(570f, totalSeconds(screen), 0f);
    }
}
