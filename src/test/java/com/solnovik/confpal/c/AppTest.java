/*
 * Robolectric tests for the launcher, for TimeUtil and for the Configuration queries, run against
 * the database the schema builds. The query tests insert rows with sql and read them back through
 * the public Configuration methods. They check the ordering, the filtering, and the null or empty
 * result when nothing matches.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.TimeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AppTest extends TestBase {

    @Test
    public void launcherOpensEveryScreen() throws Exception {
        // Resolves the launch intent from the manifest, so the cast in start also checks that
        // HomeActivity is the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solnovik.confpal.c");
        HomeActivity home = start(launch);
        // HomeActivity sets the ListView as its content view, so the list is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Rows 1 to 3 all open the notes list, hence the same title three times. Row 4's title is
        // the venue name.
        String[] titles = {"My Schedule", "My Notes", "My Notes", "My Notes", "Javits Center"};
        for (int i = 0; i < titles.length; i++) {
            shadowOf(list).performItemClick(i);
            // Each click records one started intent, which is taken off and launched so its action
            // bar title can be read.
            AppCompatActivity screen = start(shadowOf(home).getNextStartedActivity());
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void timeUtilParsesAndFormats() {
        // GregorianCalendar uses the default time zone, as getDate does, so both sides stand for
        // the same instant.
        assertEquals(new GregorianCalendar(2026, Calendar.MAY, 20, 9, 30).getTime(), TimeUtil.getDate("2026-05-20 09:30"));
        // A dotted date does not fit yyyy-MM-dd HH:mm, so parsing fails and null comes back.
        assertNull(TimeUtil.getDate("20.05.2026"));
        assertEquals("09:30", TimeUtil.getCanonicalForTime(930));
        assertEquals("14:05", TimeUtil.getCanonicalForTime(1405));
        assertEquals("9:30 AM", TimeUtil.getStringForTime(930));
        assertEquals("12:00 AM", TimeUtil.getStringForTime(0));
        // For 1215, 12 % 12 is 0, which is shown as 12. Since 1215 is not below 1200, the suffix
        // is PM.
        assertEquals("12:15 PM", TimeUtil.getStringForTime(1215));
        assertEquals("2:05 PM", TimeUtil.getStringForTime(1405));
    }

    @Test
    public void configurationQueriesWithoutRows() {
        assertTrue(Configuration.loadFloorMaps().isEmpty());
        assertTrue(Configuration.loadScheduledSessionsForUser(7, null).isEmpty());
        assertTrue(Configuration.loadNotes(1, 7).isEmpty());
        assertNull(Configuration.findStringConfigByKey("nothing"));
        assertNull(Configuration.findSessionById(1));
        assertNull(Configuration.findUserById(99));
        assertNull(Configuration.findExhibitorById(1));
        // The config table already holds this key in a freshly built database, unlike the tables
        // checked above.
        assertTrue(Configuration.findStringConfigByKey("mySessionNotesIntro").length() > 0);
    }

    @Test
    public void configurationQueriesWithRows() {
        sql("INSERT INTO session VALUES (1, 'Late', '2026-05-20', 1400, 1500, 'A', '#FF0000')");
        sql("INSERT INTO session VALUES (2, 'Early', '2026-05-20', 900, 1000, 'B', '#00FF00')");
        sql("INSERT INTO session VALUES (3, 'Next day', '2026-05-21', 800, 900, 'C', '#0000FF')");
        // User 7 has all three sessions, inserted out of order; user 8 has session 1 only.
        sql("INSERT INTO schedule VALUES (7, 3), (7, 1), (7, 2), (8, 1)");
        // Sorted by date, then start: 900 before 1400 on the same day, then the session on the
        // next day.
        List<Session> all = Configuration.loadScheduledSessionsForUser(7, null);
        assertEquals(3, all.size());
        assertEquals("Early", all.get(0).getName());
        assertEquals("Late", all.get(1).getName());
        assertEquals("Next day", all.get(2).getName());
        assertEquals(1, Configuration.loadScheduledSessionsForUser(7, "2026-05-21").size());
        assertEquals(1, Configuration.loadScheduledSessionsForUser(8, null).size());

        // Only note 1 matches both type 1 and user 7.
        sql("INSERT INTO note VALUES (1, 1, 7, 2, 'mine'), (2, 2, 7, 2, 'other kind'), (3, 1, 8, 2, 'other user')");
        assertEquals(1, Configuration.loadNotes(1, 7).size());
        assertEquals("mine", Configuration.loadNotes(1, 7).get(0).getBody());

        // Ids 5 and 2 are inserted in that order; ORDER BY id puts id 2 first.
        sql("INSERT INTO floor_map VALUES (5, 'Second', NULL, 'b.png'), (2, 'First', 'x', 'a.png')");
        assertEquals("First", Configuration.loadFloorMaps().get(0).getName());
        assertEquals(1000, Configuration.findSessionById(2).getEndTime());
        // No user row is inserted in this test, so it relies on user 7 already being in the
        // database.
        assertEquals("ada@example.com", Configuration.findUserById(7).getEmail());
    }
}
