/*
 * Builds the home list of workouts and reacts to taps and menu choices. onResume reloads every
 * workout and its expanded intervals from the database through loadItems and installs a fresh
 * adapter. loadItems also refills entries, which the tap listener set in onCreate indexes by row
 * position, so the adapter and entries always come from the same load. A tap passes the tapped
 * workout's database id to ActivityEditWorkout, and each menu item starts its own screen.
 */
package jp.elvirex.android.sports.maelzsports;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

/**
 * Lists every workout with its chart; tapping one opens it for editing, and the menu opens the
 * other screens.
 */
public class ActivityMainMenu extends AppCompatActivity {

    private ListView listView;

    /**
     * Same rows, in the same order, as the adapter.
     */
    private List<Workout> entries;

    /**
     * Opens the database and keeps it open until every workout's intervals are read, and closes it
     * only after the loop. It replaces entries as a side effect. The rows are returned as a
     * List<Object> of WorkoutItem, one per workout, in the same order as entries.
     */
    private List<Object> loadItems() {
        // Connect DB
        SportsDbHelper sportsDbHelper = new SportsDbHelper(this);
        SQLiteDatabase db = sportsDbHelper.getReadableDatabase();
        WorkoutDao workoutDao = new WorkoutDao(db);

        // Load data, inner workouts expanded
        entries = workoutDao.getWorkouts(false, false);
        List<Object> itemList = new ArrayList<Object>();
        for (Workout aEntry : entries) {
            // Each workout's stored intervals go through expandIntervals before being wrapped, so
            // the row's chart gets the expanded list rather than the raw rows.
            itemList.add(new WorkoutItem(aEntry, workoutDao.expandIntervals(workoutDao.getIntervalsForWorkout(aEntry.getId()))));
        }

        // Disconnect DB
        db.close();

        return itemList;
    }


    //=== Android Activity Lifecycle ===//
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main_menu);
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.main_menu_workout_list);
        // The listener looks up entries only when a tap happens. By then onResume has run
        // loadItems, so position N is the Nth workout the adapter shows.
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityMainMenu.this, ActivityEditWorkout.class);
                // This passes the workout's database id, not its row position, under the key the
                // edit screen is opened with.
                intent.putExtra("ActivityEditWorkout keyId", entries.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads the list, so edits, renames and copies show when the screen comes back.
     */
    protected void onResume() {
        super.onResume();
        // A new adapter on every resume is what makes changes made on other screens appear here.
        listView.setAdapter(new DraftWorkoutAdapter(this, loadItems()));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        // Each known item only picks a target class, and a single startActivity below opens it.
        // Any other item, such as home, goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_copy_workout:
                screen = ActivityDraftWorkoutList.class;
                break;
            case R.id.menu_sound_settings:
                screen = ActivitySettings.class;
                break;
            case R.id.menu_seconds_counting_settings:
                screen = ActivitySecondsCountingSettings.class;
                break;
            case R.id.menu_notification_settings:
                screen = ActivityNotificationSettings.class;
                break;
            case R.id.menu_licenses:
                screen = ActivityLicenses.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
