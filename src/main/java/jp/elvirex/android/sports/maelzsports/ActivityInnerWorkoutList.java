/*
 * Shows the workouts that can be nested inside the workout whose id arrives in the intent, and
 * adds the one the user taps as a new interval at the top of that workout. onCreate reads
 * workoutId and loads the candidate workouts through loadEntries. For each candidate it loads that
 * workout's intervals through loadRecords, wraps both in a WorkoutItem and hands the list to
 * DraftWorkoutAdapter. A tapped row's position is passed to addEntryAt, which indexes the same
 * entries list, so rows and entries must keep the same order. Each database helper opens and
 * closes its own connection.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

public class ActivityInnerWorkoutList extends AppCompatActivity {

    private ListView listView;
    private List<Object> itemList;

    /**
     * Id of the workout being edited, read from the intent in onCreate; it is 0 when the extra is
     * missing.
     */
    private int workoutId;
    /**
     * Candidate workouts in the same order as the rows in itemList, so a row position can index
     * this list directly.
     */
    private List<Workout> entries;


    /**
     * Marks the chosen workout as an inner workout, inserts one interval that points at it with a
     * repeat count of 1, and moves that interval to the front of the edited workout's sort order.
     * If the workout update or the interval insert fails, it closes the database and returns
     * without touching the sort order.
     */
    private void addEntry(Workout inputWorkout) {
        // Set inUse to true
        inputWorkout.setInnerWorkout(true);

        // Prepare new interval
        Interval interval = new Interval();
        interval.setWorkoutId(workoutId);
        interval.setRepeatTimes(1);
        interval.setInnerWorkoutId(inputWorkout.getId());

        // Load all intervals
        List<Interval> intervals = loadRecords(workoutId);

        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Change workout status
        int updateCount = workoutDao.updateWorkout(inputWorkout);

        // Only a negative count stops the method; a count of 0 carries on to the insert.
        if (updateCount < 0) {
            db.close();
            return;
        }

        // Insert new interval
        Interval newInterval = workoutDao.insertInterval(interval);

        if (newInterval == null) {
            db.close();
            return;
        }

        // Update sort order of all intervals
        intervals.add(0, newInterval);
        // The new interval sits at index 0, so it comes first and the existing intervals follow in
        // the order they were loaded.
        workoutDao.updateIntervalSortOrder(intervals);

        // Disconnect DB
        db.close();
    }

    /**
     * Used both for the workout being edited (in addEntry) and for each candidate's preview rows
     * (in onCreate).
     */
    private List<Interval> loadRecords(int inputWorkoutId) {
        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Load data
        List<Interval> intervals = workoutDao.getIntervalsForWorkout(inputWorkoutId);

        // Disconnect DB
        db.close();

        return intervals;
    }

    /**
     * Candidates depend on workoutId, so this must run after onCreate has read the id from the
     * intent.
     */
    private List<Workout> loadEntries() {
        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Load data
        List<Workout> entries = workoutDao.getAvailableInnerWorkouts(workoutId, false);

        // Disconnect DB
        db.close();

        return entries;
    }

    /**
     * The index must be a list view position; it maps one to one onto entries because itemList was
     * built by walking entries in order.
     */
    public void addEntryAt(int index) {
        Workout entry = entries.get(index);
        addEntry(entry);
    }


    //=== Android Activity Lifecycle ===//
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_inner_workout_list);

        //= Get data from intent =//
        Intent intent = getIntent();
        // The extra key must match the one the launching screen writes.
        workoutId = intent.getIntExtra("ActivityInnerWorkoutList workout keyId", 0);

        //= Set activity attribute =//
        Toolbar toolbar = (Toolbar) findViewById(R.id.inner_workout_list_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow this enables is handled in onOptionsItemSelected, which closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        //= Link view with object =//
        listView = (ListView) findViewById(R.id.inner_workout_list);

        //= Set listener =//
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The insert and sort update run synchronously here, before finish, so the
                // database is already changed when the caller resumes.
                addEntryAt(position);
                finish();
            }
        });

        //= Draft workout list =//
        // Load data from database
        entries = loadEntries();

        // Prepare list adapter
        itemList = new ArrayList<Object>();

        // Each candidate opens and closes its own connection through loadRecords, so a list of n
        // workouts costs n + 1 database opens.
        for (Workout aEntry : entries) {
            // load intervals
            List<Interval> intervals = loadRecords(aEntry.getId());

            // Set list
            WorkoutItem item = new WorkoutItem(aEntry, intervals);
            itemList.add(item);
        }

        DraftWorkoutAdapter adapter = new DraftWorkoutAdapter(this, itemList);
        listView.setAdapter(adapter);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow closes the screen without adding anything.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
