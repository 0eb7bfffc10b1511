/*
 * Starts each of the four picker screens directly with the extras its callers send, then checks
 * the shown value, the range note and the result of OK or cancel. A value out of range is clamped
 * before it is shown, and OK returns the clamped value under the same extra key it came in with.
 * For the bpm picker the sign picks the mode, as the cases below show: positive is beats per
 * minute, negative a count and zero a rest.
 */
package jp.elvirex.android.sports.maelzsports;

import static jp.elvirex.android.sports.maelzsports.Screens.start;
import static jp.elvirex.android.sports.maelzsports.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four pickers, started with the extras their callers send. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Extras come as key and value pairs; a Double value goes in as a double extra and every other
     * value is cast to Integer, so a value of another type throws ClassCastException and an odd
     * number of arguments reads past the array.
     */
    private static <T extends Activity> T picker(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Double) {
                intent.putExtra((String) extras[i], (Double) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            }
        }
        return start(screen, intent);
    }

    /**
     * OK must finish the picker with RESULT_OK; the intent it set is returned so the caller can
     * read its extras.
     */
    private static Intent ok(Activity picker, int button) {
        picker.findViewById(button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void timeIsClampedTo5Through3599Seconds() {
        // 3 seconds is below the minimum of 5, so the display reads 0:05 and OK returns 5.
        ActivityPickerTime low = picker(ActivityPickerTime.class, "ActivityPickerTime", 3);
        assertEquals("0:05", text(low, R.id.time_picker_time));
        assertEquals("min 0:05 max 59:59", text(low, R.id.time_picker_note));
        assertEquals(5, ok(low, R.id.time_picker_button_ok).getIntExtra("ActivityPickerTime", -1));

        // 4000 is above 3599, the 59:59 shown; once the minute reads 3 and the second 5, OK
        // returns 3 × 60 + 5 = 185.
        ActivityPickerTime high = picker(ActivityPickerTime.class, "ActivityPickerTime", 4000);
        assertEquals("59:59", text(high, R.id.time_picker_time));
        EditIntervalTest.scroll(high, R.id.time_picker_minute, 3);
        EditIntervalTest.scroll(high, R.id.time_picker_second, 5);
        assertEquals("3:05", text(high, R.id.time_picker_time));
        assertEquals(185, ok(high, R.id.time_picker_button_ok).getIntExtra("ActivityPickerTime", -1));
    }

    @Test
    public void bpmAndCountAreClampedToTheirRanges() {
        // 250 is above the maximum of 208, so the display reads 208.0 and the 0.5 decimal is
        // dropped: OK returns 208 and 0.0.
        ActivityPickerBpm fast = picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", 250, "ActivityPickerBpm bpm decimal", 0.5);
        assertEquals("208.0", text(fast, R.id.bpm_picker_bpm));
        Intent result = ok(fast, R.id.bpm_picker_button_ok);
        assertEquals(208, result.getIntExtra("ActivityPickerBpm bpm", -1));
        assertEquals(0.0, result.getDoubleExtra("ActivityPickerBpm bpm decimal", -1), 0.0);

        ActivityPickerBpm decimal = picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", 60, "ActivityPickerBpm bpm decimal", 0.3);
        assertEquals("60.3", text(decimal, R.id.bpm_picker_bpm));
        assertEquals("min 10 max 208", text(decimal, R.id.bpm_picker_note));

        // A negative value is a count: -1 is below the minimum of 2, so 2 is shown and OK returns
        // -2, with the sign kept.
        ActivityPickerBpm few = picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", -1);
        assertEquals("2", text(few, R.id.bpm_picker_bpm));
        assertEquals(-2, ok(few, R.id.bpm_picker_button_ok).getIntExtra("ActivityPickerBpm bpm", 0));

        // -70 is above the count maximum of 60, and the note gives the count range instead of the
        // bpm range of 10 to 208.
        ActivityPickerBpm many = picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", -70);
        assertEquals("60", text(many, R.id.bpm_picker_bpm));
        assertEquals("min 2 max 60", text(many, R.id.bpm_picker_note));

        // Zero is shown as the rest label instead of a number and comes back as 0.
        ActivityPickerBpm rest = picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", 0);
        assertEquals(rest.getString(R.string.label_rest), text(rest, R.id.bpm_picker_bpm));
        assertEquals(0, ok(rest, R.id.bpm_picker_button_ok).getIntExtra("ActivityPickerBpm bpm", -1));
    }

    @Test
    public void rampIsCappedByTheTimeAndAt30Seconds() {
        // The ramp cannot exceed the interval time: 25 with a time of 20 becomes 20.
        ActivityPickerRamp shortTime = picker(ActivityPickerRamp.class, "ActivityPickerRamp ramp", 25, "ActivityPickerRamp time", 20);
        assertEquals("20" + shortTime.getString(R.string.label_sec), text(shortTime, R.id.ramp_picker_ramp));
        assertEquals(20, ok(shortTime, R.id.ramp_picker_button_ok).getIntExtra("ActivityPickerRamp ramp", -1));

        // With a time of 100 the 30-second cap is the lower limit, so 45 becomes 30 and the note's
        // maximum is 30.
        ActivityPickerRamp longTime = picker(ActivityPickerRamp.class, "ActivityPickerRamp ramp", 45, "ActivityPickerRamp time", 100);
        assertEquals("min 0 max 30", text(longTime, R.id.ramp_picker_note));
        assertEquals(30, ok(longTime, R.id.ramp_picker_button_ok).getIntExtra("ActivityPickerRamp ramp", -1));

        ActivityPickerRamp none = picker(ActivityPickerRamp.class, "ActivityPickerRamp ramp", 0, "ActivityPickerRamp time", 100);
        assertEquals(none.getString(R.string.label_immediate), text(none, R.id.ramp_picker_ramp));
    }

    @Test
    public void repeatIsClampedTo1Through99() {
        // 0 is shown with the none label, yet OK returns 1, the lowest repeat count.
        ActivityPickerRepeatTime none = picker(ActivityPickerRepeatTime.class, "ActivityPickerRepeatTime", 0);
        assertEquals(none.getString(R.string.label_none), text(none, R.id.repeat_time_picker_repeat_time));
        assertEquals(1, ok(none, R.id.repeat_time_picker_button_ok).getIntExtra("ActivityPickerRepeatTime", -1));

        ActivityPickerRepeatTime many = picker(ActivityPickerRepeatTime.class, "ActivityPickerRepeatTime", 150);
        assertEquals("99", text(many, R.id.repeat_time_picker_repeat_time));
        assertEquals(99, ok(many, R.id.repeat_time_picker_button_ok).getIntExtra("ActivityPickerRepeatTime", -1));
    }

    @Test
    public void cancelReturnsNothing() {
        // Each picker gets in-range extras; the bpm picker gets no decimal extra here.
        Activity[] pickers = {
                picker(ActivityPickerTime.class, "ActivityPickerTime", 90),
                picker(ActivityPickerBpm.class, "ActivityPickerBpm bpm", 120),
                picker(ActivityPickerRamp.class, "ActivityPickerRamp ramp", 5, "ActivityPickerRamp time", 90),
                picker(ActivityPickerRepeatTime.class, "ActivityPickerRepeatTime", 2)};
        int[] cancels = {R.id.time_picker_button_cancel, R.id.bpm_picker_button_cancel,
                R.id.ramp_picker_button_cancel, R.id.repeat_time_picker_button_cancel};
        // Cancel must finish with RESULT_CANCELED and still set a result intent, one with no
        // extras; with no intent at all the check would fail with a NullPointerException.
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].findViewById(cancels[i]).performClick();
            assertTrue(pickers[i].isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(pickers[i]).getResultCode());
            assertNull(shadowOf(pickers[i]).getResultIntent().getExtras());
        }
    }
}
