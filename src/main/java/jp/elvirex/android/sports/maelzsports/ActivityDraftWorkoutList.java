/*
 * Lists the stored workouts that are not nested in another workout, each with its expanded steps,
 * and turns the tapped one into a new stored copy. onCreate loads the workouts and, per workout,
 * its resolved steps to build the rows for DraftWorkoutAdapter. A tap copies that workout and its
 * steps, rewrites the sort order of every workout, nested ones included, and closes the screen.
 * Each load or save helper opens its own database, works through a fresh WorkoutDao and closes the
 * database before returning.
 */
package jp.elvirex.android.sports.maelzsports;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.Workout;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

public class ActivityDraftWorkoutList extends AppCompatActivity {
    /**
     * Holds one WorkoutItem per entry of workouts, in the same order, so a list position indexes
     * both lists.
     */
    private List<Object> items;
    private ListView listView;
    private List<Workout> workouts;

    // Stores the given draft and its intervals as a new workout that no other workout nests.
    private void copyWorkout(Workout workout) {
        // The copy gets the draft's name plus a localized suffix and is stored as not nested.
        String newName = workout.getName() + " " + getResources().getString(R.string.label_copied);
        // Steps must be read before the id is overwritten below, because loadSteps looks them up
        // by the draft's own id.
        List<Interval> steps = loadSteps(workout.getId());
        // This mutates the object held in this.workouts, so after the copy that entry carries the
        // copy's name and flags.
        workout.setId(-1);
        workout.setName(newName);
        workout.setInnerWorkout(false);
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        Workout newWorkout = dao.insertWorkout(workout);
        // A failed insert returns null; no steps are written then, so nothing of the copy is
        // stored.
        if (newWorkout == null) {
            db.close();
            return;
        }
        for (Interval step : steps) {
            // Each step is pointed at the new workout's id so it is stored under the copy and not
            // the draft.
            step.setWorkoutId(newWorkout.getId());
            // The loop stops at the first failed step insert; steps already inserted stay stored.
            if (dao.insertInterval(step) == null) {
                break;
            }
        }
        db.close();
    }

    private List<Interval> loadSteps(int parentId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        List<Interval> steps = dao.getIntervalsForWorkout(parentId);
        db.close();
        return steps;
    }

    private List<Workout> loadWorkouts(boolean excludeInnerWorkout) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        List<Workout> workouts = dao.getWorkouts(excludeInnerWorkout, true);
        db.close();
        return workouts;
    }

    private List<Interval> loadResolvedSteps(int parentId) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        List<Interval> unresolved = dao.getIntervalsForWorkout(parentId);
        // Unlike loadSteps, the raw steps go through expandIntervals before the database closes,
        // so rows get the expanded form.
        List<Interval> steps = dao.expandIntervals(unresolved);
        db.close();
        return steps;
    }

    private void saveWorkouts(List<Workout> workouts) {
        SportsDbHelper helper = new SportsDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        WorkoutDao dao = new WorkoutDao(db);
        // The order of the given list is what gets written as the sort order.
        dao.updateWorkoutSortOrder(workouts);
        db.close();
    }

    /**
     * After the copy, all workouts are reloaded and written back, so the update includes
     * the new copy.
     */
    public void onDraftSelected(int position) {
        // position comes from the list view, whose rows were built from this.workouts in the same
        // order.
        Workout workout = this.workouts.get(position);
        copyWorkout(workout);
        // false includes nested workouts, so the sort order is rewritten over all workouts, the
        // new copy among them.
        saveWorkouts(loadWorkouts(false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_workout_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_draft_workout_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.listView = (ListView) findViewById(R.id.draft_workout_list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityDraftWorkoutList.this.onDraftSelected(position);
                // The screen closes right after one copy, so each visit copies at most one
                // workout.
                ActivityDraftWorkoutList.this.finish();
            }
        });
        // true leaves nested workouts out, so only top-level workouts are offered; the rows follow
        // this order.
        this.workouts = loadWorkouts(true);
        this.items = new ArrayList<>();
        for (Workout workout : this.workouts) {
            List<Interval> steps = loadResolvedSteps(workout.getId());
            this.items.add(new WorkoutItem(workout, steps));
        }
        DraftWorkoutAdapter adapter = new DraftWorkoutAdapter(this, this.items);
        this.listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; it closes the screen without saving anything.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
