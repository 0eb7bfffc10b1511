/*
 * Column name lists passed as query projections for the workout and interval tables. WorkoutDao
 * reads each cursor field by position, so the array order sets the index of every value.
 */
package jp.elvirex.android.sports.maelzsports.data;

/**
 * table columns
 */
public class DbColumns {
    static final String[] WORKOUT_COLUMNS = 	{
            "id",
            "sort_key",
            "name",
            "repeat_times",
            "is_inner_workout"
    };

    static final String[] INTERVAL_COLUMNS = 	{
            "id",
            "workout_id",
            "sort_key",
            "bpm",
            "bpm_decimal",
            "time",
            "ramp",
            "message_start",
            "message_end",
            "repeat_times",
            "inner_workout_id",
            "marker_start"
    };

}
