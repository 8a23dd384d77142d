/*
 * Shows the current user's scheduled sessions as a table, one colored, clickable row per session,
 * and exports them to the device calendar through the Calendar content provider. Calendar read and
 * write permissions are requested when the screen opens and again from the export menu, both under
 * request code 10003. Export asks for confirmation, finds a calendar id with getCalId, and
 * collects events already in the calendar during the conference with
 * getExistedEventDuringConference. It then inserts an event only for sessions whose start, end and
 * title match none of them. The outcome is reported in the base class's baseTips dialog, or in a
 * toast when no calendar id is found.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyScheduleActivity extends BaseActivity {

    public final static String LOG_PREFIX_CONFPAL = "MyScheduleActivity";


    /**
     * Content URIs of the calendars and events tables, used by the queries and inserts below.
     */
    private static String calendarURL = "content://com.android.calendar/calendars";
    private static String calendarEventURL = "content://com.android.calendar/events";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.my_schedule, -1);

        String titleStr = I18nUtil.getStr(this, R.string.txt_MySchedule);


        if (actionBar != null) {

            actionBar.setTitle(titleStr);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        int hasReadCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);

        // Export needs both permissions, so missing either one triggers the request.
        if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED
                || hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            // The request is made here only when no rationale is called for on WRITE_CALENDAR;
            // otherwise nothing is asked now, and the export menu asks again later.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR
                                , Manifest.permission.READ_CALENDAR},
                        10003);

            }
        }

        // The table is built whether or not permission was granted, since it reads only
        // Configuration, not the calendar.
        generateView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Matches both requests; export re-checks the permissions itself each time it is
            // chosen.
            case 10003: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }


    private void generateView() {
        TableLayout myScheduleTL = findViewById(R.id.myScheduleTL);

        // Uses the same call with a null second argument as export does, so the table and the
        // exported events come from the same session list.
        List<Session> sessions = Configuration.loadScheduledSessionsForUser(user.getId(), null);

        for (int i = 0; i < sessions.size(); i++) {

            final Session session = sessions.get(i);

            //Add a row for each session
            TableRow row = new TableRow(this);

            // Each row gets a freshly inflated line whose background is the session's color
            // converted to an Android color.
            View oneLine = getOneLineView();

            //change the content to the corresponding group
            oneLine.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

            TextView titleTV = oneLine.findViewById(R.id.myScheduleTitleTV);
            titleTV.setText(session.getName());
            TextView infoTV = oneLine.findViewById(R.id.myScheduleInfoTV);
            infoTV.setText(getSessionDateInfo(session, 2));

            // The listener is set on the row, not on the line view, and opens
            // ProgramDetailActivity with the session passed under the program extra key.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent aIntent = new Intent();
                    aIntent.putExtra("com.solnovik.confpal.c.activity.program", session);
                    aIntent.setClass(MyScheduleActivity.this, ProgramDetailActivity.class);
                    startActivity(aIntent);
                }
            });

            row.addView(oneLine);


            myScheduleTL.addView(row);

        }


    }


    /**
     * Inflating with a null parent drops the layout's own root parameters, so TableRow parameters
     * are set here: full width, wrapped height and weight 1, letting the line fill its row. They
     * are typed as LinearLayout.LayoutParams, which TableRow.LayoutParams extends.
     */
    protected View getOneLineView() {


        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.my_schedule_line, null);
        LinearLayout llyMain = (LinearLayout) layout;
        LinearLayout.LayoutParams llParams = new android.widget.TableRow.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);

        llyMain.setLayoutParams(llParams);
        return layout;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.myschedule_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.action_export_to_calendar) {

            int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
            int hasReadCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);

            if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED
                    || hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
                // Without both permissions, the menu only requests them and returns; the user must
                // choose export again after granting them.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR
                                , Manifest.permission.READ_CALENDAR},
                        10003);
                return true;
            } else {


                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(I18nUtil.getStr(this, R.string.txt_ExportSchedule));
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_Continue) + "?");

                builder.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // All export work happens in the Yes handler; No just closes the dialog.
                builder.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();


                        String messageBack = null;

                        try {

                            //get calId
                            String calId = getCalId();

                            // Without a calendar id, a toast explains why and the handler returns
                            // early, so the baseTips result dialog is not shown.
                            if (calId == null) {
                                //No calendar accounts
                                messageBack = null;
                                Toast.makeText(MyScheduleActivity.this, I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_NoCalendarSupport), Toast.LENGTH_LONG).show();
                                return;

                            } else {

                                messageBack = I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_done);

                                List<Session> sessions = Configuration.loadScheduledSessionsForUser(user.getId(), null);

                                // first, check existed event
                                Map<String, String> existedEventMap = getExistedEventDuringConference();

                                for (int i = 0; i < sessions.size(); i++) {

                                    Session session = sessions.get(i);

                                    // The session date and canonical times are joined and parsed
                                    // into epoch milliseconds, the same unit as the provider's
                                    // dtstart and dtend.
                                    long startTime = TimeUtil.getDate(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getStartTime())).getTime();
                                    long endTime = TimeUtil.getDate(session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getEndTime())).getTime();
                                    String toMatchTitle = session.getName();
                                    // The key format must match the one in
                                    // getExistedEventDuringConference: start 1000, end 4600 and
                                    // title Keynote give '1000_4600_Keynote'. A session already in
                                    // the calendar with identical times and title is skipped, so
                                    // repeated exports don't add the same event twice.
                                    String key = startTime + "_" + endTime + "_" + toMatchTitle;

                                    // skip exported
                                    if (existedEventMap.containsKey(key))
                                        continue;

                                    ContentValues event = new ContentValues();
                                    event.put("calendar_id", calId);

                                    event.put(Events.TITLE, toMatchTitle);
                                    event.put(Events.DESCRIPTION, conference.getName());
                                    event.put(Events.EVENT_LOCATION, session.getLocName());

                                    // Event times are tagged with the device's current default
                                    // time zone.
                                    event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());


                                    event.put(Events.DTSTART, startTime);
                                    event.put(Events.DTEND, endTime);
                                    // No reminder is attached to exported events.
                                    event.put(Events.HAS_ALARM, 0);


                                    // Inserts directly into the events table under the found
                                    // calendar id; a null result is ignored, and the loop moves on
                                    // to the next session.
                                    Uri newEvent = getContentResolver().insert(Uri.parse(calendarEventURL), event);
                                    if (newEvent != null) {
                                        long id = Long.parseLong(newEvent.getLastPathSegment());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception ends the loop with a failure message; events inserted
                            // before it stay in the calendar.
                            messageBack = I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportCalendarFailed);
                        }

                        baseTips.setTitle(null);
                        baseTips.setMessage(messageBack);
                        baseTips.show();

                    }
                });

                builder.show();
                return true;

            }

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns the first calendar's _id, or null when the provider returns no cursor or no calendar
     * can be made.
     */
    private String getCalId() {

        Cursor cursor = getContentResolver().query(Uri.parse(calendarURL), null, null, null, null);

        if (cursor == null)//no calendar accounts
            return null;

        // With no sort order given, the first row is whichever calendar the provider returns
        // first.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String s = cursor.getString(cursor.getColumnIndex("_id"));
            cursor.close();
            return s;
        } else {

            // With no calendars at all, one is inserted with _id 1; the id of the row made is
            // returned, or null when the insert made none.
            ContentValues values = new ContentValues();
            values.put("_id", "1");
            values.put("name", "confpal");

            Uri calendarUri = getContentResolver().insert(Uri.parse(calendarURL), values);

            cursor.close();

            return calendarUri == null ? null : calendarUri.getLastPathSegment();

        }

    }

    /**
     * Maps 'dtstart_dtend_title' to event id for events that start at or after the conference's
     * start date and end no later than numDays days after it. With numDays 3 the window spans
     * three days from that start, and events crossing either edge are not collected. A null cursor
     * yields an empty map, so every session gets inserted. When events share a key, the last id
     * read is kept.
     */
    private Map<String, String> getExistedEventDuringConference() {

        Map<String, String> existedEventMap = new HashMap<String, String>();

        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(conference.getFromDateDate());
        String conferenceStartTime = calendarFrom.getTime().getTime() + "";
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(conference.getFromDateDate());
        calendarTo.add(Calendar.DAY_OF_MONTH, conference.getNumDays());
        String conferenceEndTime = calendarTo.getTime().getTime() + "";

        // The window bounds are passed as millisecond strings in the selection arguments.
        Cursor calendarCursor = getContentResolver().query(Uri.parse(calendarEventURL), null, "dtstart>=? and dtend<=?", new String[]{conferenceStartTime, conferenceEndTime}, null);

        if (calendarCursor == null)//no calendar accounts
            return existedEventMap;

        while (calendarCursor.moveToNext()) {
            String id = calendarCursor.getString(calendarCursor.getColumnIndex(Events._ID));
            String title = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Events.TITLE));
            // dtstart and dtend are read as strings, so this key uses the same decimal millisecond
            // text as the key built during export.
            String key = calendarCursor.getString(calendarCursor.getColumnIndex("dtstart")) + "_" + calendarCursor.getString(calendarCursor.getColumnIndex("dtend")) + "_" + title;
            existedEventMap.put(key, id);
        }

        calendarCursor.close();

        return existedEventMap;

    }

}
