/*
 * Tests of SportsDbHelper and WorkoutDao against Robolectric's SQLite. Before each test open()
 * gets a writable database, which on a first run creates the schema and the three samples, and
 * close() shuts it after. The helpers insert workouts and intervals through the DAO so a test can
 * build workouts that nest others; the upgrade test instead deletes the file, writes a version 2
 * database by hand and calls open() again.
 */
package jp.elvirex.android.sports.maelzsports.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SportsDbHelper's first run and upgrade, and WorkoutDao's rules. */
@RunWith(RobolectricTestRunner.class)
public class SportsDataTest {

    private SQLiteDatabase db;
    private WorkoutDao dao;

    @Before
    public void open() {
        db = new SportsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        dao = new WorkoutDao(db);
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * insertWorkout returns the stored workout, whose getId later calls pass as workout and inner
     * workout ids.
     */
    private Workout workout(String name) {
        Workout workout = new Workout();
        workout.setName(name);
        return dao.insertWorkout(workout);
    }

    /**
     * An innerWorkoutId of -1 makes a plain interval of the given time; a workout id makes the row
     * nest that workout, run repeat times.
     */
    private Interval interval(Workout workout, int time, int innerWorkoutId, int repeat) {
        Interval interval = new Interval();
        interval.setWorkoutId(workout.getId());
        interval.setTime(time);
        interval.setInnerWorkoutId(innerWorkoutId);
        interval.setRepeatTimes(repeat);
        return dao.insertInterval(interval);
    }

    private List<String> names(List<Workout> workouts) {
        List<String> names = new ArrayList<>();
        for (Workout workout : workouts) {
            names.add(workout.getName());
        }
        return names;
    }

    @Test
    public void firstRunCreatesTheThreeSamplesWithTheirIntervalsInOrder() {
        List<Workout> workouts = dao.getWorkouts(false, false);
        assertEquals(Arrays.asList("Sample1", "Sample2", "Sample3"), names(workouts));
        int[] counts = {3, 3, 10};
        for (int i = 0; i < 3; i++) {
            List<Interval> intervals = dao.getIntervalsForWorkout(workouts.get(i).getId());
            assertEquals(counts[i], intervals.size());
            // Sort keys run 0, 1, 2 and on, in the order getIntervalsForWorkout returns the rows.
            for (int j = 0; j < intervals.size(); j++) {
                assertEquals(j, intervals.get(j).getSortKey());
            }
        }
        List<Interval> sample3 = dao.getIntervalsForWorkout(workouts.get(2).getId());
        assertEquals(0, sample3.get(4).getBpm());
        assertEquals("end", sample3.get(9).getMessageEnd());
        assertEquals(30, sample3.get(9).getRamp());
    }

    @Test
    public void upgradeOfAVersion2DatabaseAddsTheMissingColumnsAndKeepsItsRows() {
        // The connection open() made is closed so the file can be deleted and rebuilt.
        db.close();
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(SportsDbHelper.DATABASE_NAME);
        SQLiteDatabase old = context.openOrCreateDatabase(SportsDbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // This version 2 schema lacks columns the current one reads, such as the bpm decimal and
        // the marker start flag, which must come back as 0.0 and false after the upgrade.
        old.execSQL("CREATE TABLE tbl_workout (id INTEGER PRIMARY KEY AUTOINCREMENT, sort_key INTEGER, name TEXT, repeat_times INTEGER, is_inner_workout BOOL);");
        old.execSQL("CREATE TABLE tbl_interval (id INTEGER PRIMARY KEY AUTOINCREMENT, workout_id INTEGER, sort_key INTEGER, bpm INTEGER, time INTEGER, ramp INTEGER, message_start TEXT, message_end TEXT, repeat_times INTEGER, inner_workout_id INTEGER);");
        old.execSQL("INSERT INTO tbl_workout VALUES (?, ?, ?, ?, ?);", new Object[]{1, 0, "Old", 1, 0});
        old.execSQL("INSERT INTO tbl_interval VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{1, 1, 0, 140, 95, 5, "go", "stop", 2, -1});
        // Version 2 makes the helper upgrade on the next open, to 3 as checked at the end; open()
        // also replaces db and dao, so close() shuts the new connection.
        old.setVersion(2);
        old.close();

        open();
        List<Interval> intervals = dao.getIntervalsForWorkout(1);
        assertEquals(1, intervals.size());
        Interval interval = intervals.get(0);
        assertEquals(140, interval.getBpm());
        assertEquals(0.0, interval.getBpmDecimal(), 0.0);
        assertEquals(95, interval.getTime());
        assertEquals("go", interval.getMessageStart());
        assertEquals(2, interval.getRepeatTimes());
        assertFalse(interval.isMarkerStart());
        assertEquals("Old", dao.getWorkout(1).getName());
        assertEquals(3, db.getVersion());
    }

    @Test
    public void getWorkoutsFlagsLeaveOutZeroTimeAndNestedWorkouts() {
        Workout empty = workout("Empty");
        Workout nested = workout("Nested");
        interval(nested, 30, -1, 1);
        nested.setInnerWorkout(true);
        dao.updateWorkout(nested);

        // Empty has no intervals and so no time, and Nested is flagged as nested: (false, false)
        // lists all five, (true, true) leaves out only Empty, and (true, false) leaves out both.
        assertEquals(Arrays.asList("Sample1", "Sample2", "Sample3", "Empty", "Nested"), names(dao.getWorkouts(false, false)));
        assertEquals(Arrays.asList("Sample1", "Sample2", "Sample3", "Nested"), names(dao.getWorkouts(true, true)));
        assertEquals(Arrays.asList("Sample1", "Sample2", "Sample3"), names(dao.getWorkouts(true, false)));
        assertEquals("Empty", dao.getWorkout(empty.getId()).getName());
    }

    @Test
    public void availableInnerWorkoutsLeaveOutItselfParentsAndZeroTime() {
        List<Workout> samples = dao.getWorkouts(false, false);
        Workout parent = samples.get(0);
        // Sample1 now nests Sample2 through a row of 0 seconds, which makes Sample1 a parent.
        interval(parent, 0, samples.get(1).getId(), 1);
        workout("Empty");

        // For Sample3, itself, the parent Sample1 and the zero-time Empty are left out, leaving
        // Sample2; for Sample1, it is left out and Sample2 and Sample3 remain. With true as the
        // second argument only one workout is left.
        List<Workout> available = dao.getAvailableInnerWorkouts(samples.get(2).getId(), false);
        assertEquals(Arrays.asList("Sample2"), names(available));
        assertEquals(Arrays.asList("Sample2", "Sample3"), names(dao.getAvailableInnerWorkouts(parent.getId(), false)));
        assertEquals(1, dao.getAvailableInnerWorkouts(parent.getId(), true).size());
    }

    @Test
    public void expandIntervalsRepeatsANestedWorkoutAndKeepsPlainRows() {
        Workout inner = workout("Inner");
        interval(inner, 10, -1, 1);
        interval(inner, 20, -1, 1);
        Workout outer = workout("Outer");
        interval(outer, 5, -1, 1);
        interval(outer, 0, inner.getId(), 3);
        interval(outer, 40, -1, 1);
        // Writes sort keys from the order the rows are read back in, before they are expanded.
        dao.updateIntervalSortOrder(dao.getIntervalsForWorkout(outer.getId()));

        List<Interval> expanded = dao.expandIntervals(dao.getIntervalsForWorkout(outer.getId()));
        // 5, then three passes of Inner's 10 and 20, then 40: eight plain rows, with the nesting
        // row replaced by what it nests.
        int[] times = {5, 10, 20, 10, 20, 10, 20, 40};
        assertEquals(times.length, expanded.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], expanded.get(i).getTime());
            assertTrue(expanded.get(i).getInnerWorkoutId() < 0);
        }
        // Expanded rows are numbered again from 0, so the last of the eight has sort key 7.
        assertEquals(times.length - 1, expanded.get(times.length - 1).getSortKey());
    }

    @Test
    public void removeWorkoutClearsTheNestedFlagOnlyWhenNoOtherWorkoutNestsIt() {
        Workout inner = workout("Inner");
        interval(inner, 10, -1, 1);
        inner.setInnerWorkout(true);
        dao.updateWorkout(inner);
        Workout first = workout("First");
        interval(first, 0, inner.getId(), 1);
        Workout second = workout("Second");
        interval(second, 0, inner.getId(), 2);

        assertEquals("First", dao.findParentWorkout(inner.getId()).getName());
        // removeWorkout deletes First and its intervals but returns false, because Second still
        // nests Inner, which keeps its flag and now has Second as its parent.
        assertFalse(dao.removeWorkout(first));
        assertNull(dao.getWorkout(first.getId()));
        assertTrue(dao.getIntervalsForWorkout(first.getId()).isEmpty());
        assertTrue(dao.getWorkout(inner.getId()).isInnerWorkout());
        assertEquals("Second", dao.findParentWorkout(inner.getId()).getName());

        // Removing the last parent returns true and clears Inner's nested flag, leaving no parent
        // to find.
        assertTrue(dao.removeWorkout(second));
        assertFalse(dao.getWorkout(inner.getId()).isInnerWorkout());
        assertNull(dao.findParentWorkout(inner.getId()));
    }
}
