/*
 * Robolectric tests of the launcher screen, run against the database that SportsDbHelper fills on
 * first run with Sample1, Sample2 and Sample3, at list positions 0 to 2 with ids 1 to 3. Tests
 * that change data read it back both through WorkoutDao, via Screens.dao, and through the list
 * after the menu resumes. A screen the menu starts is built from the intent the menu sent, after
 * the menu is paused as it would be when covered.
 */
package jp.elvirex.android.sports.maelzsports;

import static jp.elvirex.android.sports.maelzsports.Screens.control;
import static jp.elvirex.android.sports.maelzsports.Screens.dao;
import static jp.elvirex.android.sports.maelzsports.Screens.follow;
import static jp.elvirex.android.sports.maelzsports.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.Workout;

/** The launcher: the workout list, opening, renaming and copying workouts, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static ListView list(Activity menu) {
        return menu.findViewById(R.id.main_menu_workout_list);
    }

    /**
     * Asks the adapter for the row directly, with no view to reuse, so the test can read the
     * cell's name and chart without the ListView having laid out its children.
     */
    private static View row(Activity menu, int position) {
        ListView list = list(menu);
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.main_menu_workout_list_cell_name)).getText().toString();
    }

    @Test
    public void listsEachWorkoutWithAChartOfItsExpandedIntervals() {
        // Written before the menu starts, so the list loads it: workout 1 gains an interval that
        // nests workout 2 twice. The lambda returns the insert's result only because dao expects a
        // value.
        dao(d -> {
            Interval nested = new Interval();
            nested.setWorkoutId(1);
            nested.setInnerWorkoutId(2);
            nested.setRepeatTimes(2);
            return d.insertInterval(nested);
        });
        ActivityMainMenu menu = start(ActivityMainMenu.class, new Intent());

        assertEquals(3, list(menu).getAdapter().getCount());
        String[] names = {"Sample1", "Sample2", "Sample3"};
        // Each chart's x-axis maximum is the workout's length in seconds after nested workouts are
        // expanded: Sample1's own 30 plus two passes of Sample2's 180 gives 390.
        float[] seconds = {30 + 2 * 180, 180, 1800};
        for (int i = 0; i < 3; i++) {
            View row = row(menu, i);
            assertEquals(names[i], name(row));
            LineChart chart = row.findViewById(R.id.main_menu_workout_list_cell_chart);
            assertEquals(seconds[i], chart.getXAxis().getAxisMaximum(), 0f);
        }
    }

    @Test
    public void tappingARowOpensThatWorkout() {
        // Position 2 opens Sample3, whose 10 intervals total 1800 seconds, the same length its
        // list row shows.
        ActivityEditWorkout screen = EditWorkoutTest.open(2);
        assertEquals("Sample3", ((EditText) screen.findViewById(R.id.edit_workout_name)).getText().toString());
        ListView intervals = screen.findViewById(R.id.edit_workout_list_view);
        assertEquals(10, intervals.getAdapter().getCount());
        assertEquals(1800f, ((LineChart) screen.findViewById(R.id.edit_workout_chart)).getXAxis().getAxisMaximum(), 0f);
    }

    @Test
    public void aRenameIsStoredWhenTheEditScreenPausesAndShownInTheList() {
        ActivityController<ActivityMainMenu> menu = control(ActivityMainMenu.class, new Intent());
        // Clicks position 0 with no view and id 0; the edit screen this starts stays queued on the
        // shadow until the next line but one takes it.
        list(menu.get()).performItemClick(null, 0, 0);
        menu.pause();
        ActivityController<ActivityEditWorkout> screen = control(ActivityEditWorkout.class, shadowOf(menu.get()).getNextStartedActivity());
        ((EditText) screen.get().findViewById(R.id.edit_workout_name)).setText("Morning run");
        // The home item finishes the edit screen; the rename is looked for in the database only
        // after the pause that stores it.
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        assertTrue(screen.get().isFinishing());
        screen.pause();

        assertEquals("Morning run", dao(d -> d.getWorkout(1)).getName());
        // After resuming, row 0 must show the stored name, so the menu has to reload its list on
        // resume.
        menu.resume();
        assertEquals("Morning run", name(row(menu.get(), 0)));
    }

    @Test
    public void copyingAWorkoutStoresItUnderANewNameWithAllItsIntervals() {
        ActivityController<ActivityMainMenu> menu = control(ActivityMainMenu.class, new Intent());
        shadowOf(menu.get()).clickMenuItem(R.id.menu_copy_workout);
        menu.pause();
        // follow throws an AssertionError unless the copy item started the draft list.
        ActivityDraftWorkoutList drafts = follow(menu.get(), ActivityDraftWorkoutList.class);
        ListView offered = drafts.findViewById(R.id.draft_workout_list);
        assertEquals(3, offered.getAdapter().getCount());
        offered.performItemClick(null, 2, 2);
        assertTrue(drafts.isFinishing());

        String copyName = "Sample3 " + drafts.getString(R.string.label_copied);
        // The copy is expected last in the unfiltered list, where new workouts go.
        List<Workout> workouts = dao(d -> d.getWorkouts(false, false));
        Workout copy = workouts.get(workouts.size() - 1);
        assertEquals(copyName, copy.getName());
        List<Interval> copied = dao(d -> d.getIntervalsForWorkout(copy.getId()));
        List<Interval> original = dao(d -> d.getIntervalsForWorkout(3));
        assertEquals(10, copied.size());
        // Rows are compared by position, so the copy must keep the original's order as well as
        // each bpm and time; the size check after the loop shows the original still has its 10
        // intervals.
        for (int i = 0; i < 10; i++) {
            assertEquals(original.get(i).getBpm(), copied.get(i).getBpm());
            assertEquals(original.get(i).getTime(), copied.get(i).getTime());
        }
        assertEquals(10, original.size());

        menu.resume();
        assertEquals(4, list(menu.get()).getAdapter().getCount());
        assertEquals(copyName, name(row(menu.get(), 3)));
    }

    @Test
    public void theMenuOpensEachSettingsScreen() {
        ActivityMainMenu menu = start(ActivityMainMenu.class, new Intent());
        int[] items = {R.id.menu_sound_settings, R.id.menu_seconds_counting_settings,
                R.id.menu_notification_settings, R.id.menu_licenses};
        Class<?>[] screens = {ActivitySettings.class, ActivitySecondsCountingSettings.class,
                ActivityNotificationSettings.class, ActivityLicenses.class};
        // Each click must start the matching screen; follow also takes the intent off the queue,
        // so the next check sees only what the next click started. asSubclass turns the Class<?>
        // element into the Activity type follow needs.
        for (int i = 0; i < items.length; i++) {
            shadowOf(menu).clickMenuItem(items[i]);
            follow(menu, screens[i].asSubclass(Activity.class));
        }
    }
}
