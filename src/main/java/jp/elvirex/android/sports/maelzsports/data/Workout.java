/*
 * Plain holder for one workout row. The no-argument constructor gives id 0, sort key 0, an empty
 * name, one repeat and the inner flag off. The tests build a workout this way and then read
 * getId() back after insertWorkout.
 */
package jp.elvirex.android.sports.maelzsports.data;

/**
 * A row of tbl_workout. innerWorkout is true while another workout nests this one
 * (column is_inner_workout).
 */
public class Workout {

    private int id;
    private int sortKey;
    private String name;
    private int repeatTimes;
    private boolean innerWorkout;

    // initialize with default values
    public Workout(){
        id = 0;
        sortKey = 0;
        name = "";
        // One repeat is the default, so a new workout runs its intervals once.
        repeatTimes = 1;
        innerWorkout = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public boolean isInnerWorkout() {
        return innerWorkout;
    }

    public void setInnerWorkout(boolean innerWorkout) {
        this.innerWorkout = innerWorkout;
    }
}
