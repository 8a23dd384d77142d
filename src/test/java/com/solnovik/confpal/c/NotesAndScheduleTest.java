/*
 * Checks with Robolectric the notes list and its e-mail export, the personal schedule and its copy
 * into the device calendar, against rows seeded into the app database. JUnit runs TestBase's
 * @Before first, so user 7, the userId config and the conference exist before putData adds
 * sessions, schedule links, people, exhibitors and notes. Tests start activities with
 * start(intent(...)) and drive them through Robolectric shadows: menu clicks, dialog buttons,
 * started intents, permission requests and toasts.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.MyNotesListActivity;
import com.solnovik.confpal.c.activity.MyScheduleActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.stubs.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotesAndScheduleTest extends TestBase {

    @Before
    public void putData() {
        // Session columns, as the assertions read them: id, title, date, start and end as hhmm
        // integers, room, colour; 930 shows as 9:30 AM and 1515 as 3:15 PM.
        sql("INSERT INTO session VALUES (11, 'Keynote', '2026-05-20', 930, 1030, 'Room A', '#FF8800'),"
                + " (12, 'Panel', '2026-05-21', 1400, 1515, 'Room B', '#0088FF'), (13, 'Not mine', '2026-05-21', 800, 900, 'C', '#000000')");
        // Schedule pairs are (user, session): user 7 gets 12 before 11, so the schedule must put
        // Keynote first by itself, and session 13 belongs only to user 8.
        sql("INSERT INTO schedule VALUES (7, 12), (7, 11), (8, 13)");
        sql("INSERT INTO user VALUES (8, 'Grace', 'Hopper', 'Admiral', 'Navy', 'grace@example.com')");
        sql("INSERT INTO exhibitor VALUES (21, 'Acme', '555-0100')");
        // Note columns: id, kind (1 session, 2 people, 3 exhibitor), user 7, the id of what the
        // note is about, text; note 2 points at session 99, which has no row, so it shows with no
        // header and is left out of the export.
        sql("INSERT INTO note VALUES (1, 1, 7, 11, 'line one\nline two'), (2, 1, 7, 99, 'orphan'),"
                + " (3, 2, 7, 8, 'met at lunch'), (4, 3, 7, 21, 'ask for prices')");
    }

    private static MyNotesListActivity notes(int type) throws Exception {
        return start(intent(MyNotesListActivity.class).putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, type));
    }

    private static String row(MyNotesListActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.myNotesListLV);
        // Builds the row view straight from the adapter and collapses each run of newlines into
        // one, so blank lines between header and text do not affect the comparison.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString().replaceAll("\n+", "\n");
    }

    @Test
    public void notesOfEachKindAreListedWithTheirHeader() throws Exception {
        MyNotesListActivity sessionNotes = notes(1);
        assertEquals("Keynote\n2026-05-20, 9:30 AM - 10:30 AM\nline one\nline two\n", row(sessionNotes, 0));
        assertEquals("orphan\n", row(sessionNotes, 1));
        assertEquals("Grace Hopper\nAdmiral, Navy\nmet at lunch\n", row(notes(2), 0));
        assertEquals("Acme\n555-0100\nask for prices\n", row(notes(3), 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNotesTheIntroForThatKindShows() throws Exception {
        sql("DELETE FROM note");
        String[] kinds = {"session", "people", "exhibitor"};
        for (int type = 1; type <= 3; type++) {
            notes(type);
            // The latest dialog comes from the activity just started, and its message must name
            // that kind.
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(message, message.contains(kinds[type - 1]));
        }
    }

    @Test
    public void exportSendsTheNotesAsHtml() throws Exception {
        MyNotesListActivity activity = notes(1);
        shadowOf(activity).clickMenuItem(R.id.action_export_notes);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        // The recipient comes from user 7's row, the signed-in user, and the subject from the
        // conference name.
        assertArrayEquals(new String[]{"ada@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("My notes from DevCon", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replaceAll("\n+", "\n");
        assertTrue(text, text.startsWith("Sessions\nKeynote\n2026-05-20, 9:30 AM - 10:30 AM\nline one\nline two\n"));
        assertTrue(text, !text.contains("orphan"));

        // Without the userId config no user is signed in, yet the export still builds a send
        // intent.
        sql("DELETE FROM config WHERE key = 'userId'");
        MyNotesListActivity guest = notes(3);
        shadowOf(guest).clickMenuItem(R.id.action_export_notes);
        send = shadowOf(guest).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{""}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void scheduleRowsOpenTheSessionDetail() throws Exception {
        MyScheduleActivity activity = start(intent(MyScheduleActivity.class));
        TableLayout table = (TableLayout) activity.findViewById(R.id.myScheduleTL);
        // Two rows: user 7's two sessions; session 13 of user 8 is left out.
        assertEquals(2, table.getChildCount());
        // Each table row wraps one inner group holding the title and info views; its background is
        // the session colour #FF8800.
        ViewGroup line = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        assertEquals("Keynote", ((TextView) line.findViewById(R.id.myScheduleTitleTV)).getText().toString());
        assertEquals("2026-05-20, 9:30 AM - 10:30 AM, Room A", ((TextView) line.findViewById(R.id.myScheduleInfoTV)).getText().toString());
        assertEquals(Color.rgb(0xFF, 0x88, 0x00), ((ColorDrawable) line.getBackground()).getColor());

        // Clicking the Panel row starts ProgramDetailActivity; launching that intent checks that
        // it carries session 12.
        table.getChildAt(1).performClick();
        ProgramDetailActivity detail = start(shadowOf(activity).getNextStartedActivity());
        assertEquals("Panel", detail.getSupportActionBar().getTitle());
        assertEquals("2026-05-21, 2:00 PM - 3:15 PM, Room B", ((TextView) detail.findViewById(R.id.programInfoTV)).getText().toString());
    }

    /**
     * Opens the export menu, accepts the confirmation dialog and idles the main looper so work
     * posted by the export, such as the result dialog or toast, runs before the caller asserts.
     */
    private static MyScheduleActivity confirmExport(MyScheduleActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_export_to_calendar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void calendarExportAsksForPermission() throws Exception {
        // The calendar permission is not granted here, so clicking export requests it instead of
        // showing the confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        MyScheduleActivity activity = start(intent(MyScheduleActivity.class));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity).clickMenuItem(R.id.action_export_to_calendar);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void calendarExportCopiesEachSessionOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // Registers the in-memory calendar under the authority the app writes to; without this
        // call nothing answers it.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        MyScheduleActivity activity = confirmExport(start(intent(MyScheduleActivity.class)));
        assertEquals("Done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second export must add nothing, so the events count stays at two.
        confirmExport(activity);

        Cursor events = calendar.query(Uri.parse("content://com.android.calendar/events"),
                new String[]{"dtstart", "dtend", "title", "description", "eventLocation", "calendar_id"}, null, null, "dtstart");
        assertEquals(2, events.getCount());
        events.moveToFirst();
        // Expected times use the JVM's default time zone, as GregorianCalendar does.
        assertEquals(new GregorianCalendar(2026, Calendar.MAY, 20, 9, 30).getTimeInMillis(), events.getLong(0));
        assertEquals(new GregorianCalendar(2026, Calendar.MAY, 20, 10, 30).getTimeInMillis(), events.getLong(1));
        assertEquals("Keynote", events.getString(2));
        // The description holds the conference name, and the event goes to calendar 1.
        assertEquals("DevCon", events.getString(3));
        assertEquals("Room A", events.getString(4));
        assertEquals(1, events.getLong(5));
        events.close();
    }

    @Test
    public void calendarExportWithoutCalendarSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // No provider is registered for com.android.calendar in this test, so the export can only
        // report the toast below.
        confirmExport(start(intent(MyScheduleActivity.class)));
        assertEquals("No calendar support on this device.", ShadowToast.getTextOfLatestToast());
    }
}
