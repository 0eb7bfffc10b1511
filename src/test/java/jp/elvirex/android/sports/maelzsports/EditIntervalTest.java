/*
 * Drives ActivityEditInterval the way a user reaches it: main menu, then a workout row, then an
 * interval row. Each picker is opened by its edit button, changed, confirmed, and its result
 * handed back through the Screens helpers. Checks cover both the text on screen and what the DAO
 * reads back after the up arrow. open must run before pick, because pick uses the editor
 * controller that open sets.
 */
package jp.elvirex.android.sports.maelzsports;

import static jp.elvirex.android.sports.maelzsports.Screens.control;
import static jp.elvirex.android.sports.maelzsports.Screens.dao;
import static jp.elvirex.android.sports.maelzsports.Screens.follow;
import static jp.elvirex.android.sports.maelzsports.Screens.returnResult;
import static jp.elvirex.android.sports.maelzsports.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.elvirex.android.sports.maelzsports.data.Interval;

/** ActivityEditInterval as a tap on a plain row opens it, with its pickers. */
@RunWith(RobolectricTestRunner.class)
public class EditIntervalTest {

    /**
     * The workout screen is kept so the finished editor's result can be returned to it. The
     * controller is kept so the editor can be paused and resumed around each picker.
     */
    private ActivityEditWorkout workoutScreen;
    private ActivityController<ActivityEditInterval> editor;

    /** Taps this row of the workout at this main menu row. */
    private ActivityEditInterval open(int workoutRow, int intervalRow) {
        workoutScreen = EditWorkoutTest.open(workoutRow);
        ListView list = workoutScreen.findViewById(R.id.edit_workout_list_view);
        // The click carries the row's view and its position, so row N opens the Nth interval of
        // the opened workout.
        list.performItemClick(list.getChildAt(intervalRow), intervalRow, intervalRow);
        // The intent the workout screen just started is replayed into a new controller. The editor
        // sees the same extras the workout screen put in.
        editor = control(ActivityEditInterval.class, shadowOf(workoutScreen).getNextStartedActivity());
        return editor.get();
    }

    /** Opens the picker behind this button, lets it change, presses its button and comes back. */
    private Activity pick(int editButton, Class<? extends Activity> picker, java.util.function.Consumer<Activity> change, int button) {
        editor.get().findViewById(editButton).performClick();
        // The editor is paused before the picker comes up and resumed only after returnResult.
        // This matches Android's order, where onActivityResult arrives before onResume.
        editor.pause();
        Activity shown = follow(editor.get(), picker);
        change.accept(shown);
        // The picker's confirm button ends the picker, and returnResult then hands its result to
        // the editor.
        shown.findViewById(button).performClick();
        returnResult(editor.get(), shown);
        editor.resume();
        return shown;
    }

    /** Moves a number picker as a person's scroll does, which also tells its listener. */
    static void scroll(Activity screen, int pickerId, int value) {
        NumberPicker picker = screen.findViewById(pickerId);
        // The old value is read before setValue so the listener gets the real previous value and
        // the new one, as a scroll would report them.
        int old = picker.getValue();
        picker.setValue(value);
        // The listener is fetched from the shadow and called by hand, so the test fails with a
        // null pointer if the picker has none set.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void editingAnIntervalThroughThePickersIsSavedByTheUpArrow() {
        ActivityEditInterval screen = open(0, 0);
        // Row 0 of workout row 0 starts at 10 seconds and 100.0 bpm. The time is shown as m:ss, so
        // 10 seconds reads "0:10".
        assertEquals("0:10", text(screen, R.id.edit_interval_time));
        assertEquals("100.0", text(screen, R.id.edit_interval_bpm));
        // typed before the pickers: coming back from one must not wipe it
        ((EditText) screen.findViewById(R.id.edit_interval_tag_start)).setText("Go");
        ((EditText) screen.findViewById(R.id.edit_interval_tag_end)).setText("Stop");

        pick(R.id.edit_interval_time_edit, ActivityPickerTime.class, p -> {
            // One minute plus 30 seconds is stored as 90 seconds and shown as "1:30".
            scroll(p, R.id.time_picker_minute, 1);
            scroll(p, R.id.time_picker_second, 30);
        }, R.id.time_picker_button_ok);
        pick(R.id.edit_interval_bpm_edit, ActivityPickerBpm.class, p -> {
            // The whole part and the decimal part are separate pickers: 150 and 5 show as "150.5"
            // and are stored as bpm 150 with bpmDecimal 0.5.
            scroll(p, R.id.bpm_picker_picker, 150);
            scroll(p, R.id.bpm_decimal_picker_picker, 5);
        }, R.id.bpm_picker_button_ok);
        pick(R.id.edit_interval_ramp_edit, ActivityPickerRamp.class, p -> scroll(p, R.id.ramp_picker_picker, 8), R.id.ramp_picker_button_ok);
        pick(R.id.edit_interval_repeat_time_edit, ActivityPickerRepeatTime.class, p -> scroll(p, R.id.repeat_time_picker_picker, 4), R.id.repeat_time_picker_button_ok);
        // Clicking the marker-sound checkbox is what later reads back as isMarkerStart true.
        screen.findViewById(R.id.edit_interval_checkbox_marker_sound).performClick();
        assertEquals("1:30", text(screen, R.id.edit_interval_time));
        assertEquals("150.5", text(screen, R.id.edit_interval_bpm));
        assertEquals("8" + screen.getString(R.string.label_sec), text(screen, R.id.edit_interval_ramp));
        assertEquals("4", text(screen, R.id.edit_interval_repeat_time));

        // The up arrow both saves and finishes. The stored interval is read back from workout id
        // 1, the workout that main menu row 0 opens here.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        Interval saved = dao(d -> d.getIntervalsForWorkout(1)).get(0);
        assertEquals(90, saved.getTime());
        assertEquals(150, saved.getBpm());
        assertEquals(0.5, saved.getBpmDecimal(), 1e-9);
        assertEquals(8, saved.getRamp());
        assertEquals(4, saved.getRepeatTimes());
        assertTrue(saved.isMarkerStart());
        assertEquals("Go", saved.getMessageStart());
        assertEquals("Stop", saved.getMessageEnd());

        // Handing the editor's result back to the workout screen makes it redraw row 0 with the
        // saved time, bpm, repeat count and start message.
        returnResult(workoutScreen, screen);
        View row = ((ListView) workoutScreen.findViewById(R.id.edit_workout_list_view)).getChildAt(0);
        assertEquals("1:30", cell(row, R.id.edit_workout_list_cell_time));
        assertEquals("150.5", cell(row, R.id.edit_workout_list_cell_bpm));
        assertEquals("4", cell(row, R.id.edit_workout_list_cell_repeat));
        assertEquals("Go", cell(row, R.id.edit_workout_list_cell_message_start));
    }

    private static String cell(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRampIsCutToTheTimeWhenTheTimeShrinksOrALongerRampComesBack() {
        // The third interval of the second workout starts with a 10-second ramp.
        ActivityEditInterval screen = open(1, 2);
        assertEquals("10" + screen.getString(R.string.label_sec), text(screen, R.id.edit_interval_ramp));
        // Setting only the minute to 0 leaves the seconds at 5, so the time shrinks to "0:05" and
        // the 10-second ramp is cut to 5.
        pick(R.id.edit_interval_time_edit, ActivityPickerTime.class, p -> scroll(p, R.id.time_picker_minute, 0), R.id.time_picker_button_ok);
        assertEquals("0:05", text(screen, R.id.edit_interval_time));
        assertEquals("5" + screen.getString(R.string.label_sec), text(screen, R.id.edit_interval_ramp));

        screen.findViewById(R.id.edit_interval_ramp_edit).performClick();
        editor.pause();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The ramp picker's answer of 25 seconds is sent straight as its result under the key
        // "ActivityPickerRamp ramp". The screen still shows 5 because the ramp may not exceed the
        // 5-second time.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("ActivityPickerRamp ramp", 25));
        editor.resume();
        assertEquals("5" + screen.getString(R.string.label_sec), text(screen, R.id.edit_interval_ramp));
    }

    @Test
    public void restBpmAndCountShowByTheSignOfBpm() {
        // The same screen goes through three bpm picks in a row: rest clears the label and shows
        // the rest text, counting shows the count label with 10, and bpm shows the bpm label with
        // 120.0.
        ActivityEditInterval screen = open(0, 0);
        pick(R.id.edit_interval_bpm_edit, ActivityPickerBpm.class, p -> p.findViewById(R.id.bpm_picker_radiobutton_rest).performClick(), R.id.bpm_picker_button_ok);
        assertEquals("", text(screen, R.id.edit_interval_bpm_label));
        assertEquals(screen.getString(R.string.label_rest), text(screen, R.id.edit_interval_bpm));

        pick(R.id.edit_interval_bpm_edit, ActivityPickerBpm.class, p -> p.findViewById(R.id.bpm_picker_radiobutton_counting).performClick(), R.id.bpm_picker_button_ok);
        assertEquals(screen.getString(R.string.label_count), text(screen, R.id.edit_interval_bpm_label));
        assertEquals("10", text(screen, R.id.edit_interval_bpm));

        pick(R.id.edit_interval_bpm_edit, ActivityPickerBpm.class, p -> p.findViewById(R.id.bpm_picker_radiobutton_bpm).performClick(), R.id.bpm_picker_button_ok);
        assertEquals(screen.getString(R.string.label_bpm), text(screen, R.id.edit_interval_bpm_label));
        assertEquals("120.0", text(screen, R.id.edit_interval_bpm));
    }
}
