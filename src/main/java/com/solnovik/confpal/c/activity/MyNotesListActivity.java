/*
 * Lists the current user's notes of one kind (on sessions, attendees or exhibitors, chosen by the
 * PARAM_NOTE_TYPE extra) and offers them for export by e-mail. onCreate reads the type and wires
 * the list view. onResume calls display, which loads notes through Configuration into the datas
 * field and binds the inner adapter. The adapter renders each row from that same field, looking up
 * the noted session, user or exhibitor by the note's object id. Export rebuilds HTML from a fresh
 * load of the notes and hands it to a send chooser.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyNotesListActivity extends BaseActivity {

    public final static String LOG_PREFIX_CONFPAL = "MyNotesListActivity";

    public final static int TYPE_NOTES_FOR_SESSION = 1;
    public final static int TYPE_NOTES_FOR_PEOPLE = 2;
    public final static int TYPE_NOTES_FOR_EXHIBITOR = 3;
    public final static String PARAM_NOTE_TYPE = "com.solnovik.confpal.c.activity.type";

    /**
     * Defaults to session notes and is overwritten in onCreate from the intent; it drives loading,
     * row rendering, the intro message and the export format.
     */
    private int type = TYPE_NOTES_FOR_SESSION;

    private ListView notesListView = null;
    private HomeTocLVAdapter adapter = null;

    /**
     * Shared by display and the adapter: the adapter's row count is fixed from this list's size at
     * construction, so the list and the adapter must be replaced together, as display does.
     */
    List<Note> datas = new ArrayList<Note>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.mynotes_list, -1);

        String titleStr = I18nUtil.getStr(this, R.string.txt_MyNotes);

        // A missing extra falls back to session notes; for a value outside 1 to 3, rows get no
        // header and the intro dialog gets no message.
        type = thisIntent.getIntExtra(PARAM_NOTE_TYPE, TYPE_NOTES_FOR_SESSION);

        // A title supplied through the base class's paramTitle replaces the localized default.
        if (paramTitle != null) {
            titleStr = paramTitle;
        }

        if (actionBar != null) {

            actionBar.setTitle(titleStr);

            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        notesListView = findViewById(R.id.myNotesListLV);

        final OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        };
        notesListView.setOnItemClickListener(itemClickListener);

    }

    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so a list that is still empty is retried and its
        // intro dialog is shown again.
        display();
    }

    private void display() {

        //when no data available, try to load data again
        if (datas.size() == 0) {
            // Only an empty list is reloaded; once notes are shown, later resumes keep the same
            // list and adapter.
            datas = Configuration.loadNotes(type, user.getId());
            adapter = new HomeTocLVAdapter(this, datas);
            notesListView.setAdapter(adapter);
        }

        //try to read message to be displayed based on type
        if (datas.size() == 0) {

            String memo = null;

            // Each type has its own intro text in the configuration; for any other type memo stays
            // null and the dialog shows no message.
            if (type == TYPE_NOTES_FOR_PEOPLE) {
                memo = Configuration.findStringConfigByKey("myPeopleNotesIntro");
            } else if (type == TYPE_NOTES_FOR_SESSION) {
                memo = Configuration.findStringConfigByKey("mySessionNotesIntro");
            } else if (type == TYPE_NOTES_FOR_EXHIBITOR) {
                memo = Configuration.findStringConfigByKey("myExhibitorNotesIntro");
            }


            // The dialog only informs: OK just dismisses it, and the list stays empty.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(null);
            builder.setMessage(memo);

            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alert = builder.create();

            alert.show();
        }
    }

    private void onClickItem(int index) {

    }

    /**
     * Takes its row count once from the list given to the constructor, while rows are read from
     * the outer datas field. View caching is turned off, so each row is inflated anew by buildView
     * and filled by fillDataToView.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {

        public HomeTocLVAdapter(Context c, List<Note> notes) {
            super(c, notes.size(), "MyNotesListT");
            this.setUseCachedView(false);
        }

        @Override
        protected View buildView(int rowId) {
            return inflater.inflate(R.layout.listview_notes_item, null);
        }

        protected void customView(View layout, int rowId) {

        }

        @Override
        protected void fillDataToView(View layout, int rowId) {


            // rowId indexes datas directly, which is valid because the adapter was built from this
            // same list.
            Note note = datas.get(rowId);

            //change the content to the corresponding group
            TextView tv = layout.findViewById(R.id.homeNameTV);
            tv.setText("");

            String bodyStr = "";

            // The header HTML depends on type: a bold name, then a smaller line with either date
            // and start to end time, title and organization, or phone. When the noted object is
            // not found, the header stays empty and only the note text shows.
            if (type == TYPE_NOTES_FOR_SESSION) {

                Session session = Configuration.findSessionById(note.getObjectId());

                if (session != null) {
                    bodyStr = String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>",
                            session.getName(), session.getDateStr(),
                            TimeUtil.getStringForTime(session.getStartTime()), TimeUtil.getStringForTime(session.getEndTime()));
                }

            } else if (type == TYPE_NOTES_FOR_PEOPLE) {

                User potentialFriend = Configuration.findUserById(note.getObjectId());

                if (potentialFriend != null) {
                    bodyStr = String.format("<b>%s %s</b><div style='font-size:10pt;'>%s, %s</div>", potentialFriend.getFirstName(), potentialFriend.getLastName(), potentialFriend.getTitle(), potentialFriend.getOrganization());
                }

            } else if (type == TYPE_NOTES_FOR_EXHIBITOR) {

                Exhibitor exhibitor = Configuration.findExhibitorById(note.getObjectId());

                if (exhibitor != null) {
                    bodyStr = String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>",
                            exhibitor.getName(), exhibitor.getPhone());
                }

            }

            // Note text is HTML-escaped before its newlines become <br>, so typed markup shows
            // literally: 'a<b' followed by a newline and 'c' becomes 'a&lt;b<br>c'.
            bodyStr += TextUtils.htmlEncode(note.getBody()).replaceAll("\n", "<br>") + "<br>";

            // The field was cleared above, so appending leaves only this row's rendered HTML.
            tv.append(Html.fromHtml(bodyStr));
        }

    }


    /**
     * Builds the e-mail body for attendee notes from a fresh load rather than from datas. Notes
     * whose user can't be found are left out entirely, and each kept note ends with a dashed
     * separator line.
     */
    private String getPeopleNotesHTML() {

        List<Note> notesToPrint = Configuration.loadNotes(type, user.getId());

        StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Attendees));

        sb.append("<br><br>");

        for (int i = 0; i < notesToPrint.size(); i++) {

            Note note = notesToPrint.get(i);

            String body = TextUtils.htmlEncode(note.getBody()).replaceAll("\n", "<br>");

            User potentialFriend = Configuration.findUserById(note.getObjectId());

            if (potentialFriend != null) {

                sb.append(String.format("<b>%s %s</b>", potentialFriend.getFirstName(), potentialFriend.getLastName()));

                // The title and organization line appears only when both are non-null and
                // non-empty.
                if (potentialFriend.getTitle() != null && potentialFriend.getOrganization() != null) {
                    if ((potentialFriend.getTitle().length() > 0) && (potentialFriend.getOrganization().length() > 0)) {
                        sb.append(String.format("<div style='font-size:10pt;'><b>%s, %s</b></div>", potentialFriend.getTitle(), potentialFriend.getOrganization()));
                    }
                }

                sb.append(String.format("%s<br>", body));
                sb.append("-----------------------------<br>");
            }
        }

        return sb.toString();
    }

    /**
     * Works like getPeopleNotesHTML, with the same fresh load, escaping and separator, but skips
     * notes whose session is missing and puts the date and time range under the session name.
     */
    private String getSessionNotesHTML() {
        List<Note> notesToPrint = Configuration.loadNotes(type, user.getId());

        StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Sessions));

        sb.append("<br><br>");

        for (int i = 0; i < notesToPrint.size(); i++) {

            Note note = notesToPrint.get(i);

            String body = TextUtils.htmlEncode(note.getBody()).replaceAll("\n", "<br>");

            Session session = Configuration.findSessionById(note.getObjectId());

            if (session != null) {
                sb.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>%s<br>",
                        session.getName(), session.getDateStr(),
                        TimeUtil.getStringForTime(session.getStartTime()), TimeUtil.getStringForTime(session.getEndTime()),
                        body
                ));
                sb.append("-----------------------------<br>");
            }
        }

        return sb.toString();
    }

    /**
     * Works like the other builders, with name and phone above each note; notes with no matching
     * exhibitor are skipped.
     */
    private String getExhibitorNotesHTML() {
        List<Note> notesToPrint = Configuration.loadNotes(type, user.getId());

        StringBuilder sb = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Exhibits));

        sb.append("<br><br>");

        for (int i = 0; i < notesToPrint.size(); i++) {

            Note note = notesToPrint.get(i);

            String body = TextUtils.htmlEncode(note.getBody()).replaceAll("\n", "<br>");

            Exhibitor exhibitor = Configuration.findExhibitorById(note.getObjectId());

            if (exhibitor != null) {
                sb.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>%s<br>",
                                        exhibitor.getName(), exhibitor.getPhone(),
                                        body
                ));
                sb.append("-----------------------------<br>");
            }
        }

        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.notelist_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Export picks the HTML builder that matches the list's type.
        if (itemId == R.id.action_export_notes) {

            String notesToSend = null;

            if (type == TYPE_NOTES_FOR_PEOPLE) {
                notesToSend = getPeopleNotesHTML();
            } else if (type == TYPE_NOTES_FOR_SESSION) {
                notesToSend = getSessionNotesHTML();
            } else if (type == TYPE_NOTES_FOR_EXHIBITOR) {
                notesToSend = getExhibitorNotesHTML();
            }

            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setType("text/html");
            // The recipient is the user's own address when the user id is positive, and an empty
            // string otherwise.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{user.getId() > 0 ? user.getEmail() : ""});
            i.putExtra(Intent.EXTRA_SUBJECT, String.format(I18nUtil.getStr(this, R.string.txt_MyNotesFrom),
                    conference.getName()));

            // Html.fromHtml turns the built HTML into styled text for the mail app's body.
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(notesToSend));

            // Wrapped in a chooser so the user picks the sending app each time.
            startActivity(Intent.createChooser(i, I18nUtil.getStr(this, R.string.txt_SendEmail)));

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

}
