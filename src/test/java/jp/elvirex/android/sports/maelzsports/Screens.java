/*
 * Helpers shared by the screen tests. A screen is built through the full start-up lifecycle, then
 * the main looper runs for two seconds so work it posts is done before the test looks. follow and
 * returnResult take intents off the queue Robolectric's shadow keeps of what an activity started,
 * and dao gives each call its own connection, closed afterwards.
 */
package jp.elvirex.android.sports.maelzsports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Function;

import jp.elvirex.android.sports.maelzsports.data.SportsDbHelper;
import jp.elvirex.android.sports.maelzsports.data.WorkoutDao;

/** Shared steps of the screen tests: start a screen, follow what it starts, read the database. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        // Advances the main looper's clock by two seconds, running the tasks due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static <T extends Activity> ActivityController<T> control(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The controller is dropped, so the test cannot pause or resume this screen; control keeps
        // it.
        return control(screen, intent).get();
    }

    /** Starts the screen that the given one asked for last, with the intent it sent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Peeking first leaves the queue as it was if the check fails and lets the error show the
        // intent actually sent; only a match is taken off.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
        }
        shadowOf(from).getNextStartedActivity();
        return start(screen, intent);
    }

    /** Hands what a finished screen returned to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request;
        // Requests made to other screens before the finished one are taken off the queue and
        // dropped.
        do {
            request = shadowOf(caller).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(finished.getClass().getName()));
        ShadowActivity done = shadowOf(finished);
        // The shadow matches the intent to its request code and calls the caller's
        // onActivityResult with the finished screen's code and data.
        shadowOf(caller).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
        idle();
    }

    static <R> R dao(Function<WorkoutDao, R> call) {
        // Each call opens its own helper and connection, closed in finally even when the call
        // throws.
        SQLiteDatabase db = new SportsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try {
            return call.apply(new WorkoutDao(db));
        } finally {
            db.close();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
