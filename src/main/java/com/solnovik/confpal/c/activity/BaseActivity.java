package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.TimeUtil;

/**
 * The screens' common state: the starting intent, the action bar, the conference, the signed-in
 * user (a guest with id 0 when nobody is) and a reusable tips dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected Intent thisIntent;
    protected ActionBar actionBar;
    protected Conference conference;
    protected User user;
    protected String paramTitle;
    protected AlertDialog baseTips;

    /**
     * Sets the content view and fills the fields; titleResId -1 leaves the title as it is.
     */
    protected void initialize(Bundle savedInstanceState, int layoutResId, int titleResId) {
        setContentView(layoutResId);
        thisIntent = getIntent();
        actionBar = getSupportActionBar();
        if (actionBar != null && titleResId != -1) {
            actionBar.setTitle(titleResId);
        }
        // Null when the caller passed no title extra.
        paramTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
        conference = Configuration.loadConference();
        // The signed-in user's id is kept as text under config key "userId"; text that is not a
        // number throws NumberFormatException.
        String userId = Configuration.findStringConfigByKey("userId");
        user = userId != null ? Configuration.findUserById(Long.parseLong(userId)) : null;
        // No stored id, or an id with no user row, both fall back to the guest.
        if (user == null) {
            user = new User();
        }
        // Built once with just an OK button that dismisses it; the message is not set here.
        baseTips = new AlertDialog.Builder(this).setPositiveButton(R.string.btn_ok, null).create();
    }

    /**
     * Format 2 gives "date, start - end, room"; any other format, "start - end".
     */
    public String getSessionDateInfo(Session session, int format) {
        // Both ends are hhmm ints: 930 and 1015 give "9:30 AM - 10:15 AM".
        String times = TimeUtil.getStringForTime(session.getStartTime()) + " - " + TimeUtil.getStringForTime(session.getEndTime());
        if (format == 2) {
            return session.getDateStr() + ", " + times + ", " + session.getLocName();
        }
        return times;
    }
}
