package com.solnovik.confpal.c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Puts a conference and a signed-in user (id 7) into the app's database before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    @Before
    public void putConference() {
        sql("INSERT INTO conference VALUES (1, 'DevCon', 'Javits Center', 40.7571, -74.0022, '2026-05-20', 3)");
        sql("INSERT INTO user VALUES (7, 'Ada', 'Lovelace', 'Engineer', 'Analytical', 'ada@example.com')");
        sql("INSERT INTO config VALUES ('userId', '7')");
    }

    /**
     * Args bind to ? placeholders in order.
     */
    protected static void sql(String sql, Object... args) {
        Configuration.db().execSQL(sql, args);
    }

    /**
     * Starts the activity that the intent names, as Android would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The class is read from the intent's component, so a captured started intent can be
        // launched; an implicit intent throws NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Runs the main looper until done holds (answers from the servers arrive there), 10 s at most.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 rounds of 25 ms make the 10 s limit, not counting idle time.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A timeout fails here instead of returning quietly.
        assertTrue(done.call());
    }
}
