/*
 * Creates and migrates the SQLite database that holds workouts and their intervals. On first open,
 * SQLiteOpenHelper calls onCreate, which builds both tables and then writes three sample workouts
 * through WorkoutDao on the same handle. When the stored version is lower than VERSION, onUpgrade
 * adds the marker_start and bpm_decimal columns to tbl_interval if they are missing. It uses
 * columnExists to check for each column first. Neither workout_id nor inner_workout_id is declared
 * as a foreign key, so related rows are handled by WorkoutDao's own statements.
 */
package jp.elvirex.android.sports.maelzsports.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * DB
 *   tbl_workout
 *     columns : id,sort_key,name,repeat_times,is_inner_workout
 *   tbl_interval
 *     columns : id,workout_id,sort_key,bpm,bpm_decimal,time,ramp,message_start,message_end,repeat_times,inner_workout_id,marker_start
 *
 */

public class SportsDbHelper extends SQLiteOpenHelper {

    /**
     * The database file name. Changing it makes the app open a new, empty file and run onCreate
     * again instead of reading existing data.
     */
    public static final String DATABASE_NAME = "maelz_sport_db";

    /**
     * db version
     */
    public static final int VERSION = 3;

    /**
     * Passing VERSION makes SQLiteOpenHelper compare it with the version stored in the file. It
     * calls onUpgrade when the stored one is lower, for example when a file created at version 2
     * is opened with VERSION 3.
     */
    public SportsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * initial table creation
     * @param db
     */
    private void createTables(SQLiteDatabase db){

        // IF NOT EXISTS lets this statement run against a database that already has the table
        // without failing. is_inner_workout is declared BOOL, which gives it numeric affinity in
        // SQLite, so the DAO writes and compares 0 and 1.
        String createWorkoutTable =
                        "CREATE TABLE IF NOT EXISTS tbl_workout ("
                        +"id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "sort_key INTEGER,"
                        + "name TEXT,"
                        + "repeat_times INTEGER,"
                        + "is_inner_workout BOOL);";

        // Column order here matches INTERVAL_COLUMNS. Adding a column means updating this
        // statement, DbColumns, the index-based reads in WorkoutDao and onUpgrade together.
        String createIntervalTable =
                "CREATE TABLE IF NOT EXISTS tbl_interval ("
                    +"id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "workout_id INTEGER,"
                    + "sort_key INTEGER,"
                    + "bpm INTEGER,"
                    + "bpm_decimal REAL,"
                    + "time INTEGER,"
                    + "ramp INTEGER,"
                    + "message_start TEXT,"
                    + "message_end TEXT,"
                    + "repeat_times INTEGER,"
                    + "inner_workout_id INTEGER,"
                    + "marker_start INTEGER);";

        db.execSQL(createWorkoutTable);
        db.execSQL(createIntervalTable);

    }

    // insert initial sample data
    private void insertSampleData(SQLiteDatabase db){

        // The DAO uses the handle passed to onCreate. Calling getWritableDatabase from inside
        // onCreate fails with a recursive-call error.
        WorkoutDao dao = new WorkoutDao(db);

        // the first workout

        Workout workout = new Workout();
        // Sample1 has three intervals of time 10, so its total time is 30 and getWorkouts keeps it
        // when it filters out zero-time workouts.
        workout.setName("Sample1");
        workout.setRepeatTimes(1);
        workout.setInnerWorkout(false);

        Interval interval1 = new Interval();
        Interval interval2 = new Interval();
        Interval interval3 = new Interval();

        List<Interval> intervals1 = new ArrayList<Interval>();

        // Each sort key equals the interval's position in the list, 0 to 2. That is the order
        // getIntervalsForWorkout returns them in, because it sorts by sort_key.
        interval1.setSortKey(0);
        interval1.setBpm(100);
        interval1.setBpmDecimal(0.0);
        interval1.setTime(10);
        interval1.setRamp(0);
        interval1.setMessageStart("");
        interval1.setMessageEnd("");
        interval1.setRepeatTimes(1);
        interval1.setInnerWorkoutId(-1);
        interval1.setMarkerStart(false);
        intervals1.add(interval1);

        interval2.setSortKey(1);
        interval2.setBpm(150);
        interval2.setBpmDecimal(0.0);
        interval2.setTime(10);
        interval2.setRamp(0);
        interval2.setMessageStart("");
        interval2.setMessageEnd("");
        interval2.setRepeatTimes(1);
        interval2.setInnerWorkoutId(-1);
        interval2.setMarkerStart(false);
        intervals1.add(interval2);

        interval3.setSortKey(2);
        interval3.setBpm(90);
        interval3.setBpmDecimal(0.0);
        interval3.setTime(10);
        interval3.setRamp(5);
        interval3.setMessageStart("");
        interval3.setMessageEnd("");
        interval3.setRepeatTimes(1);
        interval3.setInnerWorkoutId(-1);
        interval3.setMarkerStart(false);
        intervals1.add(interval3);

        // insertWorkoutWithIntervals assigns the new workout id to each interval before inserting
        // it, so workout_id is not set here.
        dao.insertWorkoutWithIntervals(workout, intervals1);

        // the second workout

        workout = new Workout();
        // Sample2 has three intervals of time 60 with bpm 90, 100 and 110, for a total time of
        // 180.
        workout.setName("Sample2");
        workout.setRepeatTimes(1);
        workout.setInnerWorkout(false);

        interval1 = new Interval();
        interval2 = new Interval();
        interval3 = new Interval();

        List<Interval> intervals2 = new ArrayList<Interval>();

        interval1.setSortKey(0);
        interval1.setBpm(90);
        interval1.setBpmDecimal(0.0);
        interval1.setTime(60);
        interval1.setRamp(0);
        interval1.setMessageStart("");
        interval1.setMessageEnd("");
        interval1.setRepeatTimes(1);
        interval1.setInnerWorkoutId(-1);
        interval1.setMarkerStart(false);
        intervals2.add(interval1);

        interval2.setSortKey(1);
        interval2.setBpm(100);
        interval2.setBpmDecimal(0.0);
        interval2.setTime(60);
        interval2.setRamp(10);
        interval2.setMessageStart("");
        interval2.setMessageEnd("");
        interval2.setRepeatTimes(1);
        interval2.setInnerWorkoutId(-1);
        interval2.setMarkerStart(false);
        intervals2.add(interval2);

        interval3.setSortKey(2);
        interval3.setBpm(110);
        interval3.setBpmDecimal(0.0);
        interval3.setTime(60);
        interval3.setRamp(10);
        interval3.setMessageStart("");
        interval3.setMessageEnd("");
        interval3.setRepeatTimes(1);
        interval3.setInnerWorkoutId(-1);
        interval3.setMarkerStart(false);
        intervals2.add(interval3);

        dao.insertWorkoutWithIntervals(workout, intervals2);

        // the third workout

        workout = new Workout();
        // Sample3 holds ten intervals with times 60, 180, 420, 180, 60, 90, 60, 60, 510 and 180,
        // which add up to 1800.
        workout.setName("Sample3");
        workout.setRepeatTimes(1);
        workout.setInnerWorkout(false);

        interval1 = new Interval();
        interval2 = new Interval();
        interval3 = new Interval();
        Interval interval4 = new Interval();
        Interval interval5 = new Interval();
        Interval interval6 = new Interval();
        Interval interval7 = new Interval();
        Interval interval8 = new Interval();
        Interval interval9 = new Interval();
        Interval interval10 = new Interval();

        List<Interval> intervals3 = new ArrayList<Interval>();

        interval1.setSortKey(0);
        interval1.setBpm(80);
        interval1.setBpmDecimal(0.0);
        interval1.setTime(60);
        interval1.setRamp(0);
        interval1.setMessageStart("");
        interval1.setMessageEnd("");
        interval1.setRepeatTimes(1);
        interval1.setInnerWorkoutId(-1);
        interval1.setMarkerStart(false);
        intervals3.add(interval1);

        interval2.setSortKey(1);
        interval2.setBpm(100);
        interval2.setBpmDecimal(0.0);
        interval2.setTime(180);
        interval2.setRamp(10);
        interval2.setMessageStart("");
        interval2.setMessageEnd("");
        interval2.setRepeatTimes(1);
        interval2.setInnerWorkoutId(-1);
        interval2.setMarkerStart(false);
        intervals3.add(interval2);

        interval3.setSortKey(2);
        interval3.setBpm(120);
        interval3.setBpmDecimal(0.0);
        interval3.setTime(420);
        interval3.setRamp(20);
        interval3.setMessageStart("");
        interval3.setMessageEnd("");
        interval3.setRepeatTimes(1);
        interval3.setInnerWorkoutId(-1);
        interval3.setMarkerStart(false);
        intervals3.add(interval3);

        interval4.setSortKey(3);
        interval4.setBpm(110);
        interval4.setBpmDecimal(0.0);
        interval4.setTime(180);
        interval4.setRamp(10);
        interval4.setMessageStart("");
        interval4.setMessageEnd("");
        interval4.setRepeatTimes(1);
        interval4.setInnerWorkoutId(-1);
        interval4.setMarkerStart(false);
        intervals3.add(interval4);

        interval5.setSortKey(4);
        // This interval stores bpm 0, so a zero tempo is a value the stored data can hold. Code
        // that reads bpm cannot assume it is positive.
        interval5.setBpm(0);
        interval5.setBpmDecimal(0.0);
        interval5.setTime(60);
        interval5.setRamp(0);
        interval5.setMessageStart("");
        interval5.setMessageEnd("");
        interval5.setRepeatTimes(1);
        interval5.setInnerWorkoutId(-1);
        interval5.setMarkerStart(false);
        intervals3.add(interval5);

        interval6.setSortKey(5);
        interval6.setBpm(95);
        interval6.setBpmDecimal(0.0);
        interval6.setTime(90);
        interval6.setRamp(0);
        interval6.setMessageStart("");
        interval6.setMessageEnd("");
        interval6.setRepeatTimes(1);
        interval6.setInnerWorkoutId(-1);
        interval6.setMarkerStart(false);
        intervals3.add(interval6);

        interval7.setSortKey(6);
        interval7.setBpm(110);
        interval7.setBpmDecimal(0.0);
        interval7.setTime(60);
        interval7.setRamp(0);
        interval7.setMessageStart("");
        interval7.setMessageEnd("");
        interval7.setRepeatTimes(1);
        interval7.setInnerWorkoutId(-1);
        interval7.setMarkerStart(false);
        intervals3.add(interval7);

        interval8.setSortKey(7);
        interval8.setBpm(100);
        interval8.setBpmDecimal(0.0);
        interval8.setTime(60);
        interval8.setRamp(10);
        interval8.setMessageStart("");
        interval8.setMessageEnd("");
        interval8.setRepeatTimes(1);
        interval8.setInnerWorkoutId(-1);
        interval8.setMarkerStart(false);
        intervals3.add(interval8);

        interval9.setSortKey(8);
        interval9.setBpm(90);
        interval9.setBpmDecimal(0.0);
        interval9.setTime(510);
        interval9.setRamp(20);
        interval9.setMessageStart("");
        interval9.setMessageEnd("");
        interval9.setRepeatTimes(1);
        interval9.setInnerWorkoutId(-1);
        interval9.setMarkerStart(false);
        intervals3.add(interval9);

        // This is the only sample interval with a non-empty end message.
        interval10.setSortKey(9);
        interval10.setBpm(80);
        interval10.setBpmDecimal(0.0);
        interval10.setTime(180);
        interval10.setRamp(30);
        interval10.setMessageStart("");
        interval10.setMessageEnd("end");
        interval10.setRepeatTimes(1);
        interval10.setInnerWorkoutId(-1);
        interval10.setMarkerStart(false);
        intervals3.add(interval10);

        dao.insertWorkoutWithIntervals(workout, intervals3);

    }

    /**
     * check whether given column exists in a table
     * @param db SQLiteDatabase
     * @param tableName table name to be checked
     * @param columnToCheck column to be checked
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnToCheck) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's full column list,
            // so the schema is read without scanning any data.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor.getColumnIndex(columnToCheck) != -1;
        } catch (Exception Exp) {
            // Any failure, such as a missing table, is logged and reported as "column absent".
            Log.e("ERROR", "When checking whether " + columnToCheck + " exists in " + tableName + ", something wrong: " + Exp.getMessage());
            return false;
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables must exist before the sample rows are written. SQLiteOpenHelper runs onCreate
        // inside a transaction, so a failure in either step is rolled back rather than leaving a
        // half-built database.
        createTables(db);
        insertSampleData(db);
    }

    /**
     * oldVersion and newVersion are ignored. Each column is probed instead, so the result is the
     * same whatever version the file came from. A database built by the current createTables
     * already has both columns, so nothing happens for it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Existing rows get 0 for marker_start, which the DAO reads as false because it compares
        // the value with 1.
        if(!columnExists(db,"tbl_interval","marker_start")){
            db.execSQL("ALTER TABLE tbl_interval ADD COLUMN marker_start INTEGER DEFAULT 0;");
        }

        // Existing rows get 0.0 for bpm_decimal, the same default the Interval constructor uses.
        if(!columnExists(db,"tbl_interval","bpm_decimal")){
            db.execSQL("ALTER TABLE tbl_interval ADD COLUMN bpm_decimal REAL DEFAULT 0.0;");
        }

    }
}
