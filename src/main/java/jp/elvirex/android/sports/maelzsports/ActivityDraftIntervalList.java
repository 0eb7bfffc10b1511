package jp.elvirex.android.sports.maelzsports;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

/**
 * Lists the workouts with their intervals; tapping an interval stores a copy of it at the top of
 * the workout given by the intent and closes the screen.
 */
public class ActivityDraftIntervalList extends AppCompatActivity {

    private ExpandableListView listView;

    private int workoutId;

    /**
     * Same order as the adapter's groups and children, so list positions index straight into it.
     */
    private List<List<Interval>> children;


    /**
     * Stores a copy of the interval in the current workout and puts it first.
     */
    private void addCopy(Interval source) {
        // Prepare the copy
        Interval interval = source.clone();
        // The copy belongs to the workout this screen was opened for, not the workout it came
        // from.
        interval.setWorkoutId(workoutId);

        // Load all intervals
        List<Interval> intervals = loadRecords(workoutId);

        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Insert the copy
        Interval newInterval = workoutDao.insertInterval(interval);

        // If the insert gives back null, nothing is added and the existing sort order stays
        // untouched.
        if (newInterval != null) {
            // Update sort order of all intervals
            intervals.add(0, newInterval);
            // Rewrites the sort order of every interval from list order, so the copy comes first
            // and the others each move down one.
            workoutDao.updateIntervalSortOrder(intervals);
        }

        // Disconnect DB
        db.close();
    }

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

    private List<Workout> loadEntries() {
        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Load data
        List<Workout> entries = workoutDao.getWorkouts(true, true);

        // Disconnect DB
        db.close();

        return entries;
    }


    //=== Android Activity Lifecycle ===//
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_draft_interval_list);

        //= Get data from intent =//
        Intent intent = getIntent();
        // A missing extra gives 0. The copy is then stored under workout id 0.
        workoutId = intent.getIntExtra("ActivityDraftIntervalList workout keyId", 0);

        //= Set activity attribute =//
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_draft_interval_list);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Not null here, because the toolbar was made the support action bar just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        //= Link view with object =//
        listView = (ExpandableListView) findViewById(R.id.draft_interval_list);

        //= Set listener =//
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Both positions index children directly, which holds only while children keeps
                // the adapter's group and child order.
                addCopy(children.get(groupPosition).get(childPosition));
                // Closing is the whole confirmation: the caller sees the new row once it comes
                // back.
                finish();
                // True marks the click as handled.
                return true;
            }
        });

        //= Workouts and their intervals =//
        List<Workout> groups = loadEntries();
        // Holds one interval list per workout, filled in the order of groups, so a group position
        // is also an index into children.
        children = new ArrayList<>();
        for (Workout aEntry : groups) {
            children.add(loadRecords(aEntry.getId()));
        }

        listView.setAdapter(new DraftIntervalAdapter(this, groups, children));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
