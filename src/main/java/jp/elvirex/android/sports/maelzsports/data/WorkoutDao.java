/*
 * Reads and writes workouts and intervals on a single SQLiteDatabase handle supplied by the
 * caller. Rows are mapped to objects by column position, following DbColumns or the select lists
 * written here. An interval with a non-negative inner_workout_id stands for another whole workout.
 * expandIntervals replaces such intervals with that workout's intervals, and
 * getAvailableInnerWorkouts decides which workouts may be referenced. removeWorkout clears
 * is_inner_workout on workouts that are no longer referenced. No method opens a transaction, so
 * making several calls atomic is left to the caller.
 */
package jp.elvirex.android.sports.maelzsports.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access operation for each table.
 */
public class WorkoutDao{

    /**
     * This class never closes the handle, so it must stay open for as long as the DAO is in use.
     */
    private SQLiteDatabase db;

    public WorkoutDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Operations about interval *****************************************
     */

    public List<Interval> getIntervalsForWorkout(int workoutId){

        List<Interval> intervals = new ArrayList<>();

        // Ordering by sort_key returns the intervals in the order that updateIntervalSortOrder
        // writes as 0, 1, 2 and so on.
        Cursor cursor = db.query("tbl_interval", DbColumns.INTERVAL_COLUMNS,
                "workout_id=" + workoutId, null,null, null, "sort_key");

        while (cursor.moveToNext()) {
            Interval interval = new Interval();
            // Indices 0 to 11 follow INTERVAL_COLUMNS. Reordering that array would silently shift
            // every value read here.
            interval.setId(cursor.getInt(0)); // id
            interval.setWorkoutId(cursor.getInt(1)); // workout id
            interval.setSortKey(cursor.getInt(2)); // sort_key
            interval.setBpm(cursor.getInt(3));
            interval.setBpmDecimal(cursor.getDouble(4)); // bpm_decimal
            interval.setTime(cursor.getInt(5));
            interval.setRamp(cursor.getInt(6));
            interval.setMessageStart(cursor.getString(7));
            interval.setMessageEnd(cursor.getString(8));
            interval.setRepeatTimes(cursor.getInt(9));
            interval.setInnerWorkoutId(cursor.getInt(10));
            // Only a stored 1 counts as true; 0 or any other number reads as false.
            interval.setMarkerStart(cursor.getInt(11)==1); // marker_start
            intervals.add(interval);
        }
        cursor.close();

        return intervals;
    }

    public Interval getInterval(int id){

        // Stays null when no row has this id. Because id is the primary key, the loop body runs at
        // most once.
        Interval interval = null;

        Cursor cursor = db.query("tbl_interval", DbColumns.INTERVAL_COLUMNS, "id=" + id, null,null, null, null);

        while (cursor.moveToNext()) {
            interval = new Interval();
            interval.setId(cursor.getInt(0)); // id
            interval.setWorkoutId(cursor.getInt(1)); // workout id
            interval.setSortKey(cursor.getInt(2)); // sort_key
            interval.setBpm(cursor.getInt(3));
            interval.setBpmDecimal(cursor.getDouble(4)); // bpm_decimal
            interval.setTime(cursor.getInt(5));
            interval.setRamp(cursor.getInt(6));
            interval.setMessageStart(cursor.getString(7));
            interval.setMessageEnd(cursor.getString(8));
            interval.setRepeatTimes(cursor.getInt(9));
            interval.setInnerWorkoutId(cursor.getInt(10));
            interval.setMarkerStart(cursor.getInt(11)==1); // marker_start
        }
        cursor.close();

        return interval;
    }

    public Interval insertInterval(Interval interval){

        SQLiteStatement statement = db.compileStatement(
            "INSERT INTO tbl_interval (workout_id,sort_key,bpm,bpm_decimal,time,ramp,message_start,message_end,repeat_times,inner_workout_id,marker_start) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        );

        statement.bindLong(1, interval.getWorkoutId());
        statement.bindLong(2, interval.getSortKey());
        statement.bindLong(3, interval.getBpm());
        statement.bindDouble(4, interval.getBpmDecimal()); // bpm_decimal
        statement.bindLong(5, interval.getTime());
        statement.bindLong(6, interval.getRamp());
        // bindString rejects null, so both messages must be non-null. The constructor sets them to
        // empty strings.
        statement.bindString(7, interval.getMessageStart());
        statement.bindString(8, interval.getMessageEnd());
        statement.bindLong(9, interval.getRepeatTimes());
        statement.bindLong(10, interval.getInnerWorkoutId());
        statement.bindLong(11, interval.isMarkerStart() ? 1 : 0); // marker_start

        long id = statement.executeInsert();
        statement.close();

        if(id<0){
            return null;
        }else{
            // The passed object is updated and returned, so the caller's instance now carries its
            // new row id, narrowed to int.
            interval.setId((int)id);
            return interval;
        }
    }

    public int updateInterval(Interval interval){

        ContentValues values = new ContentValues();
        values.put("workout_id", interval.getWorkoutId());
        values.put("sort_key", interval.getSortKey());
        values.put("bpm", interval.getBpm());
        values.put("bpm_decimal", interval.getBpmDecimal()); // bpm_decimal
        values.put("time", interval.getTime());
        values.put("ramp", interval.getRamp());
        values.put("message_start", interval.getMessageStart());
        values.put("message_end", interval.getMessageEnd());
        values.put("repeat_times", interval.getRepeatTimes());
        values.put("inner_workout_id", interval.getInnerWorkoutId());
        values.put("marker_start", interval.isMarkerStart() ? 1 : 0); // marker_start

        // Every column except id is overwritten from the object. The return value is the number of
        // rows changed, which is 0 when no row has this id.
        String where = "id=" + interval.getId();

        return db.update("tbl_interval", values, where,null);
    }

    public void deleteInterval(Interval interval){

        String where = "id=" + interval.getId();

        // Only this row is removed. A workout it references through inner_workout_id keeps its
        // is_inner_workout flag.
        db.delete("tbl_interval", where,null);
    }

    public int updateIntervalSortOrder(List<Interval> intervals){

        int resultCode = 0;

        for(int i=0; i < intervals.size();i++){

            ContentValues values = new ContentValues();

            // The new sort key is the position in the list, so a list with ids 7, 3 and 9 gets
            // keys 0, 1 and 2 in that order.
            values.put("sort_key", i);

            String where = "id=" + intervals.get(i).getId();

            // The method returns the row count of the last update: 1 when the last id exists, and
            // 0 for an empty list.
            resultCode = db.update("tbl_interval", values, where,null);

            if(resultCode<0){
                return resultCode;
            }

        }

        return resultCode;

    }

    /**
     * expand inner workout included in interval list
     * @param intervalsWithInnerWorkout
     * @return expanded list
     */
    public List<Interval> expandIntervals(List<Interval> intervalsWithInnerWorkout){

        // The returned list is new, but plain intervals are added as the same objects, and their
        // sort keys are changed in place.
        List<Interval> intervals = new ArrayList<>();

        int sortKey = 0;

        for(Interval interval : intervalsWithInnerWorkout){
            // A negative inner workout id marks a plain step, which is kept. A value of 0 or more
            // makes this interval a placeholder: it is replaced by the referenced workout's
            // intervals and is not added itself.
            if (interval.getInnerWorkoutId()<0){

                interval.setSortKey(sortKey);
                intervals.add(interval); sortKey++;

            }else {

                List<Interval> innerIntervals = new ArrayList<>();

                // query inner interval
                Cursor cursor = db.query("tbl_interval", DbColumns.INTERVAL_COLUMNS, "workout_id=" + interval.getInnerWorkoutId(), null, null, null, "sort_key");

                // The referenced intervals are read once per placeholder and then repeated,
                // instead of being queried again for each repeat.
                while (cursor.moveToNext()) {

                    Interval innerInterval = new Interval();

                    // copy from cursor and modify sort_key
                    innerInterval.setId(cursor.getInt(0)); // id
                    innerInterval.setWorkoutId(cursor.getInt(1)); // workout_id
                    innerInterval.setSortKey(sortKey); // sort_key
                    innerInterval.setBpm(cursor.getInt(3)); // bpm
                    innerInterval.setBpmDecimal(cursor.getDouble(4)); // bpm_decimal
                    innerInterval.setTime(cursor.getInt(5));
                    innerInterval.setRamp(cursor.getInt(6));
                    innerInterval.setMessageStart(cursor.getString(7));
                    innerInterval.setMessageEnd(cursor.getString(8));
                    innerInterval.setRepeatTimes(cursor.getInt(9));
                    // The inner workout id is copied as it is, and these intervals are not
                    // expanded again, so expansion goes one level deep. getAvailableInnerWorkouts
                    // only offers workouts that have no such references.
                    innerInterval.setInnerWorkoutId(cursor.getInt(10));
                    innerInterval.setMarkerStart(cursor.getInt(11)==1); // marker_start

                    innerIntervals.add(innerInterval);
                }

                cursor.close();

                // repeat each inner interval, a copy for each repeat so that each keeps its own key
                for(int j=0; j< interval.getRepeatTimes();j++){
                    // Example: a plain interval A followed by a placeholder with repeat count 2,
                    // whose workout holds X and Y, gives A, X, Y, X, Y with sort keys 0 to 4. A
                    // repeat count of 0 leaves the referenced intervals out entirely.
                    for(Interval inner : innerIntervals){
                        inner.setSortKey(sortKey);
                        // Each repeat adds a fresh clone, so the entries keep distinct sort keys.
                        // All copies of one inner interval share the same row id.
                        intervals.add(inner.clone());sortKey++;
                    }
                }

            }// inner workout case

        }// for each interval
        
        return intervals;

    }

    /**
     * Operations about workout **********************************************
     */

    public Workout getWorkout(int id){

        Workout workout = null;

        Cursor cursor = db.query("tbl_workout", DbColumns.WORKOUT_COLUMNS, "id=" + id, null,null, null, null);

        while (cursor.moveToNext()) {
            workout = new Workout();
            workout.setId(cursor.getInt(0)); // id
            workout.setSortKey(cursor.getInt(1)); // sort key
            workout.setName(cursor.getString(2)); // name
            workout.setRepeatTimes(cursor.getInt(3)); // repeat_times
            workout.setInnerWorkout(cursor.getInt(4)==1); // is_inner_workout
        }
        cursor.close();

        return workout;
    }

    public List<Workout> getWorkouts(boolean excludeInnerWorkout, boolean prohibitZeroInterval){

        List<Workout> workouts = new ArrayList<>();

        // Workouts come back in sort_key order, which is the order updateWorkoutSortOrder writes.
        Cursor cursor = db.query("tbl_workout", DbColumns.WORKOUT_COLUMNS, null, null,null, null, "sort_key");

        while (cursor.moveToNext()) {
            Workout workout = new Workout();
            workout.setId(cursor.getInt(0)); // id
            workout.setSortKey(cursor.getInt(1)); // sort key
            workout.setName(cursor.getString(2)); // name
            workout.setRepeatTimes(cursor.getInt(3)); // repeat_times
            workout.setInnerWorkout(cursor.getInt(4)==1); // is_inner_workout

            // With excludeInnerWorkout false, every workout is returned. With it true, workouts
            // whose interval times add up to 0 or less are skipped. Workouts flagged as inner are
            // skipped only when prohibitZeroInterval is false.
            if(excludeInnerWorkout) {
                if(prohibitZeroInterval){

                    int totalTime = 0; // calculate by interval list

                    // The sum covers all of the workout's intervals, including placeholders, using
                    // their own time column. For example, Sample1's three intervals of 10 give 30,
                    // so it is kept.
                    Cursor cursorForTotalTime = db.rawQuery("select sum(time) from tbl_interval where workout_id = " + workout.getId() + ";", null);

                    if(cursorForTotalTime.moveToFirst()){
                        totalTime = cursorForTotalTime.getInt(0);
                    }
                    cursorForTotalTime.close();

                    if(totalTime<=0){
                        continue;
                    }

                }else {
                    // A workout flagged as inner is dropped before its intervals are summed, so no
                    // sum query runs for it.
                    if (workout.isInnerWorkout()) {
                        continue;
                    }

                    int totalTime = 0; // calculate by interval list

                    Cursor cursorForTotalTime = db.rawQuery("select sum(time) from tbl_interval where workout_id = " + workout.getId() + ";", null);

                    if(cursorForTotalTime.moveToFirst()){
                        totalTime = cursorForTotalTime.getInt(0);
                    }
                    cursorForTotalTime.close();

                    if(totalTime<=0){
                        continue;
                    }
                }
            }

            workouts.add(workout);
        }
        cursor.close();

        return workouts;
    }

    /**
     * get workouts each of which can be used as an inner workout
     * @param self workout to exclude (prohibit self-reference)
     * @param takeOne use for querying just one
     */
    public List<Workout> getAvailableInnerWorkouts(int self,boolean takeOne){
        List<Workout> workouts = new ArrayList<>();

        // Every workout except self is a candidate, visited in sort_key order. A candidate must
        // pass the two checks below to be kept.
        String sql = "" +
                "   select id,sort_key,name,repeat_times,is_inner_workout" +
                "     from tbl_workout" +
                "    where id <> " + self + " order by sort_key;";

        Cursor cursor = db.rawQuery(sql,null);

        while (cursor.moveToNext()) {
            Workout workout = new Workout();
            workout.setId(cursor.getInt(0)); // id
            workout.setSortKey(cursor.getInt(1)); // sort key
            workout.setName(cursor.getString(2)); // name
            workout.setRepeatTimes(cursor.getInt(3)); // repeat_times
            workout.setInnerWorkout(cursor.getInt(4)==1); // is_inner_workout

            // inner workout
            String sql2 = "select count(*)  from tbl_interval where workout_id = " + workout.getId() + "   and inner_workout_id >= 0;";
            // A candidate that contains any placeholder interval of its own is rejected, which
            // keeps expandIntervals to a single level.
            Cursor cursor2 = db.rawQuery(sql2,null);

            int count = 0;
            if(cursor2.moveToFirst()){
                count = cursor2.getInt(0);
            }
            cursor2.close();

            if(count > 0){
                continue; // not allow a inner workout that has inner workouts itself
            }

            // zero interval
            String sql3 = "select sum(time)  from tbl_interval where workout_id = " + workout.getId() + "   and inner_workout_id < 0;";
            // Unlike getWorkouts, only plain intervals are summed here, so a workout whose time
            // comes only from placeholders is rejected.
            Cursor cursor3 = db.rawQuery(sql3,null);

            int totalTime = 0;
            if(cursor3.moveToFirst()){
                totalTime = cursor3.getInt(0);
            }
            cursor3.close();

            if(totalTime <= 0){
                continue; // not allow a workout that has zero interval
            }

            workouts.add(workout);

            // With takeOne set, the loop stops at the first candidate that passes both checks, so
            // the list holds at most one workout.
            if(takeOne){ // query only first
                break;
            }
        }
        cursor.close();

        return workouts;
    }

    /**
     * Find parent workout in which the inner workout is used.
     * @param innerWorkoutId
     */
    public Workout findParentWorkout(int innerWorkoutId){

        Workout workout = null;

        // The join yields one row per interval that references the given workout. Only the first
        // row is mapped, so with several parents one of them is returned, and null when there is
        // none.
        String sql = "" +
                "     select tbl_workout.id" +
                "           ,tbl_workout.sort_key" +
                "           ,tbl_workout.name" +
                "           ,tbl_workout.repeat_times" +
                "           ,tbl_workout.is_inner_workout" +
                "       from tbl_workout inner join tbl_interval" +
                "         on tbl_workout.id = tbl_interval.workout_id" +
                "      where tbl_interval.inner_workout_id = " + innerWorkoutId + ";";

        Cursor cursor = db.rawQuery(sql,null);

        if (cursor.moveToNext()) {
            workout = new Workout();
            workout.setId(cursor.getInt(0)); // id
            workout.setSortKey(cursor.getInt(1)); // sort key
            workout.setName(cursor.getString(2)); // name
            workout.setRepeatTimes(cursor.getInt(3)); // repeat_times
            workout.setInnerWorkout(cursor.getInt(4)==1); // is_inner_workout
        }
        cursor.close();

        return workout;

    }

    public Workout insertWorkout(Workout workout){

        // The id column is omitted so that SQLite assigns it. The new id is then written back into
        // the passed workout.
        SQLiteStatement statement = db.compileStatement("INSERT INTO tbl_workout (sort_key,name,repeat_times,is_inner_workout) VALUES (?, ?, ?, ?)");

        statement.bindLong(1, workout.getSortKey());
        statement.bindString(2, workout.getName());
        statement.bindLong(3, workout.getRepeatTimes());
        statement.bindLong(4, workout.isInnerWorkout() ? 1 : 0);

        long id = statement.executeInsert();
        statement.close();

        if(id<0){
            return null;
        }

        workout.setId((int)id);

        return workout;
    }

    public long insertWorkoutWithIntervals(Workout workout,List<Interval> intervals){

        // The workout is inserted first, because its generated id becomes each interval's
        // workout_id.
        Workout insertedWorkout = insertWorkout(workout);

        if(insertedWorkout == null){
            return -1;
        }

        // The intervals are written in list order, and each gets its row id set. At the first
        // failed insert the method returns -1, without removing rows already written.
        for(Interval interval:intervals){
            interval.setWorkoutId(insertedWorkout.getId());
            if(null==insertInterval(interval)){
                return -1;
            }
        }



        // 0 signals success here; it is not a row id.
        return 0;

    }

    public int updateWorkout(Workout workout){

        ContentValues values = new ContentValues();
        values.put("name", workout.getName());
        values.put("repeat_times", workout.getRepeatTimes());
        values.put("is_inner_workout", workout.isInnerWorkout() ? 1 : 0);

        // sort_key is not part of this update; it is written by insertWorkout and
        // updateWorkoutSortOrder.
        String where = "id=" + workout.getId();

        return db.update("tbl_workout", values, where,null);
    }

    public int updateWorkoutSortOrder(List<Workout> workouts){

        int resultCode = 0;

        for(int i=0; i < workouts.size();i++){

            ContentValues values = new ContentValues();

            // This uses the same scheme as updateIntervalSortOrder: the list position becomes the
            // sort key, and the row count of the last update is returned.
            values.put("sort_key", i);

            String where = "id=" + workouts.get(i).getId();

            resultCode = db.update("tbl_workout", values, where,null);

            if(resultCode<0){
                return resultCode;
            }

        }

        return resultCode;
    }

    /**
     * check whether a workout is used as at least one inner workout
     */
    public boolean isInnerWorkoutUsed(int workoutId){

        int count = 0;

        // Counts interval rows, in any workout, that reference the given workout as their inner
        // workout.
        String sql = "select count(*)  from tbl_interval where inner_workout_id = " + workoutId + ";";

        Cursor cursor = db.rawQuery(sql,null);

        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();


        return count > 0;

    }

    public boolean removeWorkout(Workout deleteTarget){


        int id = deleteTarget.getId();

        // delete the workout itself
        String where = "id=" + id;

        // Deleting the workout row leaves its interval rows in place, so the read just below still
        // finds them. Their inner workout ids are needed after those rows are deleted.
        db.delete("tbl_workout", where,null);

        // delete intervals in the workout
        List<Interval> intervals = getIntervalsForWorkout(id);

        where = "workout_id=" + id;

        // All intervals of the removed workout are deleted, placeholders included. Intervals in
        // other workouts that point at it through inner_workout_id are not changed.
        db.delete("tbl_interval", where,null);

        // isInnerWorkout might be changed to false if an inner workout is no longer used after this removal

        boolean innerWorkoutIsChanged = false;

        for(Interval interval:intervals){
            int innerWorkoutId = interval.getInnerWorkoutId();

            if(innerWorkoutId < 0){
                continue;// for interval with no inner workout
            }

            // The count is taken after the delete, so only references from other workouts remain.
            // For example, if the removed workout was the only user of workout 5, the count is 0.
            String sql = "select count(*)    from tbl_interval  where inner_workout_id = " + innerWorkoutId + ";";

            int count = 0;

            Cursor cursor = db.rawQuery(sql,null);

            if(cursor.moveToFirst()){
                count = cursor.getInt(0);
            }
            cursor.close();

            // The flag is cleared only when no reference is left. Several placeholders for the
            // same workout repeat this update, and SQLite still reports the matched row each time.
            if(count <= 0){ // no longer used as an inner workout, update isInnerWorkout to false;

                int rowCount = 0;

                ContentValues values = new ContentValues();
                values.put("is_inner_workout", 0);

                where = "id=" + innerWorkoutId;

                rowCount = db.update("tbl_workout", values, where,null);

                if(rowCount>0){
                    innerWorkoutIsChanged = true;
                }
            }

        }

        // Returns true when at least one referenced workout had its flag cleared, so the caller
        // knows other workouts changed as well.
        return innerWorkoutIsChanged;
    }

}
