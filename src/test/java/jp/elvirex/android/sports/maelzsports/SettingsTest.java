/*
 * Drives the sound, seconds counting, notification and licence screens, checking what they write
 * to the app's shared preferences and, for the sound screen, the messages it logs under the PdBase
 * tag. Sound settings are stored when the screen pauses; the other two settings screens store
 * nothing until their Save button is clicked, which also finishes them. Preferences outlast a
 * screen within a test, so a second start shows what the first stored.
 */
package jp.elvirex.android.sports.maelzsports;

import static jp.elvirex.android.sports.maelzsports.Screens.control;
import static jp.elvirex.android.sports.maelzsports.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The sound, seconds counting and notification settings, and the licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("key of Maelz preferences", Context.MODE_PRIVATE);
    }

    /** What the settings screen sent to the Pure Data stand-in, oldest first. */
    private static List<String> sent() {
        // Robolectric's ShadowLog keeps each log call; this picks the messages under PdBase in the
        // order they were logged, and ShadowLog.clear() empties it so later checks see only newer
        // ones.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PdBase")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void soundSettingsAreSentAsTheyChangeSavedOnPauseAndShownAgain() {
        ActivityController<ActivitySettings> controller = control(ActivitySettings.class, new Intent());
        ActivitySettings screen = controller.get();
        // Starting the screen sends the marker volume, 0.2 with nothing stored yet; the log is
        // then cleared so the checks below see only what the clicks send.
        assertTrue(sent().contains("marker_volume 0.2"));
        ShadowLog.clear();

        // Choosing the beat tone sends 4.0 to each of beat1 to beat8 and disables the beat length
        // bar.
        screen.findViewById(R.id.settings_tone_radiobutton_beat).performClick();
        List<String> beat = sent();
        for (int i = 1; i <= 8; i++) {
            assertTrue(beat.contains("beat" + i + " 4.0"));
        }
        assertFalse(screen.findViewById(R.id.settings_seekbar_beat_length).isEnabled());
        ((SeekBar) screen.findViewById(R.id.settings_seekbar_marker_tone)).setProgress(100);
        assertTrue(sent().contains("marker_tone 900.0"));
        screen.findViewById(R.id.settings_button_marker_try).performClick();
        assertTrue(sent().contains("marker_play bang"));
        // Pausing stores the sound settings read back below.
        controller.pause();

        assertTrue(preferences().getBoolean("key of uses beat tone", false));
        assertEquals(900, preferences().getInt("key of marker tone", 0));
        ActivitySettings again = start(ActivitySettings.class, new Intent());
        assertEquals(R.id.settings_tone_radiobutton_beat, ((RadioGroup) again.findViewById(R.id.settings_tone_radiogroup)).getCheckedRadioButtonId());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.settings_seekbar_marker_tone)).getProgress());
        assertEquals("13", Screens.text(again, R.id.settings_beat_tone));
    }

    @Test
    public void secondsCountingSettingsAreSavedBySave() {
        ActivitySecondsCountingSettings screen = start(ActivitySecondsCountingSettings.class, new Intent());
        CheckBox english = screen.findViewById(R.id.sec_count_checkbox_seconds_counting_in_english);
        assertFalse(english.isChecked());
        // Speed progress 100 is stored as 4.0 and volume progress 0 as 0.01, not zero; the missing
        // key shows nothing is stored before Save.
        english.performClick();
        ((SeekBar) screen.findViewById(R.id.sec_count_seekbar_speech_speed)).setProgress(100);
        ((SeekBar) screen.findViewById(R.id.sec_count_seekbar_speech_volume)).setProgress(0);
        assertFalse(preferences().contains("key of is counting in english"));

        screen.findViewById(R.id.sec_count_save_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(preferences().getBoolean("key of is counting in english", false));
        assertEquals(4.0f, preferences().getFloat("key of is speech speed", 0f), 1e-4f);
        assertEquals(0.01f, preferences().getFloat("key of counting volume", 0f), 1e-4f);
        ActivitySecondsCountingSettings again = start(ActivitySecondsCountingSettings.class, new Intent());
        assertTrue(((CheckBox) again.findViewById(R.id.sec_count_checkbox_seconds_counting_in_english)).isChecked());
    }

    @Test
    public void notificationIsOnByDefaultAndSavedBySave() {
        ActivityNotificationSettings screen = start(ActivityNotificationSettings.class, new Intent());
        CheckBox use = screen.findViewById(R.id.notification_settings_checkbox_use_notification);
        // Checked with nothing stored; because getBoolean's default below is true, the test passes
        // only if Save writes false.
        assertTrue(use.isChecked());
        use.performClick();
        screen.findViewById(R.id.notification_settings_save_button).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(preferences().getBoolean("key of is use notification", true));
    }

    @Test
    public void licencesCloseFinishes() {
        ActivityLicenses screen = start(ActivityLicenses.class, new Intent());
        screen.findViewById(R.id.licenses_close_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
