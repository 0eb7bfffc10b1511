/*
 * Holds one step of a workout: a whole bpm plus a separate decimal part, a time value, a ramp,
 * start and end messages, a repeat count, and an optional reference to another workout that the
 * step stands for. The first twelve fields match the columns in INTERVAL_COLUMNS and are filled
 * and saved by WorkoutDao. The remaining fields are kept only in memory and are never written to
 * the table. WorkoutDao.expandIntervals uses clone to make copies when a referenced workout is
 * repeated.
 */
package jp.elvirex.android.sports.maelzsports.data;

public class Interval implements Cloneable{

    private int id;
    private int workoutId;
    private int sortKey;
    private int bpm;
    private double bpmDecimal;
    private int time;
    private int ramp;
    private String messageStart;
    private String messageEnd;
    private int repeatTimes;
    /**
     * A negative value means the interval is a plain step. expandIntervals treats any value of 0
     * or more as the id of a workout whose intervals replace this one.
     */
    private int innerWorkoutId;
    private boolean markerStart; // put a mark on the interval
    /**
     * This field and the ones below have no column in tbl_interval, so an interval read back from
     * the database always starts with the defaults set in the constructor.
     */
    private long createdAt;
    private boolean muted;
    private boolean paused;
    private long startedAt;
    private long pausedAt;
    private long stoppedAt;
    private long elapsedTime;
    private boolean selected;

    // initialize with default values
    public Interval(){
        id = 0;
        workoutId = 0;
        sortKey = 0;
        // New intervals start at 120 bpm, time 180 and a repeat count of 1. The sample data in
        // SportsDbHelper overrides bpm and time for each interval it builds.
        bpm = 120;
        bpmDecimal = 0.0;
        time = 180;
        ramp = 0;
        messageStart = "";
        messageEnd = "";
        repeatTimes = 1;
        // -1 means "no inner workout", matching the innerWorkoutId < 0 checks in WorkoutDao.
        innerWorkoutId = -1;
        markerStart = false;
        createdAt = 0;
        muted = false;
        paused = false;
        startedAt = 0;
        pausedAt = 0;
        stoppedAt = 0;
        elapsedTime = 0;
        selected = false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setMessageEnd(String messageEnd) {
        this.messageEnd = messageEnd;
    }

    public void setMessageStart(String messageStart) {
        this.messageStart = messageStart;
    }

    public void setRamp(int ramp) {
        this.ramp = ramp;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setCreatedAt(long createdAt){
        this.createdAt = createdAt;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    public void setPausedAt(long pausedAt) {
        this.pausedAt = pausedAt;
    }
    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }
    public void setStoppedAt(long stoppedAt) { this.stoppedAt = stoppedAt; }
    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }


    @Override
    public Interval clone(){
        // Object.clone already copies every field, and the assignments below repeat that copy
        // field by field. The two strings are shared rather than duplicated, which is harmless
        // because String is immutable. If super.clone throws, the stack trace is printed and null
        // is returned, so callers get either a full copy or null.
        Interval ii = null;
        try{
            ii = (Interval)super.clone();
            ii.id = this.id;
            ii.workoutId = this.workoutId;
            ii.sortKey = this.sortKey;
            ii.bpm = this.bpm;
            ii.bpmDecimal = this.bpmDecimal;
            ii.time = this.time;
            ii.ramp = this.ramp;
            ii.messageStart = this.messageStart;
            ii.messageEnd = this.messageEnd;
            ii.repeatTimes = this.repeatTimes;
            ii.innerWorkoutId = this.innerWorkoutId;
            ii.markerStart = this.markerStart;

            ii.createdAt = this.createdAt;
            ii.muted = this.muted;
            ii.paused = this.paused;
            ii.startedAt = this.startedAt;
            ii.pausedAt = this.pausedAt;
            ii.stoppedAt = this.stoppedAt;
            ii.elapsedTime = this.elapsedTime;
            ii.selected = this.selected;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ii;        
    }

    public int getBpm() {
        return bpm;
    }

    public double getBpmDecimal() {
        return bpmDecimal;
    }


    public int getInnerWorkoutId() {
        return innerWorkoutId;
    }

    public boolean isMarkerStart() {
        return markerStart;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getId() {
        return id;
    }

    public String getMessageEnd() {
        return messageEnd;
    }

    public String getMessageStart() {
        return messageStart;
    }

    public int getRamp() {
        return ramp;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getSortKey() {
        return sortKey;
    }

    public long getCreatedAt() { return createdAt; }

    public int getTime() {
        return time;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getPausedAt() {
        return pausedAt;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public long getStoppedAt() {
        return stoppedAt;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setBpmDecimal(double bpmDecimal) {
        this.bpmDecimal = bpmDecimal;
    }

    public void setInnerWorkoutId(int innerWorkoutId) {
        this.innerWorkoutId = innerWorkoutId;
    }
    public void setMarkerStart(boolean markerStart) {
        this.markerStart = markerStart;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
