/*
 * Fills the detail screen from a Session passed in the intent: the title from its name, and the
 * info line from its date, times and room.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;

/**
 * Shows the session it is handed in the extra "com.solnovik.confpal.c.activity.program".
 */
public class ProgramDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title of -1 leaves the title alone so the session name can be set below.
        super.initialize(savedInstanceState, R.layout.program_detail, -1);
        // The extra must be present; without it, session is null and getName fails.
        Session session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
        if (actionBar != null) {
            actionBar.setTitle(session.getName());
        }
        ((TextView) findViewById(R.id.programInfoTV)).setText(getSessionDateInfo(session, 2));
    }
}
