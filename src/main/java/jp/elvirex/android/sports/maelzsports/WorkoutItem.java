package jp.elvirex.android.sports.maelzsports;

import java.util.List;

import jp.elvirex.android.sports.maelzsports.data.Interval;
import jp.elvirex.android.sports.maelzsports.data.Workout;

/**
 * One row of DraftWorkoutAdapter: a workout and the intervals its chart is drawn from.
 */
public class WorkoutItem {

    private Workout workout;
    private List<Interval> intervals;

    /**
     * Keeps the list it is given, not a copy. Later changes to that list show in the row.
     */
    public WorkoutItem(Workout workout, List<Interval> intervals) {
        this.workout = workout;
        this.intervals = intervals;
    }

    public Workout getWorkout() {
        return workout;
    }

    public List<Interval> getIntervals() {
        return intervals;
    }
}
